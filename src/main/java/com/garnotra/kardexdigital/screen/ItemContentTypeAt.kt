package com.garnotra.kardexdigital.screen

// Maps an item index to the content type computed for the item at that index.
internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside items throws; items with equal content types can reuse compositions.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
