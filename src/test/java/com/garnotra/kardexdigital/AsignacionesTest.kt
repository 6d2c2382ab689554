/*
 * Drives the administrator's assignment screens through the UI and checks each change against what
 * the server stores, read back through RetrofitClient.api. The helpers wrap Compose lookups:
 * elegir picks one or more dropdown options, boton presses an icon by its content description,
 * count tallies exact-text matches, atras sends a back press, and cursosDeCarla and asesorDeCarla
 * query the server for the teacher with id 3. Each test starts from the data BackendServer.reset()
 * restores in AppTest, so the names, rows and counts asserted here depend on that seed.
 */
package com.garnotra.kardexdigital

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import com.garnotra.kardexdigital.model.HomeRequest
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 16-17: assignments of materias and cursos, and of advisers. */
class AsignacionesTest : AppTest() {
    /**
     * The search box is found by this text as a substring of its node, both when typing and when
     * clearing it, so it must match the field's label exactly.
     */
    private val buscarMaterias = "Buscar (nombre, apellido, materia, curso)"

    /** Opens a Dropdown by its label and picks options: the last node with the text, in its menu. */
    private fun elegir(label: String, vararg opciones: String) {
        // Unlike AppTest.elegir, this waits for the label to appear before opening the menu.
        click(label)
        // Options are tapped in the order given; on a multi-select a tap on an already chosen
        // option removes it, as the edit step in the first test relies on.
        opciones.forEach {
            waitText(it)
            // The index size - 1 takes the node composed last, so a course name also shown in the
            // field or in the list behind the menu is not the one tapped.
            app.onAllNodesWithText(it).let { nodos -> nodos[nodos.fetchSemanticsNodes().size - 1] }.performClick()
            app.waitForIdle()
        }
    }

    /**
     * Icon buttons carry no text, so they are found by content description; with several rows on
     * screen the first match is pressed, which is why tests narrow the list before using it.
     */
    private fun boton(descripcion: String) {
        app.waitUntil(30_000) { app.onAllNodesWithContentDescription(descripcion).fetchSemanticsNodes().isNotEmpty() }
        app.onAllNodesWithContentDescription(descripcion)[0].performClick()
        app.waitForIdle()
    }

    /**
     * Matches exact text only, so a node where the text is part of a longer string, such as
     * "PRIMERO A, TERCERO A", is not counted.
     */
    private fun count(text: String) = app.onAllNodesWithText(text).fetchSemanticsNodes().size

    private fun atras() {
        // Goes through the activity's OnBackPressedDispatcher on its thread, the same route a
        // system back press takes.
        app.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        app.waitForIdle()
    }

    /** (curso, materia) of Carla (tecnico, id 3) as her home asks the server. */
    private fun cursosDeCarla() = runBlocking {
        // Calls the API directly and blocks until it answers; each course is paired as
        // (nombre_curso, descripcion) so the tests can filter by subject.
        RetrofitClient.api.cursos(HomeRequest(3, "PROFESOR-AREA:TECNICA", 1)).map { it.nombre_curso to it.descripcion }
    }

    /**
     * The body is compared as a string: "3" after assigning TERCERO A, "2" after moving to SEGUNDO
     * A, and "0" once the assignment is deleted or was never stored.
     */
    private fun asesorDeCarla() = runBlocking { RetrofitClient.api.obtenerCursoAsesor(3).body() }

    @Test
    fun asignarMateriaACursosLlegaAlInicioDelProfesor() {
        login("admin", "admin123")
        click("Asignar materias")
        waitText("SISTEMAS INFORMÁTICOS")
        boton("Crear Asignacion")
        elegir("Profesor", "Carla Flores Choque")
        elegir("Materia", "CONTABILIDAD")
        elegir("Cursos", "PRIMERO A", "TERCERO A")
        click("Registrar")
        waitText("Asignación registrada correctamente")
        waitGone("Cargando...")
        waitText("CONTABILIDAD")
        screenshot("asignacion_materia_lista")
        // The server already holds the new pair right after the success message, before any screen
        // of the teacher is opened.
        assertTrue(("TERCERO A" to "CONTABILIDAD") in cursosDeCarla())

        // Narrowing the list to the CONTABILIDAD row makes the first Editar icon, the one boton
        // presses, belong to that row.
        type(buscarMaterias, "contab")
        boton("Editar")
        waitText("PRIMERO A, TERCERO A")
        // PRIMERO A is already chosen here, so this tap deselects it and leaves only TERCERO A.
        elegir("Cursos", "PRIMERO A")
        click("Modificar")
        waitText("Asignación modificada correctamente")
        // Only CONTABILIDAD pairs are kept, so other subjects Carla teaches do not affect the
        // comparison.
        assertEquals(listOf("TERCERO A"), cursosDeCarla().filter { it.second == "CONTABILIDAD" }.map { it.first })

        // The teacher's home, after the administrator leaves through back to Inicio.
        atras(); atras()
        // Logging in as the teacher shows her home, built from the same server data the assertions
        // above read.
        login("tecnico", "tecnico123")
        waitText("TERCERO A")
        screenshot("asignacion_materia_inicio_profesor")
        // Exactly one card for the subject, since the edit left a single course.
        assertEquals(1, count("CONTABILIDAD"))
        // One more back press returns to Inicio so the administrator can log in again.
        atras()
        login("admin", "admin123")
        click("Asignar materias")
        type(buscarMaterias, "contab")
        boton("Eliminar")
        // boton opened the confirmation; this text click presses the dialog's Eliminar button.
        click("Eliminar")
        waitText("Asignación eliminada correctamente")
        // The row disappears from the list once the server confirms the deletion.
        waitGone("CONTABILIDAD")
        assertTrue(cursosDeCarla().none { it.second == "CONTABILIDAD" })
    }

