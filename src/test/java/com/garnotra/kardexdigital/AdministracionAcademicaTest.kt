/*
 * Drives the administrator screens for gestiones, trimestres, cursos and materias through Compose
 * UI tests, then checks each outcome directly on the server through RetrofitClient.api. Each test
 * logs in as the administrator and opens one section. Most tests create, edit and delete a record,
 * and the last two check rejected input. The tests expect seed data already on the server, such as
 * gestión 2026, TERCER TRIMESTRE, CUARTO B and MATEMÁTICAS. Each record a CRUD test creates is
 * deleted again by that same test.
 */
package com.garnotra.kardexdigital

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import com.garnotra.kardexdigital.network.ApiService
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Jobs 8-11: the administrator keeps gestiones, trimestres, cursos and materias.
 */
class AdministracionAcademicaTest : AppTest() {

    /**
     * Waiting for ADMINISTRADOR makes sure the admin home is showing before the option is clicked,
     * rather than the login screen.
     */
    private fun abrir(opcion: String) {
        login("admin", "admin123")
        waitText("ADMINISTRADOR")
        click(opcion)
    }

    /**
     * Runs a suspend ApiService call with runBlocking. The receiver lambda lets a test write api {
     * obtenerGestiones() } and read the server state without relying on the UI.
     */
    private fun <T> api(llamada: suspend ApiService.() -> T) = runBlocking { RetrofitClient.api.llamada() }

    /** Brings the card holding [nombre] into view and presses its button [desc]. */
    private fun boton(nombre: String, desc: String) {
        verTarjeta(nombre)
        // Ties the button to its card: the node needs content description desc and an ancestor
        // with a direct child showing nombre. onNode fails if several nodes match.
        app.onNode(hasContentDescription(desc) and hasAnyAncestor(hasAnyChild(hasText(nombre)))).performClick()
        app.waitForIdle()
    }

    private fun fab(desc: String) {
        // Matched by content description alone, so exactly one node on screen may carry it.
        app.onNode(hasContentDescription(desc)).performClick()
        app.waitForIdle()
    }

    private fun reescribir(label: String, texto: String) {
        // Clearing first means the result does not depend on what the field held before.
        field(label).performTextClearance()
        type(label, texto)
    }

