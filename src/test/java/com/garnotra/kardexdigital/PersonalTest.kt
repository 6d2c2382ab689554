/*
 * Drives the administrator panel's screens for directors, secretaries and teachers through the
 * Compose UI, then checks each action by calling the same backend API the app uses. Each test logs
 * in as admin, opens one section, works on a card or the create dialog, waits for the on-screen
 * message, and then queries RetrofitClient.api directly: for the saved record, or for the role and
 * attempt count that a login returns. The helpers share that path: abrir opens a section, boton
 * presses an icon inside one named card, rol logs in without the UI, bloquear locks an account and
 * gone waits for filtered rows to vanish. Several assertions use single() or a fixed count, so
 * each test relies on the server holding only its seeded staff when it starts.
 */
package com.garnotra.kardexdigital

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import com.garnotra.kardexdigital.model.LoginRequest
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Jobs 12-14: directores, secretarios y profesores, desde el panel del administrador. */
class PersonalTest : AppTest() {

    /**
     * Starts with the admin login, so each test calls it once as its first UI step.
     */
    private fun abrir(opcion: String) {
        login("admin", "admin123")
        click(opcion)
    }

    /** Pulsa el botón [desc] de la tarjeta que muestra [nombre]. */
    private fun boton(nombre: String, desc: String) {
        waitText(nombre)
        // The matcher ties the button to the card whose subtree has a child containing nombre,
        // rather than to the first button with that description. waitText runs first so the list
        // has loaded. onNode fails if more than one node matches, so nombre must pick out one
        // card.
        app.onNode(hasContentDescription(desc) and hasAnyAncestor(hasAnyChild(hasText(nombre, substring = true)))).performClick()
    }

    /**
     * Logs in straight against the backend and blocks the test thread until it answers; the tests
     * read rol or num_intentos from the response.
     */
    private fun rol(usuario: String, password: String) =
        runBlocking { RetrofitClient.api.login(LoginRequest(usuario, password)) }

    /**
     * Four logins with a wrong password leave the account locked, matching the four-failure lock
     * that SesionTest checks through the login screen.
     */
    private fun bloquear(usuario: String) = repeat(4) { rol(usuario, "mala") }

    /**
     * Polls for up to 30 seconds until no node contains text, even as a substring; waitUntil fails
     * the test if the time runs out.
     */
    private fun gone(text: String) = app.waitUntil(30_000) {
        app.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()
    }

    // ----------------------------------------------------------------- director

    @Test
    fun directoresListaDelServidor() {
        abrir("Directores")
        // The name comes from the server's seed, so seeing it shows the list was fetched.
        waitText("Roberto Salazar Mendoza")
        screenshot("directores")
    }

    @Test
    fun directorNuevoPuedeIngresar() {
        abrir("Directores")
        app.onNodeWithContentDescription("Crear Director").performClick()
        // Submitting the empty form first checks the client-side required-field message before any
        // data is typed.
        click("Registrar")
        waitText("Este campo es obligatorio")
        screenshot("director_crear_vacio")
        type("CI", "9100200"); type("Nombre", "Lucía"); type("Apellido Paterno", "Cruz"); type("Tipo", "ACADÉMICO")
        click("Registrar")
        waitText("Lucía Cruz")
        // The new director logs in with the CI as both user and password, and the role in the
        // response shows the account was created as a director.
        assertEquals("DIRECTOR", rol("9100200", "9100200").rol)
    }

    @Test
    fun directorModificadoCambiaDatosYEstado() {
        abrir("Directores")
        boton("Roberto", "Modificar")
        field("Nombre").performTextClearance(); type("Nombre", "Raúl")
        // Setting Estado to Inhabilitado is stored by the server as the string "0", as the
        // assertion below expects.
        elegir("Estado", "Inhabilitado")
        click("Modificar")
        waitText("Raúl Salazar")
        // single() fails unless exactly one director exists, so this also shows that the edit
        // changed the seeded record in place instead of adding a new one.
        val d = runBlocking { RetrofitClient.api.obtenerDirectores() }.single()
        assertEquals("Raúl" to "0", d.nombre_usuario to d.estado)
    }

    @Test
    fun directorConPasswordReseteadoIngresaConSuCi() {
        abrir("Directores")
        // After the reset, the director logs in with "director" as both user and password, so the
        // new password equals the account's CI.
        boton("Roberto", "Resetear Password")
        click("Confirmar")
        waitText("Contraseña restablecida")
        assertEquals("DIRECTOR", rol("director", "director").rol)
    }

