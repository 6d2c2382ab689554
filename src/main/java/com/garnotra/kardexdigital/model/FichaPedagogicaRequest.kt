package com.garnotra.kardexdigital.model

/**
 * Pairs a student id with the list of answer requests.
 */
data class FichaPedagogicaRequest(
    val id_estudiante: Int,
    val preguntas: List<RespuestaFichaRequest>
)
