/*
 * Adapts an item-based content-type function to index-based lookup through items[index].
 */
package com.garnotra.kardexdigital.screen

class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
