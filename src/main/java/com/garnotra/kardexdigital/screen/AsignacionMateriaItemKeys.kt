package com.garnotra.kardexdigital.screen

/** key de cada elemento a partir de su índice */
class AsignacionMateriaItemKeys(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside items throws, so indices must come from this same list.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
