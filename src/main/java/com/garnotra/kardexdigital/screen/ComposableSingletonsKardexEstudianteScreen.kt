/*
 * Provides fixed content pieces as top-level composable lambdas: a title text, a tinted icon, an
 * icon-plus-label row, a label row and a dialog text. Each lambda is created once, so passing it
 * as a slot argument hands over the same instance on every recomposition. @JvmField exposes each
 * one to Java as a plain static field.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.garnotra.kardexdigital.R

/**
 * Unlike the resource-backed labels below, this text is a literal and does not follow the device
 * locale.
 */
@JvmField
internal val listaObservacionesLambda: @Composable () -> Unit = {
    Text("Lista Observaciones")
}

/**
 * The tint is fixed, so the icon stays white whatever content color surrounds it.
 */
@JvmField
internal val kardexBackIconLambda: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.baseline_keyboard_backspace_24),
        contentDescription = "Atras",
        tint = Color.White,
    )
}

/**
 * This must run inside a RowScope, so the 18dp icon and label sit side by side, with the 4dp
 * Spacer keeping them apart.
 */
@JvmField
internal val eliminarButtonLambda: @Composable RowScope.() -> Unit = {
    Icon(
        painter = painterResource(R.drawable.baseline_delete_24),
        contentDescription = "Eliminar",
        modifier = Modifier.size(18.dp),
    )
    Spacer(Modifier.width(4.dp))
    Text(stringResource(R.string.eliminar))
}

@JvmField
internal val descargarPdfButtonLambda: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.descargar_pdf))
}

@JvmField
internal val confirmarEliminarDialogLambda: @Composable ColumnScope.() -> Unit = {
    Text("\u00bfSeguro que deseas eliminar la observacion")
}