    @Test
    fun asignarAsesorModificarYEliminar() {
        login("admin", "admin123")
        click("Asignar asesores")
        // An existing adviser from the seed; seeing it means the list has loaded.
        waitText("Luis")
        boton("Crear Asignacion Asesor")
        elegir("Profesor", "Carla Flores Choque")
        elegir("Curso", "TERCERO A")
        click("Registrar")
        waitText("Asignación registrada correctamente")
        waitGone("Cargando...")
        waitText("Carla")
        screenshot("asignacion_asesor_lista")
        assertEquals("3", asesorDeCarla())

        // The filter leaves Carla's row first, so the Modificar and Eliminar icons pressed next
        // are hers.
        type("Buscar", "carla")
        boton("Modificar")
        waitText("TERCERO A")
        elegir("Curso", "SEGUNDO A")
        click("Modificar")
        waitText("Asignación modificada correctamente")
        assertEquals("2", asesorDeCarla())

        // The list is still filtered by "carla", so this icon deletes her assignment.
        boton("Eliminar")
        click("Eliminar")
        waitText("Asignación eliminada correctamente")
        waitGone("Carla")
        assertEquals("0", asesorDeCarla())
    }

    @Test
    fun lasBusquedasFiltran() {
        login("admin", "admin123")
        click("Asignar materias")
        waitText("LENGUAJE")
        // The search matches teacher names too: only Carla's row stays, so MATEMÁTICAS goes and
        // SISTEMAS INFORMÁTICOS shows once.
        type(buscarMaterias, "carla")
        waitGone("MATEMÁTICAS")
        assertEquals(1, count("SISTEMAS INFORMÁTICOS"))
        // performTextInput appends, so the box is emptied before the next query.
        field(buscarMaterias).performTextClearance()
        // Searching by course keeps the LENGUAJE row, whose courses include CUARTO B.
        type(buscarMaterias, "cuarto")
        waitGone("MATEMÁTICAS")
        assertEquals(1, count("LENGUAJE"))
        // Limpiar empties the query and brings back the full list.
        boton("Limpiar")
        waitText("MATEMÁTICAS")
        type(buscarMaterias, "xyz")
        waitText("No se encontraron asignaciones")

        // Volver returns to the administration panel so the advisers screen can be opened.
        boton("Volver")
        click("Asignar asesores")
        waitText("Luis")
        type("Buscar", "carla")
        // No adviser in the seed matches "carla", so the empty-list message shows.
        waitText("No se encontraron asignaciones")
        boton("Limpiar")
        waitText("Luis")
    }

    @Test
    fun unaEleccionFaltanteSeMarcaYNoSeEnvia() {
        login("admin", "admin123")
        click("Asignar materias")
        waitText("LENGUAJE")
        boton("Crear Asignacion")
        click("Registrar")
        // With nothing chosen, Profesor and Materia each show the required-field message, and
        // Cursos shows its own message.
        waitText("Debe seleccionar al menos un curso")
        assertEquals(2, count("Este campo es obligatorio"))
        elegir("Profesor", "Carla Flores Choque")
        elegir("Materia", "CONTABILIDAD")
        click("Registrar")
        // Filling both dropdowns clears their messages, while the course message stays because no
        // course is chosen yet.
        assertEquals(0, count("Este campo es obligatorio"))
        assertEquals(1, count("Debe seleccionar al menos un curso"))
        click("Cancelar")
        type(buscarMaterias, "lenguaje")
        boton("Editar")
        // Deselecting CUARTO B leaves this edit without any course, so Modificar is refused with
        // the course message.
        elegir("Cursos", "CUARTO B")
        click("Modificar")
        waitText("Debe seleccionar al menos un curso")
        click("Cancelar")
        // The refused create never reached the server: Carla still has no CONTABILIDAD course.
        assertTrue(cursosDeCarla().none { it.second == "CONTABILIDAD" })

        boton("Volver")
        click("Asignar asesores")
        waitText("Luis")
        boton("Crear Asignacion Asesor")
        click("Registrar")
        // Both adviser dropdowns, Profesor and Curso, are flagged when left empty.
        app.waitUntil(30_000) { count("Este campo es obligatorio") == 2 }
    }

    @Test
    fun unRechazoDelServidorSeMuestraComoError() {
        login("admin", "admin123")
        click("Asignar asesores")
        waitText("Luis")
        boton("Crear Asignacion Asesor")
        elegir("Profesor", "Carla Flores Choque")
        // The server refuses this pair, and the test checks how the screen reports that.
        elegir("Curso", "PRIMERO A") // already advised by Luis
        click("Registrar")
        // The server's refusal is shown with the same message the screen uses for a connection
        // failure.
        waitText("No se pudo conectar con el servidor")
        // The rejected assignment is added neither to the list nor on the server.
        assertEquals(0, count("Carla"))
        assertEquals("0", asesorDeCarla())
    }
}
