/*
 * Gives a curso's id and name, with estado_curso as a String, not the Int used in
 * CursoModificarRequest.
 */
package com.garnotra.kardexdigital.model

data class CursoResponse(
    val id_curso: Int,
    val nombre_curso: String,
    val estado_curso: String
)
