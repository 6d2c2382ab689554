package com.garnotra.kardexdigital.model

/**
 * Carries a nullable integer, not text, as the gestion name.
 */
data class GestionCrearRequest(
    val nombre_gestion: Int?,
)
