/*
 * Turns a per-item key function into one taking list indices.
 */
package com.garnotra.kardexdigital.screen

private class RegistroEstudianteRiesgoItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int) = key(items[i])
}
