package com.garnotra.kardexdigital.screen

// Maps an item index to the key computed for the item at that index.
internal class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside items throws; lazy layouts require keys to be unique.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
