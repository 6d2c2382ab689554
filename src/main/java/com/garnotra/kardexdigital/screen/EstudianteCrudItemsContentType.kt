/*
 * Maps a list index to the content type of the item at that index; an index outside items throws.
 */
package com.garnotra.kardexdigital.screen

class EstudianteCrudItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
