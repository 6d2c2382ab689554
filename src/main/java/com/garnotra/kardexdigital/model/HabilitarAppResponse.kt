/*
 * Immutable record of two required integers and one required string.
 */
package com.garnotra.kardexdigital.model

data class HabilitarAppResponse(
    val id_aplicacion: Int,
    val nombre_aplicacion: String,
    val estado_aplicacion: Int
)
