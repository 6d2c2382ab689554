/*
 * Holds a student's risk row, with boolean flags defaulting to false and a text grade.
 */
package com.garnotra.kardexdigital.model

data class EstudianteRiesgoTabla(
    val id: Int,
    val nombre: String,
    val noAsisteRegularmente: Boolean = false,
    val incumpleTareas: Boolean = false,
    val notasBajas: Boolean = false,
    val notaPreliminar: String = ""
)
