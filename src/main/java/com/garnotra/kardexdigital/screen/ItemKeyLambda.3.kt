package com.garnotra.kardexdigital.screen

// Key: delega en el selector de clave para el ítem en la posición dada.
internal class ItemKeyLambda(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    /**
     * An index outside items throws, and the selector must return a non-null key.
     */
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
