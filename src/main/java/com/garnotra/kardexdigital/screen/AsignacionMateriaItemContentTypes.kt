package com.garnotra.kardexdigital.screen

/** content type de cada elemento a partir de su índice */
class AsignacionMateriaItemContentTypes(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside items throws, so the grid's item count must equal items.size.
     */
    override fun invoke(i: Int): Any? = contentType(items[i])
}
