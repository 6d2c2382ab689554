package com.garnotra.kardexdigital.screen

// Maps a list index to the content type of the item at that index.
private class ItemContentTypeAt(
    private val contentTypeFactory: (item: Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The content type may be null, and the index must be within items.
     */
    override fun invoke(index: Int): Any? = contentTypeFactory(items[index])
}
