/*
 * Unlike the other models, every field here is a var, so an instance can be changed after
 * creation; all six fields are non-null.
 */
package com.garnotra.kardexdigital.model

data class ObservacionEstudianteResponse(
    var id_observacion: Int,
    var fecha_observacion: String,
    var nombre_profesor: String,
    var materia_observacion: String,
    var descripcion_observacion: String,
    var estado_notificacion: String
)
