/*
 * Holds shared, once-created composable content for a row: a label styled from the current
 * MaterialTheme, then overridden to white and bold.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.garnotra.kardexdigital.R

/**
 * The label is read through stringResource at composition time, so it follows the device locale.
 */
@JvmField
internal val inicioButtonLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = stringResource(R.string.inicio_btn_ingresar),
        color = Color.White,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium,
    )
}
