/*
 * Holds a student's id and name with parents' phone numbers, each of which may be null.
 */
package com.garnotra.kardexdigital.model

data class EstudianteResponse(
    val id_estudiante: Int,
    val nombre_estudiante: String,
    val celular_papa: String?,
    val celular_mama: String?
)
