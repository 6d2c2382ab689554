/*
 * Builds the item lambda for a lazy grid of students. For each grid index it looks up the matching
 * student and wraps its content in a white, raised card. The card is tagged with the student's id
 * so UI tests can find it. The view model and navigation controller are passed through to
 * EstudianteCrudCardContent.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.garnotra.kardexdigital.model.Estudiante2Response
import com.garnotra.kardexdigital.viewmodel.EstudianteCrudViewModel

fun EstudianteCrudCardItem(items: List<Estudiante2Response>, estudianteCrudViewModel: EstudianteCrudViewModel, navController: NavController): @Composable LazyGridItemScope.(Int) -> Unit = { index: Int ->
    val item = items[index]
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("card_${item.id_estudiante}"),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
        content = {
            EstudianteCrudCardContent(
                estudiante = item,
                estudianteCrudViewModel = estudianteCrudViewModel,
                navController = navController
            )
        }
    )
}
