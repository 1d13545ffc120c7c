/*
 * One code entry tied to a parent; only description may be null.
 */
package com.norlelio.thefoodpurveyor.manager_srm

data class SystemCode(
    val systemCode: String,
    val name: String,
    val description: String?,
    val parentCode: String,
    val parentID: String
)
