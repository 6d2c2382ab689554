/*
 * Groups a list of EstudianteNotaRequest entries under one profesor, trimestre, materia and
 * gestion id.
 */
package com.garnotra.kardexdigital.model

data class RegistroEstudianteNotaRequest(
    val id_profesor: Int,
    val id_trimestre : Int,
    val id_materia: Int,
    val estudiantes : List <EstudianteNotaRequest>,
    val id_gestion:Int
)
