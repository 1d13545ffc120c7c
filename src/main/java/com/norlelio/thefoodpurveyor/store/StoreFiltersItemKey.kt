/*
 * Turns a key function of index and content type into an index-only key function by fetching the
 * item from items.
 */
package com.norlelio.thefoodpurveyor.store

import com.norlelio.thefoodpurveyor.manager_cms.OutletContentType

internal class StoreFiltersItemKey(
    private val key: (index: Int, item: OutletContentType) -> Any,
    private val items: List<OutletContentType>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
