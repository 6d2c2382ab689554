/*
 * Holds the profesor, curso and gestion ids that link one profesor to a single curso.
 */
package com.garnotra.kardexdigital.model

data class AsignacionAsesorProfesorRequest(
    val id_profesor: Int,
    val id_curso: Int,
    val id_gestion : Int
)
