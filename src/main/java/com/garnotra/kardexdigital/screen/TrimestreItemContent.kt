package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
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
 * Draws one trimestre card per grid cell. items is read by grid index, so its size must match the
 * item count given to the grid.
 */
class TrimestreItemContent(
    private val items: List<Any?>,
    private val trimestreViewModel: TrimestreViewModel
) : @Composable LazyGridItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {

        // Any item that is not a TrimestreResponse, including null, makes this cast throw
        // ClassCastException.
        val trimestre = items[index] as TrimestreResponse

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

                Text(
                    text = trimestre.nombre_trimestre,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )

                Spacer(modifier = Modifier.height(12.dp))

                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // Edit only hands this trimestre to seleccionarTrimestre; the card itself
                    // changes nothing.
                    FIconButton(
                        onClick = { trimestreViewModel.seleccionarTrimestre(trimestre) },
                        drawable = R.drawable.baseline_edit_note_24,
                        desc = "Modificar",
                        background = Color.Yellow,
                        tint = Color.Black
                    )

                    // Delete goes through confirmarEliminar; the card itself removes nothing.
                    FIconButton(
                        onClick = { trimestreViewModel.confirmarEliminar(trimestre) },
                        drawable = R.drawable.baseline_delete_24,
                        desc = "Eliminar",
                        background = Color.Red,
                        tint = Color.White
                    )
                }
            }
        }
    }}
