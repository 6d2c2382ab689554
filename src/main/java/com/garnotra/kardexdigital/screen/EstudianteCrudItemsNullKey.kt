/*
 * Key function that ignores its argument and returns null for every item.
 */
package com.garnotra.kardexdigital.screen

object EstudianteCrudItemsNullKey : (Any?) -> Any? {
    override fun invoke(p1: Any?) = null
}
