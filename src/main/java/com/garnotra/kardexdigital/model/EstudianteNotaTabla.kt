/*
 * Holds a student row whose final grade is text, unlike the Int? grades elsewhere.
 */
package com.garnotra.kardexdigital.model

data class EstudianteNotaTabla(
    val id: Int,
    val nombre: String,
    val notaFinal: String = ""
)
