/*
 * Holds an outlet's display and contact details.
 */
package com.norlelio.thefoodpurveyor.models

data class Outlet (

    var displayText: String?,
    var level: String?,
    var outletContactNumber: String?,
    var outletPin: String?,
    var dontDisplay: Boolean?

) {
    /**
     * Only dontDisplay == true hides the outlet; null counts as displayed.
     */
    val isDisplayed: Boolean
        get() = dontDisplay?.not() ?: true
}
