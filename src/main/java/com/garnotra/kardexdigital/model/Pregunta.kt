/*
 * Four fixed fields plus a mutable respuesta, which can be filled in after construction; opciones
 * may be null.
 */
package com.garnotra.kardexdigital.model

data class Pregunta(
    val id_pregunta: Int,
    val enunciado: String,
    val tipo_control: String,
    val opciones: String?,
    var respuesta: String = ""
)
