/*
 * Holds a director record keyed by an Int id_usuario, with estado as a String rather than an Int
 * and both surnames nullable.
 */
package com.garnotra.kardexdigital.model

data class DirectorResponse(
    val id_usuario: Int,
    val estado: String,
    val usuario: String,
    val nombre_usuario: String,
    val ap_paterno_usuario: String?,
    val ap_materno_usuario: String?,
    val tipo_director: String
)
