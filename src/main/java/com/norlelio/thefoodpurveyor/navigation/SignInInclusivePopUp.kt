/*
 * Popup option that makes popUpTo also remove its target destination, not just entries above it.
 */
package com.norlelio.thefoodpurveyor.navigation

import androidx.navigation.PopUpToBuilder

internal object SignInInclusivePopUp : (PopUpToBuilder) -> Unit by {
    it.inclusive = true
}
