/*
 * Holds one student record together with a linked user's login and names; the student's name parts
 * and both parent phones may be null, while every id and user field is required.
 */
package com.garnotra.kardexdigital.model

data class Estudiante2Response(
    val id_estudiante: Int,
    val nombre_estudiante: String?,
    val ap_paterno_estudiante: String?,
    val ap_materno_estudiante: String?,
    val celular_papa: String?,
    val celular_mama: String?,
    val id_curso: Int,
    val id_especialidad_materia: Int,
    val id_padre_familia: Int,
    val usuario: String,
    val nombre_usuario: String,
    val ap_paterno_usuario: String,
    val ap_materno_usuario: String
)
