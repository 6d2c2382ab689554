/*
 * Has the same shape as RegistroEstudianteNotaRequest, except that its list holds
 * EstudianteRiesgoRequest entries.
 */
package com.garnotra.kardexdigital.model

data class RegistroEstudianteRiesgoRequest(
    val id_profesor: Int,
    val id_trimestre : Int,
    val id_materia: Int,
    val estudiantes : List <EstudianteRiesgoRequest>,
    val id_gestion:Int
)
