/*
 * Sends three yes/no flags for a student plus a preliminary grade that may be null.
 */
package com.garnotra.kardexdigital.model

data class EstudianteRiesgoRequest(
    val id_estudiante: Int,
    val no_asiste_regularmente: Boolean,
    val incumple_tareas: Boolean,
    val notas_bajas: Boolean,
    val nota_preliminar: Int?
)
