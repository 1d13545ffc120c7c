/*
 * Describes a bottom-bar entry: the destination it opens, plus string resource IDs for its label
 * and accessibility description. ResourceIcon adds a drawable resource ID for the icon.
 */
package com.norlelio.thefoodpurveyor.navigation

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

sealed class BottomNavigationItem(
    val screen: Destination,
    @StringRes
    val labelResId: Int,
    @StringRes
    val contentDescriptionResId: Int
) {
    class ResourceIcon(
        screen: Destination,
        @StringRes
        labelResId: Int,
        @StringRes
        contentDescriptionResId: Int,
        @DrawableRes
        val iconResId: Int
    ) : BottomNavigationItem(screen, labelResId, contentDescriptionResId)
}
