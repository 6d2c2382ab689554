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
import com.garnotra.kardexdigital.viewmodel.DirectorViewModel

/**
 * Holds one director and the view model that receives the card's button actions, so the card
 * itself changes no data.
 */
class DirectorCardContent(
    private val director: DirectorResponse,
    private val directorViewModel: DirectorViewModel,
) {

    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally

        ) {
            Text(
                text =  "${director.nombre_usuario} ${director.ap_paterno_usuario} ${director.ap_materno_usuario}",
                modifier = Modifier.fillMaxWidth(),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(12.dp))
            // The buttons keep a fixed 12 dp gap and are centred by the parent column.
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                FIconButton(
                    onClick = { directorViewModel.seleccionarDirector(director) },
                    trailingIcon = R.drawable.baseline_edit_note_24,
                    label = "Modificar",
                    buttonColor = Color.Yellow,
                    contentColor = Color.Black
                )
                FIconButton(
                    onClick = {directorViewModel.seleccionarDirector2(director)},
                    trailingIcon = R.drawable.baseline_lock_reset_24,
                    label = "Resetear Password",
                    buttonColor = Color.Magenta,
                    contentColor = Color.White
                )
                FIconButton(
                    onClick = {directorViewModel.seleccionarDirector3(director)},
                    trailingIcon = R.drawable.baseline_lock_open_24,
                    label = "Resetear Numero Intentos",
                    buttonColor = Color.DarkGray,
                    contentColor = Color.White
                )
            }

        }
    }
}
