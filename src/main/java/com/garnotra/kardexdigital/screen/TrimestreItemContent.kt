/*
 * Renders one trimestre as a white, raised card with its name above two icon buttons. Nothing
 * changes state here. The edit button passes the trimestre to the view model's
 * seleccionarTrimestre, and the delete button passes it to confirmarEliminar, so the view model
 * decides what happens next.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garnotra.kardexdigital.components.FIconButton
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.TrimestreResponse
import com.garnotra.kardexdigital.viewmodel.TrimestreViewModel

/**
 * Draws one trimestre card of the grid, with its edit and delete buttons.
 */
@Composable
fun TrimestreItemContent(
    trimestre: TrimestreResponse,
    trimestreViewModel: TrimestreViewModel
) {
    // fillMaxWidth lets the card take the whole width it is given by its parent.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(6.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // nombre_trimestre is shown exactly as received, with no trimming or fallback for
            // empty text.
            Text(
                text = trimestre.nombre_trimestre,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.height(12.dp))

            // spacedBy puts 12 dp between the two buttons, and the Column's center alignment keeps
            // the pair centered under the name.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {

                // The lambda captures this card's own trimestre, so a click always reports the
                // item that was drawn here.
                FIconButton(
                    onClick = { trimestreViewModel.seleccionarTrimestre(trimestre) },
                    iconRes = R.drawable.baseline_edit_note_24,
                    contentDescription = "Modificar",
                    containerColor = Color.Yellow,
                    contentColor = Color.Black
                )

                // This button only requests deletion by handing the trimestre to
                // confirmarEliminar; this composable removes nothing itself.
                FIconButton(
                    onClick = { trimestreViewModel.confirmarEliminar(trimestre) },
                    iconRes = R.drawable.baseline_delete_24,
                    contentDescription = "Eliminar",
                    containerColor = Color.Red,
                    contentColor = Color.White
                )
            }
        }
    }
}
