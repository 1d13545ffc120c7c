package com.norlelio.thefoodpurveyor.store

import com.norlelio.thefoodpurveyor.manager_cms.OutletContentType

internal class StoreFiltersItemContentType(
    private val items: List<OutletContentType>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Still indexes, so an out-of-range index throws before null returns.
        items[index]
        // All items share the default content type.
        return null
    }
}
