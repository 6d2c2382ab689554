/*
 * Carries only the curso name, with no id or estado.
 */
package com.garnotra.kardexdigital.model

data class CursoCrearRequest(
    val nombre_curso: String
)
