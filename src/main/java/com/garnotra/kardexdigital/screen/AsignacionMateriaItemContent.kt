/*
 * Renders one assignment card, with the teacher's username and the subject name as two centered
 * lines, and two icon buttons below them. The card reads only from the AsignacionMateriaResponse
 * it is given. Clicks go back out through the view model, to seleccionarAsignacion for edit and to
 * confirmarEliminar for delete. As a ColumnScope extension it can only be called inside a
 * Column-like parent.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.FIconButton
import com.garnotra.kardexdigital.model.AsignacionMateriaResponse
import com.garnotra.kardexdigital.viewmodel.AsignacionMateriaViewModel

/**
 * Contenido de una tarjeta de asignación: nombre de usuario del profesor,
 * nombre de materia y botones de modificar/eliminar centrados.
 */
@Composable
fun ColumnScope.AsignacionMateriaItemContent(
    asignacion: AsignacionMateriaResponse,
    asignacionMateriaViewModel: AsignacionMateriaViewModel
) {
    // The inner Column fills the width, adds 16.dp padding and centers its children, so the button
    // Row, which only wraps its content, lands in the middle of the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // fillMaxWidth together with TextAlign.Center keeps long names centered on every wrapped
        // line, not just as a block.
        Text(
            text = asignacion.profesor.nombre_usuario,
            modifier = Modifier.fillMaxWidth(),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(12.dp))
        Text(
            text = asignacion.materia.nombre_materia,
            modifier = Modifier.fillMaxWidth(),
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(12.dp))
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // remember is keyed on the view model and the assignment, so the lambda stays the same
            // across recompositions. When the card shows another assignment, the lambda is rebuilt
            // and never acts on a stale item.
            FIconButton(
                onClick = remember(asignacionMateriaViewModel, asignacion) {
                    { asignacionMateriaViewModel.seleccionarAsignacion(asignacion) }
                },
                iconRes = R.drawable.baseline_edit_note_24,
                contentDescription = "Modificar",
                containerColor = Color.Yellow,
                contentColor = Color.Black
            )
            // Uses the same keyed remember as the edit button. The click only hands the assignment
            // to confirmarEliminar.
            FIconButton(
                onClick = remember(asignacionMateriaViewModel, asignacion) {
                    { asignacionMateriaViewModel.confirmarEliminar(asignacion) }
                },
                iconRes = R.drawable.baseline_delete_24,
                contentDescription = "Eliminar",
                containerColor = Color.Red,
                contentColor = Color.White
            )
        }
    }
}
