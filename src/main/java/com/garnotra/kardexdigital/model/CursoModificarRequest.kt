/*
 * Carries the new curso name and an Int estado_curso, which can be null.
 */
package com.garnotra.kardexdigital.model

data class CursoModificarRequest(
    val nombre_curso: String,
    val estado_curso: Int?
)
