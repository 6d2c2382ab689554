/*
 * Holds a profesor id and a gestion id, and carries no curso id, unlike
 * AsignacionAsesorProfesorRequest.
 */
package com.garnotra.kardexdigital.model

data class AsignacionAsesorProfesorEliminarRequest(
    val id_profesor: Int,
    val id_gestion: Int
)
