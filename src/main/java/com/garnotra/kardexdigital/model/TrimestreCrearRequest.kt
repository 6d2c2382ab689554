/*
 * Carries only the non-null nombre_trimestre for creating a trimestre.
 */
package com.garnotra.kardexdigital.model

data class TrimestreCrearRequest(
    val nombre_trimestre:String
)
