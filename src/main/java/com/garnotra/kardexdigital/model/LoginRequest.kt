/*
 * Pairs a usuario and a password, both non-null strings, in one immutable value.
 */
package com.garnotra.kardexdigital.model

data class LoginRequest(
    val usuario: String,
    val password: String
)
