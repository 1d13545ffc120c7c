package com.norlelio.thefoodpurveyor.reward

/**
 * Maps each position of items to a content type; the index must lie within items.
 */
class ItemContentTypeFunction(
    private val items: List<Any>
) : (Int) -> Any? {
    // Every item uses the default (null) content type.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
