/*
 * Pairs a required course name with a specialty subject id.
 */
package com.garnotra.kardexdigital.model

data class EstudianteEspecialidadTecnicaRequest(
    val nombre_curso: String,

    val id_especialidad_materia: Int
)
