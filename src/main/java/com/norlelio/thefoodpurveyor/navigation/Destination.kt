/*
 * Contract for navigation targets, each supplying the route string used to register and reach it.
 */
package com.norlelio.thefoodpurveyor.navigation

interface Destination {
    val route: String
}
