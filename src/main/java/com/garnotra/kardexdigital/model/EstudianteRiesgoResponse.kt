/*
 * Holds one student's risk record: nullable integer flags plus a nullable preliminary grade.
 */
package com.garnotra.kardexdigital.model

data class EstudianteRiesgoResponse(
    val id_estudiante: Int,
    val nombre_estudiante: String,
    val no_asiste_regularmente: Int?,
    val incumple_tareas: Int?,
    val notas_bajas: Int?,
    val nota_preliminar: Int?
)
