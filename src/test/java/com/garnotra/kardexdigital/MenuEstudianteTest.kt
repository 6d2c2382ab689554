/*
 * Tests the student menu each role reaches from its home card, and the observation, notification
 * and leave screens it leads to. menuDe logs in, opens a card and waits for the loading dialog to
 * close; pulsar and elegirDia handle the read-only date and name fields, which open their pickers
 * on a press. Data is set up or checked through RetrofitClient.api: flags sets the first
 * trimestre's options, and launched WhatsApp and SMS intents are read from the activity's shadow.
 */
package com.garnotra.kardexdigital

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.garnotra.kardexdigital.model.RegistroPermisoRequest
import com.garnotra.kardexdigital.model.TrimestreModificarRequest
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Jobs 18-21: the student menu, observations and leaves. */
class MenuEstudianteTest : AppTest() {
    /**
     * A getter, so RetrofitClient.api is read on each use.
     */
    private val api get() = RetrofitClient.api

    /** Presses a read-only field long enough for its screen to see the press (opens its picker). */
    private fun pulsar(label: String) {
        waitText(label)
        val nodo = app.onAllNodesWithText(label, substring = true)[0]
        // Press and release are sent as separate gestures with an idle wait between them instead
        // of one click.
        nodo.performTouchInput { down(center) }
        app.waitForIdle()
        nodo.performTouchInput { up() }
        app.waitForIdle()
    }

