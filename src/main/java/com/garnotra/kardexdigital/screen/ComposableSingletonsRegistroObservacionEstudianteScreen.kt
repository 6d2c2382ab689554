/*
 * Holds ready-made composable lambdas that draw the title, back icon, labels and button texts of a
 * student observation registration screen. Each value is built once, when the object is first
 * used, so callers get the same lambda instance on every recomposition. Lambdas typed as RowScope
 * extensions fit row-scoped content slots such as button content, while the plain ones fit title
 * or label slots.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.garnotra.kardexdigital.R

object ComposableSingletonsRegistroObservacionEstudianteScreen {
    /**
     * The title uses a fixed literal rather than a string resource, so it does not change with the
     * device language.
     */
    val titleText: @Composable () -> Unit   = @Composable { Text("Registro de Observaciones", color = Color.White) }

    /**
     * The white tint recolors the drawable, and contentDescription gives screen readers a spoken
     * label.
     */
    val backIcon: @Composable () -> Unit   = @Composable { Icon(painter = painterResource(R.drawable.baseline_keyboard_backspace_24), contentDescription = "Atrás", tint = Color.White) }

    /**
     * stringResource looks up the text each time the lambda composes, so it follows the current
     * configuration.
     */
    val whatsappButton: @Composable RowScope.() -> Unit =
        @Composable { Text( stringResource(R.string.whatsapp))}

    val guardarButton: @Composable RowScope.() -> Unit =
        @Composable { Text( stringResource(R.string.guardar) ) }

    val smsButton: @Composable RowScope.() -> Unit =
        @Composable { Text( stringResource(R.string.sms) ) }

    val cancelarButton: @Composable RowScope.() -> Unit =
        @Composable { Text( stringResource(R.string.cancelar) ) }

    val fechaLabel: @Composable () -> Unit =
        @Composable { Text( stringResource(R.string.fecha) ) }

    val horaLabel: @Composable () -> Unit =
        @Composable { Text( stringResource(R.string.hora) ) }

    val papaButton: @Composable RowScope.() -> Unit =
        @Composable { Text( stringResource(R.string.papa) ) }

    val mamaButton: @Composable RowScope.() -> Unit =
        @Composable { Text( stringResource(R.string.mama) ) }


    /**
     * Shows the same R.string.fecha text as fechaLabel but is a separate instance, so either one
     * can be changed without touching the other.
     */
    val fechaLabelSms: @Composable () -> Unit =
        @Composable { Text( stringResource(R.string.fecha) ) }

    val horaLabelSms: @Composable () -> Unit =
        @Composable { Text( stringResource(R.string.hora) ) }

    val papaButtonSms: @Composable RowScope.() -> Unit =
        @Composable { Text( stringResource(R.string.papa) ) }

    val mamaButtonSms: @Composable RowScope.() -> Unit =
        @Composable { Text( stringResource(R.string.mama) ) }

    val observacionLabel: @Composable () -> Unit =
        @Composable { Text( stringResource(R.string.observacion) ) }
}
