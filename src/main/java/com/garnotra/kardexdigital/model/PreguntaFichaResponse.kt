/*
 * Groups a list of Pregunta under id_seccion and nombre_seccion; each listed Pregunta keeps its
 * own mutable respuesta.
 */
package com.garnotra.kardexdigital.model

data class PreguntaFichaResponse(
    val id_seccion: Int,
    val nombre_seccion: String,
    val preguntas: List<Pregunta>
)
