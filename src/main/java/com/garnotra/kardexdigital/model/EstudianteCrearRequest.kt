/*
 * Carries the data to create a student and its tutor in one request; only the student's first
 * name, tutor id card and tutor name are required among the text fields.
 */
package com.garnotra.kardexdigital.model

data class EstudianteCrearRequest(
    val nombre_estudiante: String,
    val ap_paterno_estudiante: String?,
    val ap_materno_estudiante: String?,
    val celular_papa: String?,
    val celular_mama: String?,
    val id_curso: Int,
    val id_especialidad_materia: Int,

    // Datos del tutor
    val ci_tutor: String,
    val nombre_tutor: String,
    val ap_paterno_tutor: String?,
    val ap_materno_tutor: String?,
    val id_gestion: Int
)
