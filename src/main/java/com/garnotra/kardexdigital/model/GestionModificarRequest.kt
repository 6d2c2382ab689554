package com.garnotra.kardexdigital.model

/**
 * Carries nullable integer name and state values for updating a gestion.
 */
data class GestionModificarRequest(
    val nombre_gestion: Int?,
    val estado_gestion: Int?,
)
