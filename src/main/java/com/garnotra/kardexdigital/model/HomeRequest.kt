/*
 * Immutable record of two integers and one string, none of them nullable.
 */
package com.garnotra.kardexdigital.model

data class HomeRequest(
    val id_usuario : Int,
    val rol_usuario: String,
    val id_gestion : Int
)
