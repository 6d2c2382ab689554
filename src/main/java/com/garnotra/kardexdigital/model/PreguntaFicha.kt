/*
 * Like Pregunta, but every field is read-only, and both opciones and respuesta may be null.
 */
package com.garnotra.kardexdigital.model

data class PreguntaFicha(
    val id_pregunta: Int,
    val enunciado: String,
    val tipo_control: String,
    val opciones: String?,
    val respuesta: String?
)
