/*
 * Immutable value pairing three int ids with descripcion_observacion, estado_notificacion and
 * id_gestion.
 */
package com.garnotra.kardexdigital.model

data class RegistroObservacionRequest(
    val id_profesor: Int,
    val id_estudiante: Int,
    val id_materia: Int,
    val descripcion_observacion: String,
    val estado_notificacion: String,
    val id_gestion: Int
)
