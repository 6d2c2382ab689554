/*
 * Carries a new director's ci_director, given name, both surnames and tipo_director, all as
 * required strings.
 */
package com.garnotra.kardexdigital.model

data class DirectorCrearRequest(
    val ci_director: String,
    val nombre_usuario: String,
    val ap_paterno_usuario: String,
    val ap_materno_usuario: String,
    val tipo_director: String
)
