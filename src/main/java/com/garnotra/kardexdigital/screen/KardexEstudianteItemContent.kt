/*
 * Renders one student observation as a DatosCard of label and value rows. For an administrator it
 * also draws a right-aligned red text button whose click passes that same observation to
 * kardexViewModel.confirmarEliminar.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.garnotra.kardexdigital.components.DatosCard
import com.garnotra.kardexdigital.model.LoginResponse
import com.garnotra.kardexdigital.model.ObservacionEstudianteResponse
import com.garnotra.kardexdigital.viewmodel.KardexEstudianteViewModel

/**
 * Draws the observation card. Only an ADMINISTRADOR rol also sees a delete button.
 */
@Composable
fun observacionItem(
  observacion: ObservacionEstudianteResponse,
  usuario: LoginResponse?,
  kardexViewModel: KardexEstudianteViewModel,
) {
    val obs = observacion
    // Each nullable field falls back to fixed text, so the card always has four rows; for example,
    // a null nombre_profesor shows the row Profesor: Desconocido.
    DatosCard("Observación - ${obs.fecha_observacion}",
        listOf("Profesor" to (obs.nombre_profesor ?: "Desconocido"), "Materia" to
        (obs.materia_observacion ?: "N/A"), "Descripción" to (obs.descripcion_observacion ?:
        "Sin descripción"), "Notificación" to (obs.estado_notificacion ?: "No notificado")))
    // Only administrators may delete an observation
    if (usuario?.rol == "ADMINISTRADOR") {
      // A null usuario makes the rol check fail, so no row is drawn; otherwise Arrangement.End
      // pushes the button to the right edge.
      Row(modifier = Modifier.fillMaxWidth().padding(8.dp), horizontalArrangement =
          Arrangement.End, verticalAlignment = Alignment.Top) {
        // Because remember is keyed on the view model and the observation, it keeps one click
        // lambda across recompositions and rebuilds it only when either changes.
        TextButton(onClick = remember(kardexViewModel,obs) {
            { kardexViewModel.confirmarEliminar(obs) }
        }, colors = ButtonDefaults.textButtonColors(contentColor = Color.Red), content =
            eliminarButtonLambda)
      }
    }
}
