/*
 * Has the same two strings as MateriaRequest plus an integer id_materia.
 */
package com.garnotra.kardexdigital.model

data class MateriaResponse(
    val id_materia: Int,
    val nombre_materia: String,
    val area_materia: String
)
