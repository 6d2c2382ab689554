/*
 * Wraps one non-null token_usuario String in a request object.
 */
package com.garnotra.kardexdigital.model

data class TokenRequest (
    val token_usuario: String
)
