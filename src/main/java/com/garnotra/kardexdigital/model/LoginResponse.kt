/*
 * Holds id, nombre, rol and num_intentos; only token and token_usuario may be null.
 */
package com.garnotra.kardexdigital.model

data class LoginResponse(
    val id: Int,
    val nombre: String,
    val rol: String,
    val num_intentos: Int,
    val token: String?,
    val token_usuario: String?
)
