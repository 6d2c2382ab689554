/*
 * Tests the kardex of observations and the pedagogic form, including their PDF exports, for the
 * administrator and the teacher. Observations and gestiones are created through RetrofitClient.api
 * before the UI is opened, so the screens show known data. exportarPdf plays the system file
 * picker with Robolectric shadows: it catches the create-document intent, registers a temp file as
 * its output and hands back its URI, and the tests then search the saved PDF's text.
 */
package com.garnotra.kardexdigital

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.garnotra.kardexdigital.model.GestionCrearRequest
import com.garnotra.kardexdigital.model.RegistroObservacionRequest
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.LocalDate

/**
 * True when no node contains the text anywhere in it, so it also rules out longer texts that
 * include it.
 */
internal fun AppTest.falta(texto: String) = app.onAllNodesWithText(texto, substring = true).fetchSemanticsNodes().isEmpty()

/** Clicks the PDF button [boton], hands a new file to the create-document intent; returns its text. */
internal fun AppTest.exportarPdf(boton: String): String {
    app.onNode(hasScrollAction()).performScrollToNode(hasText(boton))
    click(boton)
    // Robolectric records the create-document request instead of opening a picker, so it is read
    // from the shadow here.
    val intent = shadowOf(app.activity).nextStartedActivityForResult.intent
    assertEquals(Intent.ACTION_CREATE_DOCUMENT, intent.action)
    val file = File.createTempFile("kardex", ".pdf")
    // Robolectric's own file streams fail on close under Java 17 (java.io not opened to it).
    shadowOf(app.activity.contentResolver).registerOutputStream(Uri.fromFile(file), file.outputStream())
    // Returning RESULT_OK with the file URI makes the screen write the PDF to the stream
    // registered above.
    shadowOf(app.activity).receiveResult(intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    app.waitForIdle()
    // The file is read back as text and must start with the PDF header; callers then search that
    // text for expected strings.
    return file.readText().also { assertTrue(it.startsWith("%PDF")) }
}

class KardexTest : AppTest() {
    /**
     * Records an observation for the given student through the API, with the other fields fixed;
     * the response carries the new id_observacion.
     */
    private fun observar(idEstudiante: Int, texto: String) = runBlocking {
        RetrofitClient.api.registroObservacion(RegistroObservacionRequest(2, idEstudiante, 1, texto, "No notificado", 1))
    }

    @Test
    fun kardexFiltraEliminaYExporta() {
        observar(1, "Llega tarde a clases")
        observar(1, "No trae el material")
        val hoy = LocalDate.now()
        // Both years are created so the Año dropdown can offer 2020 and the current year.
        runBlocking { RetrofitClient.api.crearGestion(GestionCrearRequest(2020)); RetrofitClient.api.crearGestion(GestionCrearRequest(hoy.year)) }
        login("admin", "admin123")
        click("Estudiantes")
        click("PRIMERO A")
        waitText("Mateo")
        app.onNodeWithTag("kardex_1").performClick()
        waitText("Llega tarde a clases")
        val meses = listOf("Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre")
        // monthValue % 12 picks next month: in March (3) index 3 is Abril, and in December (12)
        // index 0 is Enero; the observations just recorded fall outside it.
        elegir("Mes", meses[hoy.monthValue % 12])
        assertTrue(falta("Llega tarde a clases"))
        // monthValue - 1 is the current month's index, e.g. 2, Marzo, in March, which brings the
        // observations back.
        elegir("Mes", meses[hoy.monthValue - 1])
        waitText("Llega tarde a clases")
        // No observation is dated 2020, so filtering by that year hides them.
        elegir("Año", "2020")
        assertTrue(falta("No trae el material"))
        elegir("Año", hoy.year.toString())
        waitText("No trae el material")
        screenshot("kardex")

        // The first Eliminar button on the list removes "Llega tarde a clases", as the server
        // check below shows.
        click("Eliminar")
        waitText("Seguro que deseas eliminar")
        // The confirmation's button is drawn last, so the last Eliminar node is pressed.
        app.onAllNodesWithText("Eliminar").onLast().performClick()
        waitText("Observación eliminada correctamente")
        assertEquals(listOf("No trae el material"), runBlocking { RetrofitClient.api.obsEstudiante(1) }.map { it.descripcion_observacion })
        assertTrue(falta("Llega tarde a clases"))

        val pdf = exportarPdf("Descargar PDF")
        assertTrue(pdf.contains("ESTUDIANTE: Mateo Condori Apaza") && pdf.contains("No trae el material"))
        // The deleted observation must not appear in the exported PDF.
        assertTrue(!pdf.contains("Llega tarde"))
    }

    @Test
    fun fichaPorSeccionesYPdf() {
        login("profe", "profe123")
        click("PRIMERO A")
        click("Ficha pedagógica")
        // Students are listed surname first in this dialog.
        elegir("Nombre del estudiante", "Apaza Huanca Valeria")
        click("Aceptar")
        waitText("DATOS FAMILIARES Y DE SALUD")
        // The screen prefixes answers with "R. : ", while the PDF uses "R: ".
        waitText("R. : Con su madre y sus abuelos")
        screenshot("ficha")
        // Scrolling to a later answer brings the APRENDIZAJE section into view before it is
        // awaited.
        app.onNode(hasScrollAction()).performScrollToNode(hasText("R. : Viendo"))
        waitText("APRENDIZAJE")
        val pdf = exportarPdf("Descargar ficha")
        for (t in listOf("DATOS FAMILIARES Y DE SALUD", "¿Con quién vive el estudiante?", "R: Con su madre y sus abuelos", "APRENDIZAJE", "R: Cálculo,Atención"))
            assertTrue(t, pdf.contains(t))
    }

    @Test
    fun profesorVeElKardexSinEliminar() {
        observar(1, "Llega tarde a clases")
        login("profe", "profe123")
        click("PRIMERO A")
        click("Ver observaciones")
        elegir("Nombre del estudiante", "Condori Apaza Mateo")
        click("Aceptar")
        waitText("Llega tarde a clases")
        // The teacher's kardex shows the observation but offers no delete button.
        assertTrue(falta("Eliminar"))
    }

    @Test
    fun eliminarLoQueYaNoExisteAvisaYLoConserva() {
        val id = observar(1, "Llega tarde a clases").id_observacion
        login("admin", "admin123")
        click("Estudiantes")
        click("PRIMERO A")
        waitText("Mateo")
        app.onNodeWithTag("kardex_1").performClick()
        waitText("Llega tarde a clases")
        // The observation is deleted on the server while the screen still shows it, so the
        // screen's delete finds nothing.
        runBlocking { RetrofitClient.api.eliminarObservacion(id) }
        click("Eliminar")
        app.onAllNodesWithText("Eliminar").onLast().performClick()
        // The failed delete reports the general server error and keeps the row on screen.
        waitText("No se pudo conectar con el servidor")
        waitText("Llega tarde a clases")
    }
}
