/*
 * Immutable record where num_dias and both dates stay strings, so nothing here checks their format
 * or ordering.
 */
package com.garnotra.kardexdigital.model

data class RegistroPermisoRequest(
    val nombre_familiar: String,
    val area_permiso: String,
    val num_dias: String,
    val fecha_inicio_permiso: String,
    val fecha_final_permiso: String,
    val motivo: String,
    val id_secretario: Int,
    val id_estudiante: Int,
    val id_gestion: Int
)
