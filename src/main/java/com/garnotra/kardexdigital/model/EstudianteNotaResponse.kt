/*
 * Returns a student's id and name with a final grade that may be null.
 */
package com.garnotra.kardexdigital.model

data class EstudianteNotaResponse(
    val id_estudiante: Int,
    val nombre_estudiante: String,
    val nota_final: Int?
)
