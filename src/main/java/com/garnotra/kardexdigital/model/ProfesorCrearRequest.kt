/*
 * Six read-only values, where only the two ap_ fields may be null and id_gestion is the one Int.
 */
package com.garnotra.kardexdigital.model

data class ProfesorCrearRequest(
    val ci_profesor: String,
    val nombre_usuario: String,
    val ap_paterno_usuario: String?,
    val ap_materno_usuario: String?,
    val area_profesor: String,
    val id_gestion: Int
)
