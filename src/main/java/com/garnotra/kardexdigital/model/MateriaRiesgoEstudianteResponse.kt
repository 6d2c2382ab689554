/*
 * Only nombre_materia is required; each of the four integer fields may be null.
 */
package com.garnotra.kardexdigital.model

data class MateriaRiesgoEstudianteResponse(
    val nombre_materia: String,
    val no_asiste_regularmente: Int?,
    val incumple_tareas: Int?,
    val notas_bajas: Int?,
    val nota_preliminar: Int?
)
