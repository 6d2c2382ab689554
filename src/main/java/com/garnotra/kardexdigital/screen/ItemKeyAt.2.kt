package com.garnotra.kardexdigital.screen

// Maps a list index to the key of the item at that index.
private class ItemKeyAt(
    private val keyFactory: (item: Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * The index must be within items, and the factory must return a non-null key.
     */
    override fun invoke(index: Int): Any = keyFactory(items[index])
}
