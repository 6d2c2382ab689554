/*
 * Holds one professor record with non-null fields; only id_curso is a var, so it can be reassigned
 * after construction.
 */
package com.garnotra.kardexdigital.model

data class ProfesorResponse(
    val id_usuario:Int,
    val estado:String,
    val area_profesor: String,
    val usuario:String,
    val nombre_usuario: String,
    val ap_paterno_usuario:String,
    val ap_materno_usuario:String,
    var id_curso: Int
)
