package com.garnotra.kardexdigital.screen

// Tipo de contenido por defecto: null para cualquier ítem.
internal object NullItemKey : Function1<Any?, Any?> {
    /**
     * Ignores the item, so every item maps to the same null value.
     */
    override fun invoke(item: Any?): Any? = null
}
