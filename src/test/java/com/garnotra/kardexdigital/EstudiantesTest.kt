/*
 * Tests the student screens of a course, opened from the admin home through the course grid.
 * abrirCurso logs in as administrator, opens a course and waits until its list and the form data
 * have loaded, so every test starts from a list that can be acted on. Per-row actions are reached
 * by test tags that end in the student id, and results are checked both on screen and through
 * RetrofitClient.api, including logins made with entra without going through the UI.
 */
package com.garnotra.kardexdigital

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.garnotra.kardexdigital.model.LoginRequest
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Job 15: the students of a course (admin home → course grid → EstudianteCrud).
 */
class EstudiantesTest : AppTest() {

    /**
     * A getter, so RetrofitClient.api is read on each use.
     */
    private val api get() = RetrofitClient.api

    private fun abrirCurso(curso: String, estudiante: String) {
        login("admin", "admin123")
        waitText("ADMINISTRADOR")
        // Scrolls the panel's only scrollable node until the Estudiantes card is composed; onNode
        // fails if more than one node has a scroll action.
        app.onNode(hasScrollAction()).performScrollToNode(hasText("Estudiantes"))
        click("Estudiantes")
        click(curso)
        // The student's name shows once the course's list has arrived.
        waitText(estudiante)
        // The forms' cursos and materias arrive after the list.
        app.waitUntil(30_000) { app.onAllNodesWithText("Por Favor Espere", substring = true).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * Row actions are tagged with the action and the student id, e.g. modificar_1 for the student
     * with id 1.
     */
    private fun tag(tag: String) {
        app.onNodeWithTag(tag).performClick()
        app.waitForIdle()
    }

    /**
     * Logs in through the API alone, without any screen; the response gives the rol and
     * num_intentos the tests assert.
     */
    private fun entra(usuario: String, password: String) =
        runBlocking { api.login(LoginRequest(usuario, password)) }

    @Test
    fun unCursoMuestraSusEstudiantesYLaBusquedaLosFiltra() {
        abrirCurso("SEGUNDO A", "Camila Condori Apaza")
        screenshot("estudiantes_lista")
        waitText("Sebastián Vargas Soliz")
        // Mateo belongs to PRIMERO A, so he must not be listed under SEGUNDO A.
        app.onNodeWithText("Mateo", substring = true).assertDoesNotExist()
        // The search matches surnames: "vargas" keeps Sebastián and hides Camila.
        type("Buscar estudiante", "vargas")
        waitText("Sebastián")
        app.onNodeWithText("Camila", substring = true).assertDoesNotExist()
    }

    @Test
    fun crearEstudianteConTutorQuePuedeIngresar() {
        abrirCurso("TERCERO A", "Ramos")
        app.onNodeWithContentDescription("Crear Estudiante").performClick()
        type("Nombre del estudiante", "Elena")
        type("Apellido paterno del estudiante", "Mendoza")
        elegir("Curso", "TERCERO A")
        elegir("Especialidad técnica", "CONTABILIDAD")
        type("CI del tutor", "9111222")
        type("Nombre del tutor", "Julia")
        type("Apellido paterno del tutor", "Mendoza")
        screenshot("estudiantes_crear")
        click("Registrar")
        // The loading text holds a line break, and waitGone compares exact text, so it is given
        // whole.
        waitGone("Cargando\nPor Favor Espere...")
        waitText("Elena Mendoza")
        screenshot("estudiantes_creado")
        // The new tutor's account accepts the tutor's CI as both user name and password.
        assertEquals("PADRE_FAMILIA", entra("9111222", "9111222").rol)
    }

    @Test
    fun modificarCambiaElEstudiante() {
        abrirCurso("PRIMERO A", "Mateo")
        // Id 1 is Mateo, the student the API check below reads back.
        tag("modificar_1")
        screenshot("estudiantes_modificar")
        // The field comes filled with the current name and typing appends, so it is emptied first.
        field("Nombre del estudiante").performTextClearance()
        type("Nombre del estudiante", "Mateo José")
        click("Modificar")
        waitText("Mateo José Condori Apaza")
        // Finds Mateo by id in the list the API returns for 1 and checks the name stored on the
        // server.
        val mateo = runBlocking { api.obtenerEstudiantes(1) }.first { it.id_estudiante == 1 }
        assertEquals("Mateo José", mateo.nombre_estudiante)
    }

    @Test
    fun resetearPasswordDelTutor() {
        abrirCurso("PRIMERO A", "Mateo")
        tag("password_1")
        screenshot("estudiantes_password")
        click("Confirmar")
        waitText("Contraseña restablecida correctamente")
        // After the reset, "padre" works as the password, the same text as the user name.
        assertEquals("PADRE_FAMILIA", entra("padre", "padre").rol)
    }

    @Test
    fun desbloquearAlTutor() {
        // Four failed logins raise the tutor's attempt counter.
        repeat(4) { entra("padre", "mala") }
        // A correct login still reports the count of 4, which is what the unlock action has to
        // clear.
        assertEquals(4, entra("padre", "padre123").num_intentos)
        abrirCurso("PRIMERO A", "Mateo")
        tag("num_intento_1")
        click("Confirmar")
        waitText("Usuario desbloqueado correctamente")
        // Unlocking sets the counter back to 0.
        assertEquals(0, entra("padre", "padre123").num_intentos)
    }

    @Test
    fun fichaPedagogicaGuardaLasRespuestas() {
        abrirCurso("PRIMERO A", "Mateo")
        tag("ficha_1")
        waitText("¿Con quién vive el estudiante?")
        // Answer fields are tagged input_pregunta_<id>, radio buttons radio_<id>_<option> and
        // check boxes check_<id>_<option>.
        app.onNodeWithTag("input_pregunta_1").performTextInput("Con sus padres")
        // Each option is scrolled into view first because the later questions of the form can lie
        // below the visible area.
        app.onNodeWithTag("radio_2_NO").performScrollTo().performClick()
        app.onNodeWithTag("check_4_Lectura").performScrollTo().performClick()
        app.onNodeWithTag("check_4_Memoria").performScrollTo().performClick()
        screenshot("estudiantes_ficha")
        click("Guardar ficha")
        waitText("Datos registrados correctamente")
        // Flattens the form's sections and maps each question id to its stored answer.
        val respuestas = runBlocking { api.obtenerFichaEstudiante(1) }
            .flatMap { it.preguntas }.associate { it.id_pregunta to it.respuesta }
        assertEquals("Con sus padres", respuestas[1])
        assertEquals("NO", respuestas[2])
        // Two ticked boxes are stored as one answer joined by a comma with no space.
        assertEquals("Lectura,Memoria", respuestas[4])
    }

    @Test
    fun verKardexAbreElDelEstudiante() {
        abrirCurso("PRIMERO A", "Diego")
        tag("kardex_3")
        waitText("Diego Ticona Ramos")
        // Both the student's full name and the number 71234503 must appear in the kardex.
        waitText("71234503")
        screenshot("estudiantes_kardex")
    }

    @Test
    fun formulariosMarcanCamposVaciosYElServidorRechazaUnCiAjeno() {
        abrirCurso("PRIMERO A", "Mateo")
        // Blank create: the seven required fields flagged, nothing sent.
        app.onNodeWithContentDescription("Crear Estudiante").performClick()
        click("Registrar")
        screenshot("estudiantes_crear_vacio")
        // Seven required fields are left empty, so the message appears seven times.
        assertEquals(7, app.onAllNodesWithText("Este campo es obligatorio").fetchSemanticsNodes().size)
        // A tutor CI of another account (profe): the server refuses and the screen says so.
        type("Nombre del estudiante", "Ana")
        type("Apellido paterno del estudiante", "Paz")
        elegir("Curso", "PRIMERO A")
        elegir("Especialidad técnica", "CONTABILIDAD")
        type("CI del tutor", "profe")
        type("Nombre del tutor", "Luis")
        type("Apellido paterno del tutor", "Paz")
        click("Registrar")
        // The refusal is shown with the screen's general server-error message.
        waitText("No se pudo conectar con el servidor")
        app.onNodeWithText("Ana Paz", substring = true).assertDoesNotExist()
        // The course list for 1 still holds three students, so Ana Paz was not created.
        assertEquals(3, runBlocking { api.obtenerEstudiantes(1) }.size)
        // Reset with a blank CI: flagged, the password stays.
        tag("password_1")
        // The dialog's CI field starts filled; clearing it triggers the required-field check.
        field("Carnet de identidad").performTextClearance()
        click("Confirmar")
        waitText("Este campo es obligatorio")
        // More than one node reads Cancelar at this point; the first one is pressed.
        app.onAllNodesWithText("Cancelar").onFirst().performClick()
        // The password was not changed, so the original one still logs in.
        assertEquals("PADRE_FAMILIA", entra("padre", "padre123").rol)
    }
}
