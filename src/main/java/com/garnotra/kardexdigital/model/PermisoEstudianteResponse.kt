/*
 * Immutable record of five required String fields; num_dias is kept as text, not as a number.
 */
package com.garnotra.kardexdigital.model

data class PermisoEstudianteResponse(
    val area_permiso: String,
    val num_dias: String,
    val fecha_permiso: String,
    val motivo: String,
    val nombre_familiar: String
)
