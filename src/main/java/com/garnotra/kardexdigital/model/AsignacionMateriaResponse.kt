/*
 * Nests one profesor and one materia with a list of CursoResponse objects, matching the request's
 * list of curso ids.
 */
package com.garnotra.kardexdigital.model

data class AsignacionMateriaResponse(
    val profesor: ProfesorResponse,
    val materia: MateriaResponse,
    val cursos: List<CursoResponse>
)