    @Test
    fun directorBloqueadoSeDesbloquea() {
        // The lock is set through the API before the UI opens, so the panel shows an already
        // locked account.
        bloquear("director")
        abrir("Directores")
        boton("Roberto", "Resetear Numero Intentos")
        click("Confirmar")
        waitText("Usuario desbloqueado")
        // A correct login now reports zero attempts: the reset cleared the four earlier failures.
        assertEquals(0, rol("director", "director123").num_intentos)
    }

    @Test
    fun directorCamposVaciosYRechazoDelServidor() {
        abrir("Directores")
        boton("Roberto", "Modificar")
        // Clearing a required field and saving must show the validation message instead of sending
        // the change.
        field("Nombre").performTextClearance()
        click("Modificar")
        waitText("Este campo es obligatorio")
        click("Cancelar")
        boton("Roberto", "Resetear Password")
        // The reset dialog has its own required carnet field, checked the same way.
        field("Carnet de identidad").performTextClearance()
        click("Confirmar")
        waitText("Este campo es obligatorio")
        click("Cancelar")
        app.onNodeWithContentDescription("Crear Director").performClick()
        // "secre" is the seeded secretary's login, so the server rejects this CI; the test expects
        // the app to answer with its "No se pudo conectar" message.
        type("CI", "secre"); type("Nombre", "Otro"); type("Apellido Paterno", "Más"); type("Tipo", "GENERAL")
        click("Registrar")
        waitText("No se pudo conectar")
        // The director keeps the seeded name and the original password, so neither the cancelled
        // edit nor the cancelled reset reached the server.
        assertEquals("Roberto", runBlocking { RetrofitClient.api.obtenerDirectores() }.single().nombre_usuario)
        assertEquals("DIRECTOR", rol("director", "director123").rol)
    }

    // ----------------------------------------------------------------- secretario

    @Test
    fun secretariosListaDelServidor() {
        abrir("Secretarios")
        // The secretary tests repeat the director flow with that form's own labels.
        waitText("María Gutiérrez Paz")
        screenshot("secretarios")
    }

    @Test
    fun secretarioNuevoPuedeIngresar() {
        abrir("Secretarios")
        app.onNodeWithContentDescription("Crear Secretario").performClick()
        click("Registrar")
        waitText("Este campo es obligatorio")
        type("Cédula de identidad", "9100300"); type("Nombres", "Iván"); type("Apellido paterno", "Mita")
        type("Tipo de secretario", "ADMINISTRATIVO")
        click("Registrar")
        waitText("Iván Mita")
        // As with directors, the CI works as both user and password, and the role comes back as
        // SECRETARIO.
        assertEquals("SECRETARIO", rol("9100300", "9100300").rol)
    }

    @Test
    fun secretarioModificadoCambiaDatosYEstado() {
        abrir("Secretarios")
        boton("María", "Modificar")
        field("Nombres").performTextClearance(); type("Nombres", "Marta")
        elegir("Estado", "Inhabilitado")
        click("Modificar")
        waitText("Marta Gutiérrez")
        val s = runBlocking { RetrofitClient.api.obtenerSecretarios() }.single()
        assertEquals("Marta" to "0", s.nombre_usuario to s.estado)
    }

    @Test
    fun secretarioConPasswordReseteadoIngresaConSuCi() {
        abrir("Secretarios")
        boton("María", "Resetear Password")
        click("Confirmar")
        waitText("Contraseña restablecida")
        // The reset gives the secretary a password equal to the login "secre".
        assertEquals("SECRETARIO", rol("secre", "secre").rol)
    }

    @Test
    fun secretarioBloqueadoSeDesbloquea() {
        bloquear("secre")
        abrir("Secretarios")
        boton("María", "Resetear Numero Intentos")
        click("Confirmar")
        waitText("Usuario desbloqueado")
        assertEquals(0, rol("secre", "secre123").num_intentos)
    }

    @Test
    fun secretarioCamposVaciosYRechazoDelServidor() {
        abrir("Secretarios")
        boton("María", "Modificar")
        // Here the required field checked on edit is the secretary type.
        field("Tipo de secretario").performTextClearance()
        click("Modificar")
        waitText("Este campo es obligatorio")
        click("Cancelar")
        boton("María", "Resetear Password")
        field("Apellido paterno").performTextClearance()
        click("Confirmar")
        waitText("Este campo es obligatorio")
        click("Cancelar")
        app.onNodeWithContentDescription("Crear Secretario").performClick()
        // "director" is the seeded director's login, so this registration is rejected.
        type("Cédula de identidad", "director"); type("Nombres", "Otra"); type("Apellido paterno", "Más")
        type("Tipo de secretario", "ACADÉMICO")
        click("Registrar")
        waitText("No se pudo conectar")
        // The single secretary still has type ACADÉMICO, so the edit that cleared that field was
        // not saved.
        assertEquals("ACADÉMICO", runBlocking { RetrofitClient.api.obtenerSecretarios() }.single().tipo_secretario)
        assertEquals("SECRETARIO", rol("secre", "secre123").rol)
    }

