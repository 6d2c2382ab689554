package com.garnotra.kardexdigital.screen

// Maps a grid index to the key of the item at that position.
class ItemKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Keys must be unique among items; an index outside the list throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
