/*
 * Holds a secretario as returned, with an Int id_usuario and estado as a String, unlike the Int
 * estado used when modifying.
 */
package com.garnotra.kardexdigital.model

data class SecretarioResponse(
    val id_usuario:Int,
    val estado:String,
    val tipo_secretario:String,
    val usuario:String,
    val nombre_usuario:String,
    val ap_paterno_usuario:String,
    val ap_materno_usuario:String
)
