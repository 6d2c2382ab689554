/*
 * Renders one director as a white, elevated card with the full name centered above a row of three
 * icon buttons. DirectorCardItem supplies the Card, and DirectorCardContent builds the body inside
 * the ColumnScope that the Card provides. Each button click passes the displayed DirectorResponse
 * to a callback from the caller. Editing, showing the password-reset modal and resetting attempts
 * therefore all happen outside this file.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.FIconButton
import com.garnotra.kardexdigital.model.DirectorResponse

/**
 * Tarjeta de un director: su cuerpo es DirectorCardContent.
 */
@Composable
fun DirectorCardItem(
    director: DirectorResponse,
    onEditDirectorIntent: (DirectorResponse) -> Unit,
    onEliminarDirectorIntent: (DirectorResponse) -> Unit,
    onMostrarModalReset: (DirectorResponse) -> Unit,
    onResetIntentos: (DirectorResponse) -> Unit
) {
    // The card fills the available width and frames the body with a white container and 6dp shadow
    // elevation.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
    ) {
        // Card's content lambda runs with a ColumnScope receiver, which is what allows this
        // ColumnScope extension function to be called here.
        DirectorCardContent(director, onEditDirectorIntent, onMostrarModalReset, onResetIntentos)
    }
}

/**
 * Shows one director and hands it to the callbacks of the card's buttons, so the card itself
 * changes no data.
 */
@Composable
fun ColumnScope.DirectorCardContent(
    director: DirectorResponse,
    onEditDirectorIntent: (DirectorResponse) -> Unit,
    onMostrarModalReset: (DirectorResponse) -> Unit,
    onResetIntentos: (DirectorResponse) -> Unit
) {
        // The inner column pads 16dp on every side and centers its children horizontally, so both
        // the name and the button row sit in the middle of the card.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally

        ) {
            // The first name and both surnames are joined with single spaces, so "Ana", "Ruiz" and
            // "Soto" give "Ana Ruiz Soto". Full width plus TextAlign.Center keeps a wrapped name
            // centered.
            Text(
                text =  "${director.nombre_usuario} ${director.ap_paterno_usuario} ${director.ap_materno_usuario}",
                modifier = Modifier.fillMaxWidth(),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // A fixed 12dp gap separates the name from the buttons.
            Spacer(Modifier.height(12.dp))
            // The buttons are spaced 12dp apart and centered vertically. The row wraps its content
            // and is centered by the parent column.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each onClick lambda captures the director of the current composition, so a click
                // reports this card's own item. Accessibility services announce the
                // contentDescription text.
                FIconButton(
                    onClick = { onEditDirectorIntent(director) },
                    iconRes = R.drawable.baseline_edit_note_24,
                    contentDescription = "Modificar",
                    containerColor = Color.Yellow,
                    contentColor = Color.Black
                )
                // This button calls onMostrarModalReset rather than a reset callback, so any
                // confirmation step for the password reset is up to the caller.
                FIconButton(
                    onClick = { onMostrarModalReset(director) },
                    iconRes = R.drawable.baseline_lock_reset_24,
                    contentDescription = "Resetear Password",
                    containerColor = Color.Magenta,
                    contentColor = Color.White
                )
                // Unlike the password button, this one calls onResetIntentos directly, with no
                // modal callback in between.
                FIconButton(
                    onClick = { onResetIntentos(director) },
                    iconRes = R.drawable.baseline_lock_open_24,
                    contentDescription = "Resetear Numero Intentos",
                    containerColor = Color.DarkGray,
                    contentColor = Color.White
                )
            }

        }
}
