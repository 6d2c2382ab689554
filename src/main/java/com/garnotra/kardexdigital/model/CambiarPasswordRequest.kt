package com.garnotra.kardexdigital.model

// Para cambiar password
data class CambiarPasswordRequest(
    val password: String
)
