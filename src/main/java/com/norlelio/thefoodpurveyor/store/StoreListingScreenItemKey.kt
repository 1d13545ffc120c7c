/*
 * Wraps an index-and-outlet key function so a lazy list can call it with just the index.
 */
package com.norlelio.thefoodpurveyor.store

import com.norlelio.thefoodpurveyor.manager_cms.Outlet

internal class StoreListingScreenItemKey(
    private val key: (index: Int, item: Outlet) -> Any,
    private val items: List<Outlet>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
