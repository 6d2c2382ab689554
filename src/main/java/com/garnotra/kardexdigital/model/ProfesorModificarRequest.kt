/*
 * Holds ci_profesor, the user's names, area_profesor and id_gestion; estado and both surnames are
 * nullable, while the other fields are not.
 */
package com.garnotra.kardexdigital.model

data class ProfesorModificarRequest(
    val estado: Int?,
    val ci_profesor: String,
    val nombre_usuario: String,
    val ap_paterno_usuario: String?,
    val ap_materno_usuario: String?,
    val area_profesor: String,
    val id_gestion: Int
)
