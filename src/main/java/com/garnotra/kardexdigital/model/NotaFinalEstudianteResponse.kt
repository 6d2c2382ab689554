/*
 * Pairs a required nombre_materia with a nota_final that may be null.
 */
package com.garnotra.kardexdigital.model

data class NotaFinalEstudianteResponse(
    val nombre_materia: String,
    val nota_final: Int?
)