    // ----------------------------------------------------------------- profesor

    @Test
    fun profesoresListaDelServidorYBusqueda() {
        abrir("Profesores")
        waitText("Luis Mamani Quispe"); waitText("Carla Flores Choque")
        screenshot("profesores")
        // Lower-case "carla" still finds the teacher whose name starts with a capital, so the
        // search ignores case.
        type("Buscar Profesor", "carla")
        // gone waits for the other teacher's row to leave the list before the remaining row is
        // checked.
        gone("Luis Mamani")
        app.onNodeWithText("Carla Flores Choque").assertExists()
        app.onNodeWithContentDescription("Limpiar").performClick()
        waitText("Luis Mamani Quispe")
        // Upper-case text with spaces on both sides must still find the teacher, so the query is
        // trimmed as well as matched without regard to case.
        type("Buscar Profesor", "  MAMANI ")
        gone("Carla Flores")
        app.onNodeWithContentDescription("Limpiar").performClick()
        type("Buscar Profesor", "Pérez")
        // A name that matches no teacher shows the empty-result message instead of an empty list.
        waitText("No se encontraron profesores")
    }

    @Test
    fun profesorNuevoPuedeIngresar() {
        abrir("Profesores")
        app.onNodeWithContentDescription("Crear Profesor").performClick()
        click("Registrar")
        waitText("Este campo es obligatorio")
        type("Carnet", "9100400"); type("Nombre", "Sara"); type("Apellido Paterno", "Poma")
        // The area picked here becomes part of the role: TECNICA gives "PROFESOR-AREA:TECNICA"
        // below.
        elegir("Área", "TECNICA")
        click("Registrar")
        waitText("Sara Poma")
        assertEquals("PROFESOR-AREA:TECNICA", rol("9100400", "9100400").rol)
    }

    @Test
    fun profesorModificadoCambiaDatosYEstado() {
        abrir("Profesores")
        boton("Carla", "Modificar")
        field("Nombre").performTextClearance(); type("Nombre", "Carmen")
        elegir("Estado", "Inhabilitado")
        click("Modificar")
        waitText("Carmen Flores")
        // Two teachers exist, so the edited one is picked by its id_usuario instead of by
        // single().
        val p = runBlocking { RetrofitClient.api.obtenerProfesores() }.single { it.id_usuario == 3 }
        assertEquals("Carmen" to "0", p.nombre_usuario to p.estado)
    }

    @Test
    fun profesorCamposVaciosYRechazoDelServidor() {
        abrir("Profesores")
        boton("Carla", "Modificar")
        field("Apellido Paterno").performTextClearance()
        click("Modificar")
        waitText("Este campo es obligatorio")
        click("Cancelar")
        boton("Carla", "Resetear Password")
        field("Nombre").performTextClearance()
        click("Confirmar")
        waitText("Este campo es obligatorio")
        click("Cancelar")
        app.onNodeWithContentDescription("Crear Profesor").performClick()
        // "profe" is the other seeded teacher's login, so the server refuses this CI.
        type("Carnet", "profe"); type("Nombre", "Otro"); type("Apellido Paterno", "Más")
        elegir("Área", "HUMANIDADES")
        click("Registrar")
        waitText("No se pudo conectar")
        // Still exactly two teachers, and the edited teacher, whose login is "tecnico", keeps its
        // role and original password.
        assertEquals(2, runBlocking { RetrofitClient.api.obtenerProfesores() }.size)
        assertEquals("PROFESOR-AREA:TECNICA", rol("tecnico", "tecnico123").rol)
    }

    @Test
    fun profesorConPasswordReseteadoIngresaConSuCi() {
        abrir("Profesores")
        boton("Carla", "Resetear Password")
        click("Confirmar")
        waitText("Contraseña restablecida")
        // After the reset, the teacher logs in with "tecnico" as both user and password.
        assertEquals("PROFESOR-AREA:TECNICA", rol("tecnico", "tecnico").rol)
    }

    @Test
    fun profesorBloqueadoSeDesbloquea() {
        bloquear("tecnico")
        abrir("Profesores")
        boton("Carla", "Resetear Numero Intentos")
        click("Confirmar")
        waitText("Usuario desbloqueado")
        assertEquals(0, rol("tecnico", "tecnico123").num_intentos)
    }
}
