/*
 * Turns a per-item content-type function into an index-based one through items[index].
 */
package com.garnotra.kardexdigital.screen

private class EstudianteOpcionContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
