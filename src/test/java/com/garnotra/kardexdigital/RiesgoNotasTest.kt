/*
 * Tests the trimester screens where a teacher records risk flags and final grades per student, the
 * parent summons sent by a course's adviser, and what a parent sees of the saved results. UI tests
 * type into nodes tagged by field and student id inside a scrolling list, save, read the rows back
 * from the API, then reopen the screen to check the form is refilled. Other tests seed rows
 * through the API with riesgo or registrarNota before logging in, so the screens load that data on
 * open. citar fills the summons form for one course, and padreDeValeria takes a parent's login
 * through to one option of the child's menu.
 */
package com.garnotra.kardexdigital

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.garnotra.kardexdigital.model.EstudianteNotaRequest
import com.garnotra.kardexdigital.model.EstudianteRiesgoRequest
import com.garnotra.kardexdigital.model.RegistroEstudianteNotaRequest
import com.garnotra.kardexdigital.model.RegistroEstudianteRiesgoRequest
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RiesgoNotasTest : AppTest() {
    /**
     * A getter, so RetrofitClient.api is read on each use rather than kept from construction.
     */
    private val api get() = RetrofitClient.api

    /** The node with [tag], scrolled into view in the list of students. */
    private fun enLista(tag: String) = app.onNodeWithTag("lista_estudiantes").performScrollToNode(hasTestTag(tag)).let { app.onNodeWithTag(tag) }

    /**
     * Waits for idle after the back press so the next click finds the previous screen.
     */
    private fun atras() { app.onNode(hasContentDescription("Atrás")).performClick(); app.waitForIdle() }

    @Test
    fun profesorRegistraRiesgoYLoVeAlVolver() {
        login("profe", "profe123")
        click("PRIMERO A")
        val opcion = "Llenado Notas Estudiantes Riesgo PRIMER TRIMESTRE"
        click(opcion)
        waitText("Condori Apaza Mateo")
        // Tags end in the student's id: the suffixes 1 and 3 match the id_estudiante keys checked
        // below.
        enLista("no_asiste_regularmente_1").performClick()
        enLista("notas_bajas_1").performClick()
        enLista("nota_1").performTextInput("35")
        enLista("incumple_tareas_3").performClick()
        enLista("nota_3").performTextInput("48")
        screenshot("registro_riesgo")
        enLista("btn_registrar").performClick()
        waitText("Registrado correctamente")
        // Rows are keyed by id_estudiante so each student's saved flags can be checked on their
        // own.
        val guardado = runBlocking { api.riesgoEstudianteExistentes(1, 2, 1, 1, 1) }.associateBy { it.id_estudiante }
        // Each switch is stored as 1 or 0: student 1 had "no asiste" and "notas bajas" turned on
        // with 35, giving [1, 0, 1, 35]; student 3 had only "incumple tareas" with 48.
        assertEquals(listOf(1, 0, 1, 35), guardado.getValue(1).let { listOf(it.no_asiste_regularmente, it.incumple_tareas, it.notas_bajas, it.nota_preliminar) })
        assertEquals(listOf(0, 1, 0, 48), guardado.getValue(3).let { listOf(it.no_asiste_regularmente, it.incumple_tareas, it.notas_bajas, it.nota_preliminar) })

        // Leaving and reopening the screen makes the form load from the server, so the switches
        // and grades must show the saved values.
        atras()
        click(opcion)
        waitText("Condori Apaza Mateo")
        enLista("no_asiste_regularmente_1").assertIsOn()
        enLista("incumple_tareas_1").assertIsOff()
        enLista("nota_1").assertTextContains("35")
        enLista("incumple_tareas_3").assertIsOn()
        enLista("nota_3").assertTextContains("48")
    }

    @Test
    fun profesorRegistraNotasFinalesYLasVeAlVolver() {
        login("profe", "profe123")
        click("PRIMERO A")
        val opcion = "Llenado Notas PRIMER TRIMESTRE"
        click(opcion)
        waitText("Condori Apaza Mateo")
        enLista("nota_1").performTextInput("72")
        enLista("nota_2").performTextInput("45")
        screenshot("registro_notas")
        enLista("btn_registrar").performClick()
        waitText("Registrado correctamente")
        // Student 3's grade was left blank and is stored as null, not as zero.
        assertEquals(mapOf(1 to 72, 2 to 45, 3 to null),
            runBlocking { api.notaEstudianteExistentes(1, 2, 1, 1, 1) }.associate { it.id_estudiante to it.nota_final })

        atras()
        click(opcion)
        waitText("Condori Apaza Mateo")
        enLista("nota_1").assertTextContains("72")
        enLista("nota_2").assertTextContains("45")
    }

    /**
     * Registers, through the API, one risk row per student id with fixed values (first flag on,
     * the other two off, preliminary grade 40) under the given profesor and materia.
     */
    private fun riesgo(profesor: Int, materia: Int, vararg estudiantes: Int) = runBlocking {
        api.registrarRiesgo(RegistroEstudianteRiesgoRequest(profesor, 1, materia,
            estudiantes.map { EstudianteRiesgoRequest(it, true, false, false, 40) }, 1))
    }

    /** From [curso]'s menu, fills the citación form (two subjects, the 15th, the picker's time) and saves it. */
    private fun citar(curso: String) {
        click(curso)
        click("Citación a padres de familia")
        type("Número de materias en riesgo", "2")
        click("Fecha de la citación")
        waitText("15")
        // Takes the first clickable node containing "15", since the same text can appear in nodes
        // that are not day buttons.
        app.onAllNodesWithText("15", substring = true).filter(hasClickAction())[0].performClick()
        click("Aceptar")
        click("Hora de la citación")
        // The time is accepted as the picker first shows it.
        click("Aceptar")
        // Waits for text holding "/", that is, for the chosen date to be shown on the form.
        waitText("/")
        click("Guardar")
    }

    @Test
    fun asesorCitaPorWhatsAppYExportaCitaciones() {
        // Students 1 and 3 are at risk in both subjects and student 2 only in the first; with the
        // form asking for two subjects, student 2 (Valeria, as the parent tests show) must be left
        // out of the list and the PDF.
        riesgo(2, 1, 1, 2, 3)
        riesgo(3, 4, 1, 3)
        login("profe", "profe123")
        citar("PRIMERO A")
        waitText("Ticona Ramos Diego")
        assertTrue(falta("Valeria"))
        screenshot("lista_riesgo")
        click("Notificar al papá")
        // Robolectric's shadow keeps the intent the app started, which must be a wa.me link with
        // the message in its text parameter.
        val whatsapp = shadowOf(app.activity).nextStartedActivity
        assertTrue(whatsapp.dataString!!.startsWith("https://wa.me/59171234501?text="))
        waitText("Registrado correctamente")
        // Notifying leaves exactly one observation for student 1, naming the student and course
        // and marked as sent by WhatsApp.
        val obs = runBlocking { api.obsEstudiante(1) }.single()
        assertTrue(obs.descripcion_observacion!!.contains("Condori Apaza Mateo del curso PRIMERO A"))
        assertEquals("Notificado por WhatsApp", obs.estado_notificacion)
        val pdf = exportarPdf("Descargar citación")
        // The PDF text must hold the title, both listed students in upper case, the subjects
        // joined by commas and the chosen day of the month.
        for (t in listOf("CITACIÓN", "MATEO", "DIEGO", "MATEMÁTICAS,", "15/")) assertTrue(t, pdf.contains(t))
        assertTrue(!pdf.contains("VALERIA"))
    }

    /** Valeria's parent (Valeria has a saved ficha, so her card opens the menu) picks [opcion]. */
    private fun padreDeValeria(opcion: String) {
        // The parent logs in with the CI as both user and password.
        login("5123456", "5123456")
        click("Valeria Apaza Huanca")
        waitText(opcion)
        // The options show at once; the child and the trimestre they need arrive with the loading.
        waitGone("Cargando...")
        click(opcion)
        waitText("Valeria")
    }

    @Test
    fun padreVeMateriasEnRiesgo() {
        // Seeds one risk row for student 2 with the first and third flags on and 38; each flag is
        // expected to show as Sí or No below.
        runBlocking { api.registrarRiesgo(RegistroEstudianteRiesgoRequest(2, 1, 1, listOf(EstudianteRiesgoRequest(2, true, false, true, 38)), 1)) }
        padreDeValeria("Materias en riesgo")
        waitText("MATEMÁTICAS")
        screenshot("materias_riesgo")
        for (t in listOf("No asiste regularmente: Sí", "Incumple con sus tareas: No", "Notas bajas: Sí", "Nota preliminar: 38")) waitText(t)
    }

    @Test
    fun padreVeNotasFinales() {
        runBlocking {
            // Two grades for the same student under two teacher and subject pairs, so the parent
            // must see both subjects.
            api.registrarNota(RegistroEstudianteNotaRequest(2, 1, 1, listOf(EstudianteNotaRequest(2, 45)), 1))
            api.registrarNota(RegistroEstudianteNotaRequest(3, 1, 4, listOf(EstudianteNotaRequest(2, 80)), 1))
        }
        padreDeValeria("Notas finales")
        waitText("SISTEMAS INFORMÁTICOS")
        screenshot("notas_finales")
        waitText("MATEMÁTICAS")
        waitText("Nota final: 45")
        waitText("Nota final: 80")
    }

    @Test
    fun notaPreliminarSoloAceptaDigitos() {
        login("profe", "profe123")
        click("PRIMERO A")
        click("Llenado Notas Estudiantes Riesgo PRIMER TRIMESTRE")
        waitText("Condori Apaza Mateo")
        // Inputs containing a letter or a minus sign must leave nothing behind: the value saved
        // after the three inputs is exactly 45.
        enLista("nota_1").performTextInput("4a")
        enLista("nota_1").performTextInput("-5")
        enLista("nota_1").performTextInput("45")
        enLista("btn_registrar").performClick()
        waitText("Registrado correctamente")
        // Students whose grade was not typed are stored with null.
        assertEquals(mapOf(1 to 45, 2 to null, 3 to null),
            runBlocking { api.riesgoEstudianteExistentes(1, 2, 1, 1, 1) }.associate { it.id_estudiante to it.nota_preliminar })
    }

    @Test
    fun citacionSoloDelAsesorYConNumeroValido() {
        riesgo(2, 1, 1, 3)
        riesgo(3, 4, 1, 3)
        login("profe", "profe123")
        citar("SEGUNDO A")
        // The same teacher is not the adviser of this course, so the list is hidden and no notify
        // button is shown.
        waitText("Solo el asesor del curso puede ver la lista")
        screenshot("no_asesor")
        assertTrue(falta("Notificar"))
        // Two back presses lead from the summons screen to the course menu, so the second citar
        // can start from PRIMERO A.
        atras()
        app.onNode(hasContentDescription("Back Icon")).performClick()
        citar("PRIMERO A")
        waitText("Ticona Ramos Diego")
        // The second card's mother has a phone number the app rejects, so no intent is started and
        // no observation is saved for student 3.
        app.onAllNodesWithText("Notificar a la mamá")[1].performClick()
        waitText("Número de teléfono inválido")
        assertEquals(null, shadowOf(app.activity).nextStartedActivity)
        assertEquals(0, runBlocking { api.obsEstudiante(3) }.size)
    }
}
