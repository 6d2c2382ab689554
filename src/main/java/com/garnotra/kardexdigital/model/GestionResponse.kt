/*
 * Immutable record holding a required integer id and two nullable integer fields.
 */
package com.garnotra.kardexdigital.model

data class GestionResponse(
    val id_gestion: Int,
    val nombre_gestion: Int?,
    val estado_gestion: Int?
)
