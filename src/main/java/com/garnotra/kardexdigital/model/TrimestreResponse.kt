/*
 * Data holder for one trimestre: numeric id, name, and two habilitar fields kept as strings.
 */
package com.garnotra.kardexdigital.model

data class TrimestreResponse(
    val id_trimestre: Int,
    val nombre_trimestre: String,
    val habilitar_llenado: String,
    val habilitar_citacion: String
)