    /** Opens the dropdown [label] and picks [opcion] from its menu (the last node with that text). */
    /** Scrolls the grid until the card [nombre] shows (cards past the screen are not composed). */
    private fun verTarjeta(nombre: String) = app.waitUntil(30_000) {
        // performScrollToNode throws while no matching card can be reached, for example while the
        // list loads. runCatching turns that into false, so waitUntil retries for up to 30 s
        // before the test fails.
        runCatching { app.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(nombre)) }.isSuccess
    }

    @Test
    fun gestiones() {
        abrir("Gestiones")
        waitText("Gestión: 2026")
        fab("Crear Gestion")
        // Submitting the empty form first checks the required-field message before any valid data
        // is typed.
        click("Registrar")
        waitText("Este campo es obligatorio")
        type("Nombre de la gestión", "2027")
        click("Registrar")
        waitText("Registrado correctamente")
        verTarjeta("Gestión: 2027")
        screenshot("gestiones")

        boton("Gestión: 2027", "Modificar")
        reescribir("Nombre de la gestión", "2028")
        elegir("Estado", "Habilitado")
        click("Modificar")
        waitText("Datos actualizados correctamente")
        verTarjeta("Gestión: 2028")
        // single throws unless exactly one gestión is named 2028, and choosing Habilitado must
        // read back as estado_gestion 1.
        assertEquals(1, api { obtenerGestiones() }.single { it.nombre_gestion == 2028 }.estado_gestion)

        boton("Gestión: 2028", "Eliminar")
        waitText("¿Seguro que deseas eliminar la gestión '2028'?")
        click("Eliminar")
        waitGone("Gestión: 2028")
        waitText("Eliminación de gestión")
        assertTrue(api { obtenerGestiones() }.none { it.nombre_gestion == 2028 })
    }

    @Test
    fun trimestres() {
        abrir("Trimestres")
        waitText("TERCER TRIMESTRE")
        fab("Crear Trimestre")
        click("Registrar")
        waitText("Este campo es obligatorio")
        type("Trimestre", "CUARTO TRIMESTRE")
        click("Registrar")
        waitText("Registrado correctamente")
        verTarjeta("CUARTO TRIMESTRE")
        screenshot("trimestres")

        // Edits the seeded SEGUNDO TRIMESTRE rather than the new one. The server check below looks
        // it up by id_trimestre 2.
        boton("SEGUNDO TRIMESTRE", "Modificar")
        elegir("Habilitar llenado académico", "Habilitado")
        elegir("Habilitar citación de asesores", "Habilitado")
        screenshot("trimestre_modificar")
        click("Modificar")
        waitText("Datos actualizados correctamente")
        val segundo = api { obtenerTrimestres() }.single { it.id_trimestre == 2 }
        // Both flags come back as the string "1", and comparing them as a pair covers both in one
        // assertion.
        assertEquals("1" to "1", segundo.habilitar_llenado to segundo.habilitar_citacion)

        boton("CUARTO TRIMESTRE", "Eliminar")
        click("Eliminar")
        waitGone("CUARTO TRIMESTRE")
        waitText("Eliminación de trimestre")
        assertTrue(api { obtenerTrimestres() }.none { it.nombre_trimestre == "CUARTO TRIMESTRE" })
    }

    @Test
    fun cursos() {
        abrir("Cursos")
        waitText("CUARTO B")
        waitText("Inhabilitado")
        fab("Crear Curso")
        click("Registrar")
        waitText("Este campo es obligatorio")
        type("Curso", "QUINTO C")
        click("Registrar")
        waitText("Registrado correctamente")
        verTarjeta("QUINTO C")
        screenshot("cursos")

        boton("QUINTO C", "Modificar")
        elegir("Estado", "Inhabilitado")
        click("Modificar")
        waitText("Datos actualizados correctamente")
        // Inhabilitado must read back from the server as estado_curso "0".
        assertEquals("0", api { obtenerCursos() }.single { it.nombre_curso == "QUINTO C" }.estado_curso)

        boton("QUINTO C", "Eliminar")
        waitText("¿Seguro que deseas eliminar el curso 'QUINTO C'?")
        click("Eliminar")
        waitGone("QUINTO C")
        waitText("Curso eliminado correctamente")
        assertTrue(api { obtenerCursos() }.none { it.nombre_curso == "QUINTO C" })
    }

    @Test
    fun materias() {
        abrir("Materias")
        waitText("MATEMÁTICAS")
        fab("Crear Materia")
        click("Registrar")
        waitText("Este campo es obligatorio")
        type("Nombre de la materia", "FÍSICA")
        // The area is a second required field, so both must be set before Registrar succeeds.
        elegir("Área de la materia", "TECNICA")
        click("Registrar")
        waitText("Registrado correctamente")
        verTarjeta("FÍSICA")
        screenshot("materias")

        boton("FÍSICA", "Modificar")
        elegir("Área de la materia", "HUMANIDADES")
        click("Modificar")
        waitText("Datos actualizados correctamente")
        assertEquals("HUMANIDADES", api { obtenerMaterias() }.single { it.nombre_materia == "FÍSICA" }.area_materia)

        boton("FÍSICA", "Eliminar")
        waitText("¿Seguro que deseas eliminar la materia 'FÍSICA'?")
        click("Eliminar")
        waitGone("FÍSICA")
        waitText("Eliminación de materia")
        assertTrue(api { obtenerMaterias() }.none { it.nombre_materia == "FÍSICA" })
    }

    /** A materia needs both a name and an area; a blank name is flagged on edit; nothing flagged is sent. */
    @Test
    fun camposVaciosSeMarcanYNoSeEnvian() {
        abrir("Materias")
        waitText("MATEMÁTICAS")
        fab("Crear Materia")
        type("Nombre de la materia", "FÍSICA")
        click("Registrar")
        waitText("Este campo es obligatorio")
        // The name was typed, so only the missing area may be flagged, and exactly one message
        // appears.
        assertEquals(1, app.onAllNodesWithText("Este campo es obligatorio").fetchSemanticsNodes().size)
        click("Cancelar")

        boton("MATEMÁTICAS", "Modificar")
        field("Nombre de la materia").performTextClearance()
        click("Modificar")
        waitText("Este campo es obligatorio")
        click("Cancelar")
        // After both cancels, the server must still lack FÍSICA and still hold MATEMÁTICAS, which
        // shows that neither flagged form was sent.
        val materias = api { obtenerMaterias() }
        assertTrue(materias.none { it.nombre_materia == "FÍSICA" })
        assertTrue(materias.any { it.nombre_materia == "MATEMÁTICAS" })
    }

    /** A create the server refuses (the gestión already exists) shows the error and adds no card. */
    @Test
    fun rechazoDelServidorSeMuestra() {
        abrir("Gestiones")
        waitText("Gestión: 2026")
        fab("Crear Gestion")
        // 2026 already exists, so the server refuses this create.
        type("Nombre de la gestión", "2026")
        click("Registrar")
        // The refusal is shown with the connection error text.
        waitText("No se pudo conectar con el servidor")
        assertEquals(1, app.onAllNodesWithText("Gestión: 2026").fetchSemanticsNodes().size)
        // The server must still hold exactly one gestión, so the test expects the seed to contain
        // only 2026.
        assertEquals(1, api { obtenerGestiones() }.size)
    }
}
