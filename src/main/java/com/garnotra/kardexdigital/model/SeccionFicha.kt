/*
 * Names a section by id and holds its ordered list of PreguntaFicha.
 */
package com.garnotra.kardexdigital.model

data class SeccionFicha(
    val id_seccion: Int,
    val nombre_seccion: String,
    val preguntas: List<PreguntaFicha>
)
