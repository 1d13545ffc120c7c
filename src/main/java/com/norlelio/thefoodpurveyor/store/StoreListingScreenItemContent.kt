/*
 * Draws a StoreCard for the outlet at the given index in a lazy list; an index outside items
 * throws.
 */
package com.norlelio.thefoodpurveyor.store

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.norlelio.thefoodpurveyor.manager_cms.Outlet

internal class StoreListingScreenItemContent(
    private val items: List<Outlet>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val outlet = items[index]

        StoreCard(store = outlet)
    }
}
