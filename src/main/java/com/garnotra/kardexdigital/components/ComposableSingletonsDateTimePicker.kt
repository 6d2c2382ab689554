package com.garnotra.kardexdigital.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.garnotra.kardexdigital.R

// ── Contenidos compartidos de los diálogos de fecha y hora ───────────────────

/**
 * Lambdas sin estado reutilizadas como contenido de los botones y del título
 * de los diálogos del selector de fecha y hora.
 */
object ComposableSingletonsDateTimePicker {

    // ── Diálogo de fecha ─────────────────────────────────────────────────────

    internal val textoAceptarFecha: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.aceptar))
    }

    /**
     * The label is resolved from resources on each composition, so it follows the current locale.
     */
    internal val textoCancelarFecha: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancelar))
    }

    // ── Diálogo de hora ──────────────────────────────────────────────────────

    internal val textoAceptarHora: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.aceptar))
    }

    /**
     * Same text as the date dialog's cancel label, but kept separate so each dialog can change
     * independently.
     */
    internal val textoCancelarHora: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancelar))
    }

    /**
     * No RowScope receiver, so this fits a plain title slot. The text is a fixed literal rather
     * than a resource, so it stays the same whatever the app locale.
     */
    internal val tituloHora: @Composable () -> Unit = {
        Text("Seleccione la hora")
    }
}
