/*
 * Key function that ignores its argument and always returns null.
 */
package com.garnotra.kardexdigital.screen

private object RegistroEstudianteRiesgoDefaultKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?) = null
}
