package com.garnotra.kardexdigital

import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class SesionTest : AppTest() {
    @Test
    fun inicioMuestraLaGestion() {
        waitText("2026")
        screenshot("inicio")
    }

    @Test
    fun administradorIngresaAlPanel() {
        login("admin", "admin123")
        waitText("ADMINISTRADOR")
        screenshot("admin_home")
        app.onNodeWithText("Profesores").assertExists()
    }
}