    /** Picks day [dia] of the month the date picker shows and accepts. */
    private fun elegirDia(dia: Int) {
        // Day buttons are matched by text containing the day between a space and a comma, so " 5,"
        // does not match " 15," or " 25,".
        app.waitUntil(10_000) { app.onAllNodes(hasClickAction() and hasText(" $dia,", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        app.onAllNodes(hasClickAction() and hasText(" $dia,", substring = true))[0].performClick()
        // Aceptar closes the date picker with the chosen day.
        click("Aceptar")
    }

    private fun pulsarYElegir(label: String, opcion: String) {
        pulsar(label)
        click(opcion)
    }

    /**
     * tarjeta is the text of the home card to open: a course for staff, a child's name for a
     * parent.
     */
    private fun menuDe(usuario: String, password: String, tarjeta: String) {
        login(usuario, password)
        click(tarjeta)
        waitText("Ver permisos")
        // A click in a test goes through the loading dialog: wait for the students and the trimestre.
        waitGone("Cargando...")
    }

    /**
     * Matches by substring, while falta below needs the exact text.
     */
    private fun existe(vararg textos: String) = textos.forEach { app.onNodeWithText(it, substring = true).assertExists() }
    /**
     * As a member, this takes precedence over the AppTest.falta extension from KardexTest.kt
     * within this class.
     */
    private fun falta(vararg textos: String) = textos.forEach { app.onNodeWithText(it).assertDoesNotExist() }

    private fun flags(llenado: Int, citacion: Int) = runBlocking {
        // Sets the two values of trimestre 1 named PRIMER TRIMESTRE; with (1, 0) the filling
        // options appear without Citación, and with (0, 0) neither does.
        api.modificarTrimestre(1, TrimestreModificarRequest("PRIMER TRIMESTRE", llenado, citacion))
    }

    @Test
    fun profesorVeSusOpcionesYAbreLosPermisosDeUnEstudiante() {
        menuDe("profe", "profe123", "PRIMERO A")
        waitText("Llenado Notas PRIMER TRIMESTRE")
        screenshot("menu_profesor")
        // With the seed's trimestre values the teacher sees every option, both filling cards and
        // Citación included.
        existe("Registrar observación", "Ver permisos", "Ver observaciones", "Ficha pedagógica",
            "Llenado Notas Estudiantes Riesgo PRIMER TRIMESTRE", "Citación a padres de familia")
        click("Ver permisos")
        // The student name field is read-only, so it has to be pressed to show the list.
        pulsarYElegir("Nombre del estudiante", "Condori Apaza Mateo")
        screenshot("menu_dialogo_estudiante")
        click("Aceptar")
        waitText("Permisos del estudiante")
        waitText("71234501")
        existe("Condori Apaza Mateo")
    }

    @Test
    fun opcionesDeLlenadoSoloConLasBanderasDelTrimestre() {
        flags(1, 0)
        menuDe("tecnico", "tecnico123", "PRIMERO A")
        waitText("Llenado Notas PRIMER TRIMESTRE")
        falta("Citación a padres de familia")
        // The back icon returns home; the trimestre values are changed before the course is opened
        // again so the menu reads the new ones.
        app.onNodeWithContentDescription("Back Icon").performClick()
        flags(0, 0)
        click("PRIMERO A")
        waitText("Ver observaciones")
        // The options depend on the trimestre, which arrives with the loading dialog.
        app.waitUntil(10_000) { app.onAllNodesWithText("Cargando...").fetchSemanticsNodes().isEmpty() }
        falta("Llenado Notas PRIMER TRIMESTRE", "Llenado Notas Estudiantes Riesgo PRIMER TRIMESTRE",
            "Llenado Notas TERCER TRIMESTRE", "Citación a padres de familia")
        existe("Registrar observación", "Ficha pedagógica")
    }

    @Test
    fun cadaOpcionDelDialogoAbreSuPantalla() {
        menuDe("secre", "secre123", "PRIMERO A")
        existe("Registrar permiso", "Estudiantes")
        falta("Citación a padres de familia")
        click("Ver observaciones")
        // Aceptar stays disabled until a student is chosen.
        app.onNodeWithText("Aceptar").assertIsNotEnabled()
        pulsarYElegir("Nombre del estudiante", "Apaza Huanca Valeria")
        click("Aceptar")
        waitText("Año")
        existe("Apaza Huanca Valeria")
        // Goes back to the menu to try the next option.
        app.activity.runOnUiThread { app.activity.onBackPressedDispatcher.onBackPressed() }
        click("Ficha pedagógica")
        pulsarYElegir("Nombre del estudiante", "Apaza Huanca Valeria")
        click("Aceptar")
        waitText("Ficha de Detección")
    }

    @Test
    fun profesorRegistraUnaObservacionYLaNotifica() {
        menuDe("profe", "profe123", "PRIMERO A")
        click("Registrar observación")
        waitText("Apaza Huanca Valeria")
        // Row controls carry the student id in their tags; id 2 is Valeria, whose observations the
        // server check reads.
        app.onNodeWithTag("falta_2_Atraso").performClick()
        app.onNodeWithTag("comentario_2").performTextInput("Llegó tarde")
        app.onNodeWithTag("btn_guardar_2").performClick()
        waitText("Registrado correctamente")
        // The chosen fault and the comment are stored as one description joined by ", ".
        assertEquals("Atraso, Llegó tarde", runBlocking { api.obsEstudiante(2) }.single().descripcion_observacion)

        app.onNodeWithTag("btn_whatsapp_2").performClick()
        pulsar("Fecha")
        elegirDia(15)
        pulsar("Hora")
        // The time picker is accepted as it opens, which leads to 00:00 in the message checked
        // below.
        click("Aceptar")
        screenshot("observacion_whatsapp")
        click("Papá")
        val whatsapp = shadowOf(app.activity).nextStartedActivity
        // Choosing Papá opens a wa.me link to that relative's number with the message as the text
        // parameter.
        assertTrue(whatsapp.dataString!!, whatsapp.dataString!!.startsWith("https://wa.me/59171234502?text="))
        assertTrue(whatsapp.data!!.getQueryParameter("text")!!.contains("a horas 00:00"))
        // The notification state is stored on the server after the link opens, so the test polls
        // until it changes.
        app.waitUntil(10_000) { runBlocking { api.obsEstudiante(2) }.single().estado_notificacion == "Notificado por WhatsApp" }

        app.onNodeWithTag("btn_sms_2").performClick()
        click("Mamá")
        val sms = shadowOf(app.activity).nextStartedActivity
        // Mamá's number goes to an smsto: URI.
        assertEquals("smsto:59172234502", sms.dataString)
        app.waitUntil(10_000) { runBlocking { api.obsEstudiante(2) }.single().estado_notificacion == "Notificado por SMS" }
    }

    @Test
    fun sinNumeroDelFamiliarNoSeNotifica() {
        menuDe("profe", "profe123", "PRIMERO A")
        click("Registrar observación")
        waitText("Diego")
        // Scrolls the lazy list to the item with key 3 so Diego's controls are composed before
        // their tags are used.
        app.onNodeWithTag("lista_estudiantes_observacion").performScrollToKey(3)
        app.onNodeWithTag("comentario_3").performTextInput("Sin tareas")
        app.onNodeWithTag("btn_guardar_3").performClick()
        waitText("Registrado correctamente")
        // Waits for the save message to go so only the error snackbar is on screen when its colour
        // is sampled.
        app.waitUntil(10_000) { app.onAllNodesWithText("Registrado correctamente").fetchSemanticsNodes().isEmpty() }
        app.onNodeWithTag("btn_sms_3").performClick()
        click("Mamá")
        waitText("Número de teléfono inválido")
        // The snackbar behind the message is the screen's error colour, not the green of the save.
        val texto = app.onNodeWithText("Número de teléfono inválido").fetchSemanticsNode().boundsInWindow
        // Reads the pixel at the top-left corner of the message text's bounds.
        assertEquals(0xFFC62828.toInt(), screenshot("observacion_numero_invalido").getPixel(texto.left.toInt(), texto.top.toInt()))
        // With an invalid number no activity is started.
        assertNull(shadowOf(app.activity).nextStartedActivity)
        // The observation's notification state stays empty on the server.
        assertEquals("", runBlocking { api.obsEstudiante(3) }.single().estado_notificacion)
    }

    @Test
    fun secretariaRegistraUnPermisoConFechasDelSelector() {
        menuDe("secre", "secre123", "PRIMERO A")
        click("Registrar permiso")
        waitText("Condori Apaza Mateo")
        // The search leaves only Mateo, so the next Registrar Permiso button is his.
        type("Buscar", "mateo")
        falta("Apaza Huanca Valeria")
        click("Registrar Permiso")
        type("Nombre Familiar", "Jorge Condori")
        type("Area de Permiso", "Salud")
        type("Numero de dias", "2")
        // Both dates come from the picker, days 15 and 16 of the month it opens on.
        pulsar("Fecha Inicio")
        elegirDia(15)
        pulsar("Fecha Final")
        screenshot("permiso_fecha")
        elegirDia(16)
        type("Motivo del Permiso", "Consulta médica")
        screenshot("permiso_formulario")
        click("Registrar")
        waitText("Registrado correctamente")
        val permiso = runBlocking { api.permisoEstudiante(1, 1) }.single()
        assertEquals("Salud", permiso.area_permiso)
        // Dates are stored as one text, start and end in day/month/year form joined by " al ".
        assertTrue(permiso.fecha_permiso, Regex("15/\\d\\d/\\d{4} al 16/\\d\\d/\\d{4}").matches(permiso.fecha_permiso))
    }

    @Test
    fun padreVeLosPermisosDeSuHijo() {
        // The leave is recorded through the API so the parent only has to view it.
        runBlocking {
            api.registrarPermisoEstudiante(RegistroPermisoRequest("Rosa Huanca", "Salud", "2", "15/03/2026",
                "16/03/2026", "Consulta médica", 5, 2, 1))
        }
        // The parent logs in with the same text as user and password and opens the child's card.
        menuDe("5123456", "5123456", "Valeria Apaza Huanca")
        existe("Materias en riesgo", "Notas finales")
        // The parent's menu has no option to register observations.
        falta("Registrar observación")
        click("Ver permisos")
        waitText("Área: Salud")
        screenshot("ver_permisos")
        existe("15/03/2026 al 16/03/2026", "Consulta médica", "Rosa Huanca")
    }
}
