/*
 * One subject card shows the subject's name and area centered, above a row of an edit button and a
 * delete button. It keeps no state and makes no decisions: each button hands its tap straight to a
 * callback from the caller.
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.FIconButton
import com.garnotra.kardexdigital.model.MateriaResponse

// Card shown for each subject in the grid, with edit and delete buttons.
@Composable
fun CardMateria(
    materia: MateriaResponse,
    onEliminarMateria: () -> Unit,
    onSeleccionarMateria: () -> Unit
) {
    // The card itself has no click handler; only the two buttons react to touch.
    Card(
        modifier = Modifier
            .fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // The full width lets TextAlign.Center also center wrapped lines, not just a
            // single line.
            Text(
                text = materia.nombre_materia,
                modifier = Modifier.fillMaxWidth(),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            // The same 12 dp gap follows the name and the area, so the three blocks are evenly
            // spaced.
            Spacer(modifier = Modifier.height(12.dp))

            // The area line is also full width, so a long area wraps centered, just like the name.
            Text(
                text = materia.area_materia,
                modifier = Modifier.fillMaxWidth(),
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(12.dp))

            // The Row wraps its content, so the Column's horizontal centering centers both
            // buttons as a group.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {

                // The edit icon is wired to onSeleccionarMateria; whatever editing follows is up
                // to the caller's handler.
                FIconButton(
                    onClick = onSeleccionarMateria,
                    iconRes = R.drawable.baseline_edit_note_24,
                    contentDescription = "Modificar",
                    containerColor = Color.Yellow,
                    contentColor = Color.Black
                )

                // The tap goes straight to onEliminarMateria; the card itself asks for no
                // confirmation.
                FIconButton(
                    onClick = onEliminarMateria,
                    iconRes = R.drawable.baseline_delete_24,
                    contentDescription = "Eliminar",
                    containerColor = Color.Red,
                    contentColor = Color.White
                )
            }
        }
    }
}
