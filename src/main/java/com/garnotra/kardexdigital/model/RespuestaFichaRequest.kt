/*
 * Pairs one int id_pregunta with its free-text respuesta string.
 */
package com.garnotra.kardexdigital.model

data class RespuestaFichaRequest(
    val id_pregunta: Int,
    val respuesta: String
)
