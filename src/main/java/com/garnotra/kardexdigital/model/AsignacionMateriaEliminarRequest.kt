/*
 * Holds the profesor, materia and gestion ids for one pairing, without any list of cursos.
 */
package com.garnotra.kardexdigital.model

data class AsignacionMateriaEliminarRequest(
    val id_profesor: Int,
    val id_materia: Int,
    val id_gestion: Int
)
