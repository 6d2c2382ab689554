/*
 * Adds a nullable Int estado to the create fields, and lets both surnames be null.
 */
package com.garnotra.kardexdigital.model

data class SecretarioModificarRequest(
    val estado:Int?,
    val ci_secretario:String,
    val nombre_usuario:String,
    val ap_paterno_usuario:String?,
    val ap_materno_usuario:String?,
    val tipo_secretario:String
)
