/*
 * Wraps a single non-null estado_notificacion string, which is its only field.
 */
package com.garnotra.kardexdigital.model

data class RegistroObservacionNotificacionRequest (
    val estado_notificacion: String
)
