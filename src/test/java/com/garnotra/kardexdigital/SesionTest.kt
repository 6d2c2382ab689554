/*
 * Tests the start screen, login, session end and password change against a local stub backend that
 * the tests can stop, restart and reseed. sinServidor and conSemilla run a block under a changed
 * server and restore it in a finally clause, so a failing block does not leave later steps or
 * tests without the normal server. intentar submits one login and waits for the view model to
 * clear the fields, the sign that the server has answered.
 */
package com.garnotra.kardexdigital

import android.os.Process
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.garnotra.kardexdigital.model.LoginRequest
import com.garnotra.kardexdigital.network.RetrofitClient
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowProcess
import stubs.backend.BackendServer
import java.io.File
import java.net.URI

class SesionTest : AppTest() {
    @Test
    fun inicioMuestraLaGestion() {
        waitText("2026")
        screenshot("inicio")
        click("Ingresar")
        field("Cédula de identidad").assertExists()
    }

    @Test
    fun ingresarSinHabilitacionOSinServidorMuestraSuMensaje() {
        waitText("2026")
        // The replace needs the seed to contain that exact text, spacing included; otherwise the
        // seed stays unchanged and the expected message never appears.
        conSemilla({ it.replace("\"estado_aplicacion\": 1", "\"estado_aplicacion\": 0") }) {
            click("Ingresar")
            waitText("no está habilitada")
        }
        click("Aceptar")
        sinServidor {
            click("Ingresar")
            waitText("No se pudo conectar con el servidor")
        }
        // Neither refusal may move on to the login screen.
        app.onNodeWithText("Iniciar sesión").assertDoesNotExist()
    }

    @Test
    fun administradorIngresaAlPanel() {
        login("admin", "admin123")
        waitText("ADMINISTRADOR")
        screenshot("admin_home")
        waitText("Profesores")
        // El token de notificaciones del dispositivo quedó guardado en el servidor
        val local = FirebaseMessaging.getInstance().token.result
        app.waitUntil(10_000) { runBlocking { RetrofitClient.api.login(LoginRequest("admin", "admin123")).token_usuario } == local }
    }

    @Test
    fun loginRechazaVaciosYClaveErroneaYBloqueaTrasCuatroFallos() {
        click("Ingresar")
        // Submitting empty fields gives the same message as wrong credentials.
        click("Iniciar sesión")
        waitText("Usuario o contraseña incorrectos")
        repeat(4) { intentar("profe", "mala") }
        // After four failures, even the correct password is refused with the lock message.
        intentar("profe", "profe123")
        waitText("fue bloqueada")
        screenshot("login_bloqueado")
    }

    @Test
    fun loginSinServidorYAyudaMuestranSuTexto() {
        click("Ingresar")
        click("¿Necesita ayuda?")
        waitText("Ingrese el usuario y la contraseña que le asignó")
        click("Aceptar")
        screenshot("login")
        sinServidor {
            type("Cédula de identidad", "profe")
            type("Contraseña", "profe123")
            click("Iniciar sesión")
            waitText("No se pudo iniciar sesión")
        }
    }

    @Test
    fun drawerCerrarSesionTerminaLaApp() {
        login("profe", "profe123")
        waitText("Bienvenido(a)")
        app.onNodeWithContentDescription("Abrir menú").performClick()
        app.onNodeWithContentDescription("Perfil").assertExists()
        screenshot("drawer")
        click("Cerrar Sesión")
        // Closing the session must both finish the activity and kill the process, which
        // Robolectric's ShadowProcess records.
        assertTrue(app.activity.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun cambiarPasswordDesdeElDrawer() {
        login("admin", "admin123")
        waitText("BIENVENIDO(A)")
        app.onNodeWithContentDescription("Abrir menú").performClick()
        click("Cambiar Password")
        type("Nueva contraseña", "abc")
        // The checklist follows the field's current text; adding "12345" after "abc" gives eight
        // characters that include a digit.
        waitText("✗ Minimo 8 caracteres"); waitText("✗ Un Número"); waitText("✓ Una letra Minúscula")
        type("Nueva contraseña", "12345")
        waitText("✓ Minimo 8 caracteres"); waitText("✓ Un Número")
        type("Confirmar contraseña", "abc1234")
        waitText("✗ Las contraseñas coinciden")
        click("Guardar")
        // The mismatch is caught on save with a message, not only in the checklist.
        waitText("Las contraseñas no coinciden")
        type("Nueva contraseña", "nueva123")
        type("Confirmar contraseña", "nueva123")
        waitText("✓ Las contraseñas coinciden")
        screenshot("cambiar_password")
        click("Guardar")
        waitText("Contraseña actualizada correctamente")
        // Logging in with "nueva123" shows that this is the whole password saved.
        val rol = runBlocking { RetrofitClient.api.login(LoginRequest("admin", "nueva123")).rol }
        assertEquals("ADMINISTRADOR", rol)
    }

    /** Un intento de login que espera la respuesta: el VM vacía los campos al responder. */
    private fun intentar(usuario: String, password: String) {
        type("Cédula de identidad", usuario)
        type("Contraseña", password)
        click("Iniciar sesión")
        // Waits until the typed user no longer shows, which needs the user text to appear nowhere
        // else on the screen.
        app.waitUntil(10_000) { app.onAllNodesWithText(usuario).fetchSemanticsNodes().isEmpty() }
    }

    /** Corre [block] con el servidor apagado y lo vuelve a levantar en el mismo puerto. */
    private fun sinServidor(block: () -> Unit) {
        // The port comes from the app's base URL, so restarting on it keeps that URL valid.
        val port = URI(System.getProperty("kardex.baseUrl")).port
        BackendServer.stop()
        try { block() } finally { BackendServer.start(port) }
    }

    /** Corre [block] con el servidor cargado de una copia de la semilla cambiada por [cambio]. */
    private fun conSemilla(cambio: (String) -> String, block: () -> Unit) {
        // Works on a temporary copy, so the seed file in the repository is never changed.
        val f = File.createTempFile("seed", ".json").apply { writeText(cambio(File("stubs/backend/seed.json").readText())) }
        System.setProperty("kardex.seed", f.path)
        // The reset after setting the property loads the changed seed; the finally clause clears
        // the property before a second reset so the default seed is back, then deletes the copy.
        try { BackendServer.reset(); block() } finally { System.clearProperty("kardex.seed"); BackendServer.reset(); f.delete() }
    }
}
