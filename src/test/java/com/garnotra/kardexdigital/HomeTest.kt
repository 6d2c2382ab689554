/*
 * Checks what each role sees after logging in and where its home screen leads: a teacher's course
 * cards, a parent's one-time pedagogic form, the administrator's panel with each option and
 * logout, and the secretary's way into the panel. Screens are told apart by texts only they show,
 * and the parent form's answers are read back from the server through RetrofitClient.api.
 */
package com.garnotra.kardexdigital

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeTest : AppTest() {
    @Test
    fun profesorVeSusCursosYEntraAlHabilitado() {
        login("profe", "profe123")
        waitText("Bienvenido(a)")
        waitText("PRIMERO A")
        screenshot("home_profesor")
        app.onNodeWithText("Luis Mamani Quispe").assertExists()
        app.onNodeWithText("PROFESOR-AREA:HUMANIDADES").assertExists()
        app.onNodeWithText("SEGUNDO A").assertExists()
        app.onNodeWithText("Administración").assertDoesNotExist()
        // CUARTO B is listed but disabled, so opening it only shows a notice that Aceptar closes.
        click("CUARTO B")
        waitText("Este curso no está habilitado")
        click("Aceptar")
        click("PRIMERO A")
        // An enabled course opens its menu, titled with the course name.
        waitText("Curso PRIMERO A")
    }

    @Test
    fun padreLlenaLaFichaUnaSolaVez() {
        login("padre", "padre123")
        click("Mateo Condori Apaza")
        waitText("¿Con quién vive el estudiante?")
        screenshot("ficha_padre")
        type("¿Con quién vive el estudiante?", "Con sus padres")
        // Nodes are picked by role within the dialog because the options carry no tags for this
        // form.
        app.onAllNodes(isSelectable() and hasAnyAncestor(isDialog()))[0].performScrollTo().performClick()   // SÍ de la primera SI_NO
        app.onAllNodes(isToggleable() and hasAnyAncestor(isDialog()))[0].performScrollTo().performClick()   // Lectura
        click("Guardar ficha")
        // Saving the form goes on to the student's menu.
        waitText("Curso Mateo Condori Apaza")
        val ficha = runBlocking { RetrofitClient.api.obtenerFichaEstudiante(1) }.flatMap { it.preguntas }
            .associate { it.id_pregunta to it.respuesta }
        assertEquals("Con sus padres", ficha[1])
        // Choosing the first option of the yes/no question stores "SÍ".
        assertEquals("SÍ", ficha[2])
        assertEquals("Lectura", ficha[4])
        // La segunda vez entra directo al menú del estudiante
        app.runOnUiThread { app.activity.onBackPressedDispatcher.onBackPressed() }
        // With the form already answered, opening the child goes straight to its menu and the form
        // is no longer shown.
        click("Mateo Condori Apaza")
        waitText("Curso Mateo Condori Apaza")
        app.onNodeWithText("Guardar ficha").assertDoesNotExist()
    }

    @Test
    fun administradorAbreCadaOpcion() {
        login("admin", "admin123")
        waitText("BIENVENIDO(A)")
        // The administrator sees all eleven cards, Estudiantes and Cerrar sesión included.
        assertEquals(11, opciones().size)
        // Maps each card to a text its screen shows; Estudiantes opens the course grid, whose
        // title is Cursos.
        mapOf(
            "Gestiones" to "Gestiones", "Trimestres" to "Trimestres", "Cursos" to "Cursos",
            "Materias" to "Materias", "Asignar materias" to "Asignar Profesor",
            "Asignar asesores" to "Asignar asesores", "Directores" to "Directores",
            "Secretarios" to "Secretarios", "Profesores" to "Profesores", "Estudiantes" to "Cursos"
        ).forEach { (opcion, titulo) ->
            click(opcion)
            // Waiting for Cerrar sesión to disappear proves the panel was left, since texts such
            // as Cursos are on the panel too.
            app.waitUntil(10_000) { texto("Cerrar sesión") == 0 && texto(titulo) > 0 }
            // Back returns to the panel, and waitText confirms it before the next card is opened.
            app.runOnUiThread { app.activity.onBackPressedDispatcher.onBackPressed() }
            waitText("Cerrar sesión")
        }
        click("Cerrar sesión")
        // Logging out from the panel finishes the activity.
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun secretarioLlegaALaGestionDesdeSuInicio() {
        login("secre", "secre123")
        waitText("SECRETARIO")
        click("Administración")
        waitText("Cerrar sesión")
        screenshot("admin_home_secretario")
        // The secretary's panel lacks Trimestres and Estudiantes.
        assertEquals(listOf("Gestiones", "Cursos", "Materias", "Asignar materias", "Asignar asesores",
            "Directores", "Secretarios", "Profesores", "Cerrar sesión"), opciones())
    }

    /**
     * Counts only nodes whose text is exactly t.
     */
    private fun texto(t: String) = app.onAllNodesWithText(t).fetchSemanticsNodes().size

    /** Los títulos de las tarjetas de opción del panel (desplazándolo hasta cada una), en su orden. */
    private fun opciones(): List<String> =
        listOf("Gestiones", "Trimestres", "Cursos", "Materias", "Asignar materias", "Asignar asesores",
            "Directores", "Secretarios", "Profesores", "Estudiantes", "Cerrar sesión").filter {
            // A card the scrollable panel cannot reach makes performScrollToNode throw, and
            // runCatching turns that into leaving the card out.
            runCatching { app.onNode(hasScrollAction()).performScrollToNode(hasText(it)) }.isSuccess
        }
}
