/*
 * Popup option that also removes the popUpTo target itself from the stack.
 */
package com.norlelio.thefoodpurveyor.navigation

import androidx.navigation.PopUpToBuilder

internal object EmailInclusivePopUp: (PopUpToBuilder)->Unit by {
    it.inclusive = true
}
