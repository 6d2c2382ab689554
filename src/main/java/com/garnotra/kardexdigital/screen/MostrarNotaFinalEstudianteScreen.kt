/*
 * Shows a student's final grade per subject for the parent view by reusing
 * ListaMateriasEstudiante. The top bar, back navigation, loading dialog, name line and error
 * message therefore behave as on the at-risk subjects screen. Only the list source, the title and
 * the card fields differ.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.DatosCard
import com.garnotra.kardexdigital.viewmodel.MostrarNotaFinalEstudianteViewModel
import com.garnotra.kardexdigital.viewmodel.MostrarNotaFinalEstudianteViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel

/**
 * Notas finales del estudiante (vista del padre de familia): una tarjeta por materia con su nota
 * final del trimestre.
 */
@Composable
fun MostrarNotaFinalEstudianteScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    mostrarNotaFinalEstudianteViewModel: MostrarNotaFinalEstudianteViewModel = viewModel(
        factory = MostrarNotaFinalEstudianteViewModelFactory(sharedViewModel)
    ),
) {
    ListaMateriasEstudiante(
        navController = navController,
        titulo = stringResource(R.string.mostrar_nota_final_est),
        nombreEstudiante = sharedViewModel.estudiante?.nombre_estudiante,
        isLoading = mostrarNotaFinalEstudianteViewModel.isLoading,
        mensaje = mostrarNotaFinalEstudianteViewModel.mensaje
    ) {
        // Each card holds a single field. A null nota_final shows "Sin nota" instead of the text
        // "null".
        items(mostrarNotaFinalEstudianteViewModel.notasFinales) { nota ->
            DatosCard(
                nombre = nota.nombre_materia,
                campos = listOf(
                    "Nota final" to (nota.nota_final?.toString() ?: "Sin nota")
                )
            )
        }
    }
}
