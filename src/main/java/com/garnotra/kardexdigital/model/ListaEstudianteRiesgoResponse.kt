/*
 * Immutable record whose field names, types and nullability match ListaEstudianteNotaResponse
 * exactly.
 */
package com.garnotra.kardexdigital.model

/**
 * Equality covers all eight fields, so rows that differ only in one phone field are unequal.
 */
data class ListaEstudianteRiesgoResponse(
    val id_estudiante: Int,
    val nombre_estudiante: String,
    val ap_paterno_estudiante: String?,
    val ap_materno_estudiante: String?,
    val celular_papa: String?,
    val celular_mama: String?,
    val materias_en_riesgo: String?,
    val total_materias: String?
)
