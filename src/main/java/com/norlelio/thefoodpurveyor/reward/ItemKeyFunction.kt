/*
 * Adapts a key lambda that takes both index and item into a key function that takes only the
 * index, looking the item up in items.
 */
package com.norlelio.thefoodpurveyor.reward

class ItemKeyFunction(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
