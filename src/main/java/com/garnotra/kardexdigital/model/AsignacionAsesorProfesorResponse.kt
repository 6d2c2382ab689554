/*
 * Pairs a full ProfesorResponse with one CursoResponse, nesting whole objects instead of ids.
 */
package com.garnotra.kardexdigital.model

data class AsignacionAsesorProfesorResponse(
    val profesor: ProfesorResponse,
    val curso: CursoResponse
)
