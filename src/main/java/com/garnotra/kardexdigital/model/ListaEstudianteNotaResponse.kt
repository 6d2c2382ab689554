/*
 * Immutable record with a required integer id and string, followed by six nullable strings.
 */
package com.garnotra.kardexdigital.model

/**
 * materias_en_riesgo and total_materias are nullable strings, so numeric use needs parsing and a
 * null check.
 */
data class ListaEstudianteNotaResponse(
    val id_estudiante: Int,
    val nombre_estudiante: String,
    val ap_paterno_estudiante: String?,
    val ap_materno_estudiante: String?,
    val celular_papa: String?,
    val celular_mama: String?,
    val materias_en_riesgo: String?,
    val total_materias: String?
)
