package com.garnotra.kardexdigital

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.backend.BackendServer
import java.io.File

/**
 * Runs the app from MainActivity against the backend stand-in (320 dp wide: wider, a text field in a
 * dialog never lets Compose get idle under Robolectric): the stand-in starts once per JVM on
 * a free port, RetrofitClient is pointed at it, and its seed is reloaded before each test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppTest {
    val app = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            System.setProperty("kardex.baseUrl", "http://localhost:${BackendServer.start()}/")
            BackendServer.reset()
        }
    }).around(app)

    /** Waits until a node shows [text], scrolling the scrollable containers to it meanwhile. */
    fun waitText(text: String, timeout: Long = 30_000) = app.waitUntil(timeout) {
        app.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() || scrollTo(text)
    }

    private fun scrollTo(text: String) = app.onAllNodes(hasScrollAction()).fetchSemanticsNodes().indices.any {
        runCatching { app.onAllNodes(hasScrollAction())[it].performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    fun click(text: String) {
        waitText(text)
        app.onAllNodesWithText(text)[0].performClick()
        app.waitForIdle()
    }

    /** Waits until no node shows exactly [text]. */
    fun waitGone(text: String) = app.waitUntil(30_000) { app.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /** Opens a Dropdown by its label and picks the option shown as [opcion] (the last node: the menu is on top). */
    fun elegir(label: String, opcion: String) {
        app.onAllNodesWithText(label)[0].performClick()
        waitText(opcion)
        app.onAllNodesWithText(opcion).onLast().performScrollTo().performClick()
        app.waitForIdle()
    }

    fun field(label: String): SemanticsNodeInteraction {
        waitText(label)
        return app.onNode(hasSetTextAction() and hasText(label, substring = true))
    }

    fun type(label: String, text: String) = field(label).performTextInput(text)

    fun login(usuario: String, password: String) {
        // Ingresar stays disabled while Inicio loads the gestión.
        app.waitUntil(30_000) { app.onAllNodes(hasText("Ingresar") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        click("Ingresar")
        type("Cédula de identidad", usuario)
        type("Contraseña", password)
        click("Iniciar sesión")
    }

    /** Saves the topmost window (the screen, or a dialog over it) to target/screenshots/<name>.png; returns it. */
    fun screenshot(name: String): Bitmap {
        app.waitForIdle()
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        val view = views.last() as View
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screenshots").mkdirs()
        File("target/screenshots/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return bitmap
    }
}
