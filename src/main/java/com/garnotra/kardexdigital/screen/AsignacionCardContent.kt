/*
 * Renders one assignment as a centered card: the professor's name as a bold title above a row of
 * two icon buttons. The card keeps no state of its own. Each button hands this same assignment to
 * the view model, one through seleccionarAsignacion and one through confirmarEliminar, and leaves
 * the outcome to the view model.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garnotra.kardexdigital.components.FIconButton
import com.garnotra.kardexdigital.model.AsignacionAsesorProfesorResponse
import com.garnotra.kardexdigital.viewmodel.AsignacionAsesorProfesorViewModel
import com.garnotra.kardexdigital.R

@Composable
fun AsignacionCardContent (
    asignacion: AsignacionAsesorProfesorResponse,
    viewModel: AsignacionAsesorProfesorViewModel,
){
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The text fills the full width and is centered, so a long nombre_usuario wraps onto
        // centered lines instead of hugging the left edge.
        Text(
            text = asignacion.profesor.nombre_usuario,
            modifier = Modifier
                .fillMaxWidth(),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(12.dp))

        // The row does not fill the width, so the parent Column's horizontal alignment centers the
        // pair of buttons under the title.
        Row (
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ){

            // The lambda captures this card's asignacion, so in a list each card's button acts
            // only on its own item.
            FIconButton(
                onClick = { viewModel.seleccionarAsignacion(asignacion) },
                iconRes = R.drawable.baseline_edit_note_24,
                contentDescription = "Modificar",
                containerColor = Color.Yellow,
                contentColor = Color.Black
            )

            // The content descriptions are what accessibility services announce for these
            // icon-only buttons.
            FIconButton(
                onClick = { viewModel.confirmarEliminar(asignacion) },
                iconRes = R.drawable.baseline_delete_24,
                contentDescription = "Eliminar",
                containerColor = Color.Red,
                contentColor = Color.White
            )
        }
    }
}
