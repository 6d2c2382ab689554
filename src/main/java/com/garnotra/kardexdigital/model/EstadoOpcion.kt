/*
 * Pairs a nombre with a valor for one estado option, both required strings.
 */
package com.garnotra.kardexdigital.model

data class EstadoOpcion(
    val nombre: String,
    val valor: String
)
