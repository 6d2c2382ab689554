/*
 * Holds the five text fields for creating a secretario, all non-null Strings.
 */
package com.garnotra.kardexdigital.model

data class SecretarioCrearRequest (
    val ci_secretario:String,
    val nombre_usuario:String,
    val ap_paterno_usuario:String,
    val ap_materno_usuario:String,
    val tipo_secretario:String
)
