/*
 * Pairs a student id with a final grade that may be null.
 */
package com.garnotra.kardexdigital.model

data class EstudianteNotaRequest(val id_estudiante: Int, val nota_final: Int?)
