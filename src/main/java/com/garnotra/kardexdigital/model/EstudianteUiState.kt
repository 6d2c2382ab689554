/*
 * Bundles a student with a read-only option map, a comment, two dialog-visibility flags, and date
 * and time strings.
 */
package com.garnotra.kardexdigital.model

data class EstudianteUiState(
    val estudiante: EstudianteResponse,
    val selectedOptions: Map<String, Boolean> = mutableMapOf(),
    var comentario: String = "",
    var showDialog: Boolean = false,
    var showWhatsappDialog: Boolean = false,
    var fecha: String = "",
    var hora: String = ""
)
