/*
 * Supplies a title, a white icon with a contentDescription for screen readers, and three text-only
 * labels as top-level composable lambdas. Each lambda is created once and reused. The labels take
 * RowScope receivers, so they can only be invoked where a row scope is provided. They resolve
 * their text through stringResource when composed.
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

@JvmField
internal val listaRiesgoTitleLambda: @Composable () -> Unit = {
    Text("Lista Estudiantes Riesgo")
}

@JvmField
internal val listaRiesgoBackIconLambda: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.baseline_keyboard_backspace_24),
        contentDescription = "Atr\u00e1s",
        tint = Color.White,
    )
}

@JvmField
internal val descargarCitacionButtonLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.descargar_citacion))
}

@JvmField
internal val notificacionPapaButtonLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.notificacion_papa))
}

@JvmField
internal val notificacionMamaButtonLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.notificacion_mama))
}
