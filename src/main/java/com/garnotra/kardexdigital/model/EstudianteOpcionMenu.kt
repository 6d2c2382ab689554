/*
 * Menu entry with an id, an icon resource and optional resource-id or dynamic text.
 */
package com.garnotra.kardexdigital.model

data class EstudianteOpcionMenu(
    val idTecnico: String,
    val textoResId: Int? = null,
    val textoDinamico: String? = null,
    val iconoResId: Int
)
