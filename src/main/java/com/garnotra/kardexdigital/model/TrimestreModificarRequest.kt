/*
 * Adds two nullable Int flags to the required name for modifying a trimestre.
 */
package com.garnotra.kardexdigital.model

data class TrimestreModificarRequest(
    val nombre_trimestre:String,
    val habilitar_llenado:Int?,
    val habilitar_citacion:Int?
)
