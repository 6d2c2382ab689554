/*
 * Groups ci_usuario and the three name strings as one immutable value.
 */
package com.garnotra.kardexdigital.model

data class ResetearPasswordRequest(
    val ci_usuario: String,
    val nombre_usuario: String,
    val ap_paterno_usuario: String,
    val ap_materno_usuario: String
)
