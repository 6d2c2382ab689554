/*
 * Turns an item-based contentType function into an index-based one over items.
 */
package com.garnotra.kardexdigital.screen

class TrimestreItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
