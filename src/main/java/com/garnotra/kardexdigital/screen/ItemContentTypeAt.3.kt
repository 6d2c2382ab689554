package com.garnotra.kardexdigital.screen

// Maps a grid index to the content type of the item at that position.
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Items with equal content types may share compositions when scrolled.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
