/*
 * Carries nombre_materia and area_materia as two required strings with no id field.
 */
package com.garnotra.kardexdigital.model

data class MateriaRequest(
    val nombre_materia: String,
    val area_materia: String
)
