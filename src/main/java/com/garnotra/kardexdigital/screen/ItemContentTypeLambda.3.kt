package com.garnotra.kardexdigital.screen

// ContentType: delega en el proveedor de tipo de contenido para el ítem en la posición dada.
internal class ItemContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * An index outside items throws, and the provider may return null.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
