/*
 * Immutable record of two integer fields and three non-null string fields.
 */
package com.garnotra.kardexdigital.model

data class HomeResponse (
    val id_curso: Int,
    val nombre_curso: String,
    val id_materia: Int,
    val descripcion: String,
    val estado_curso: String
)
