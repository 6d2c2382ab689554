/*
 * Carries a student's edited name, parents' phones and id_curso, id_especialidad_materia and
 * id_gestion; surnames and phones may be null.
 */
package com.garnotra.kardexdigital.model

data class EstudianteModificarRequest(
    val nombre_estudiante: String,
    val ap_paterno_estudiante: String?,
    val ap_materno_estudiante: String?,
    val celular_papa: String?,
    val celular_mama: String?,
    val id_curso: Int,
    val id_especialidad_materia: Int,
    val id_gestion: Int
)
