/*
 * Lays out one profesor card inside a parent column: a centered bold full name, a 12dp gap, then a
 * row of three icon buttons. Each button receives a click handler object built from the same view
 * model and profesor pair. What happens on a click is decided by those handler objects, not by
 * code in this composable.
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
import com.garnotra.kardexdigital.model.ProfesorResponse
import com.garnotra.kardexdigital.viewmodel.ProfesorViewModel

/**
 * Card body for one profesor: the full name, then three action buttons. The ColumnScope receiver
 * is ignored; layout comes from the inner Column.
 */
@Composable
fun ColumnScope.ProfesorCardContent(profesor: ProfesorResponse, profesorViewModel: ProfesorViewModel) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Null apellidos become empty strings, but the separating spaces stay. A nombre of Ana
            // with a null paterno and a materno of Ruiz shows "Ana  Ruiz" with a double space, and
            // if both apellidos are null the name ends with two trailing spaces.
            Text(
                text = profesor.nombre_usuario + " " +
                        (profesor.ap_paterno_usuario ?: "") + " " +
                        (profesor.ap_materno_usuario ?: ""),
                modifier = Modifier.fillMaxWidth(),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.height(12.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The handler is remembered with the view model and profesor as keys.
                // Recompositions with an equal pair reuse the same instance, while a new profesor
                // or view model builds a fresh one.
                FIconButton(
                    remember(profesorViewModel, profesor) { SeleccionarProfesorAction(profesorViewModel, profesor) },
                    R.drawable.baseline_edit_note_24,
                    "Modificar",
                    Color.Yellow,
                    Color.Black
                )
                // Uses the same keyed remember pattern as the first button; only the handler
                // class, icon, label and the two colors differ.
                FIconButton(
                    remember(profesorViewModel, profesor) { SeleccionarProfesorResetearPasswordAction(profesorViewModel, profesor) },
                    R.drawable.baseline_lock_reset_24,
                    "Resetear Password",
                    Color.Magenta,
                    Color.White
                )
                FIconButton(
                    remember(profesorViewModel, profesor) { SeleccionarProfesorResetearNumIntentosAction(profesorViewModel, profesor) },
                    R.drawable.baseline_lock_open_24,
                    "Resetear Numero Intentos",
                    Color.DarkGray,
                    Color.White
                )
            }
        }
}
