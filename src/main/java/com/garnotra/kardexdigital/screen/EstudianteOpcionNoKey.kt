/*
 * A key function that ignores its item and always returns null.
 */
package com.garnotra.kardexdigital.screen

internal object EstudianteOpcionNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
