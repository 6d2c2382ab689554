/*
 * Holds one profesor and one materia with a list of curso ids, so a single value covers several
 * cursos in one gestion.
 */
package com.garnotra.kardexdigital.model

data class AsignacionMateriaRequest(
    val id_profesor: Int,
    val id_materia: Int,
    val id_curso: List<Int>,
    val id_gestion: Int
)
