package com.garnotra.kardexdigital.model

/**
 * 📋 DatosCitacion - Modelo para información de citación
 */
data class DatosCitacion(
    val numMaterias: String,
    val fechaCitacion: String,
    val horaCitacion: String
)
