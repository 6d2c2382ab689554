/*
 * Wraps a single int id_observacion; Kotlin generates equals, hashCode and copy.
 */
package com.garnotra.kardexdigital.model

data class RegistroObservacionResponse(
    val id_observacion: Int
)
