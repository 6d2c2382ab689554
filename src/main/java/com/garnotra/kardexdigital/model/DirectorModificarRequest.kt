/*
 * Holds the same fields as DirectorCrearRequest plus estado, a nullable Int, so estado may be left
 * null.
 */
package com.garnotra.kardexdigital.model

data class DirectorModificarRequest(
    val estado: Int?,
    val ci_director: String,
    val nombre_usuario: String,
    val ap_paterno_usuario: String,
    val ap_materno_usuario: String,
    val tipo_director: String
)
