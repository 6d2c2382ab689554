/*
 * Lists a student's at-risk subjects for the parent view. It also provides
 * ListaMateriasEstudiante, the frame that the final-grades screen reuses. The screen reads the
 * student name from SharedViewModel, and the loading flag, message and materiasRiesgo list from
 * its own view model. It then passes a LazyListScope block that adds one DatosCard per subject.
 * ListaMateriasEstudiante places the student name, an optional error line and the caller's items,
 * in that order, in a single LazyColumn under a top bar whose back button pops the back stack.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.DatosCard
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.viewmodel.MateriaRiesgoEstudianteViewModel
import com.garnotra.kardexdigital.viewmodel.MateriaRiesgoEstudianteViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel

/**
 * Materias en riesgo del estudiante (vista del padre de familia): una tarjeta por materia con los
 * tres indicadores y la nota preliminar registrados por el profesor.
 */
@Composable
fun MateriaRiesgoEstudianteScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    materiaRiesgoEstudianteViewModel: MateriaRiesgoEstudianteViewModel = viewModel(
        factory = MateriaRiesgoEstudianteViewModelFactory(sharedViewModel)
    ),
) {
    // Only the title, name, loading flag and message go to the frame. The cards are built in the
    // trailing lambda, which runs inside the frame's LazyColumn after the name and message items.
    ListaMateriasEstudiante(
        navController = navController,
        titulo = stringResource(R.string.materia_reprobacion),
        nombreEstudiante = sharedViewModel.estudiante?.nombre_estudiante,
        isLoading = materiaRiesgoEstudianteViewModel.isLoading,
        mensaje = materiaRiesgoEstudianteViewModel.mensaje
    ) {
        // Un indicador vale 1 cuando el profesor lo marcó.
        items(materiaRiesgoEstudianteViewModel.materiasRiesgo) { materia ->
            DatosCard(
                nombre = materia.nombre_materia,
                campos = listOf(
                    stringResource(R.string.regestriesgo_no_asiste_regularmente) to (if (materia.no_asiste_regularmente == 1) "Sí" else "No"),
                    stringResource(R.string.regestriesgo_incumple_tareas) to (if (materia.incumple_tareas == 1) "Sí" else "No"),
                    stringResource(R.string.regestriesgo_notas_bajas) to (if (materia.notas_bajas == 1) "Sí" else "No"),
                    stringResource(R.string.regestriesgo_nota_preliminar) to (materia.nota_preliminar?.toString() ?: "Sin nota")
                )
            )
        }
    }
}

/**
 * Marco de las vistas del padre por materia: barra con volver, nombre del estudiante, mensaje de
 * error y una tarjeta por materia que pone [content].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ListaMateriasEstudiante(
    navController: NavController,
    titulo: String,
    nombreEstudiante: String?,
    isLoading: Boolean,
    mensaje: Int?,
    content: LazyListScope.() -> Unit
) {
    // The Scaffold content receives paddingValues for the top bar. The LazyColumn applies them
    // before its own horizontal padding so the first item starts below the bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(titulo, color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        // The icon is tinted directly because the colors given to TopAppBar set
                        // the title colour but not a navigation icon colour.
                        Icon(
                            painter = painterResource(R.drawable.baseline_keyboard_backspace_24),
                            contentDescription = stringResource(R.string.desc_icono_atras),
                            tint = Color.White
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF013176),
                    titleContentColor = Color.White
                )
            )
        }
    ) { paddingValues ->
        LoadingDialog(
            visible = isLoading,
            mensaje = stringResource(R.string.mensaje_cargando)
        )
        // The name and the error line are items of this same LazyColumn, so they scroll away
        // together with the cards instead of staying fixed at the top.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp)
        ) {
            // Both callers pass sharedViewModel.estudiante?.nombre_estudiante, so a missing
            // estudiante reaches this item as null and shows "Sin nombre".
            item {
                Text(
                    text = nombreEstudiante ?: "Sin nombre",
                    modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
                    color = Color(0xFF013176),
                    style = MaterialTheme.typography.titleMedium
                )
            }
            // mensaje guarda el id de un string.
            mensaje?.let {
                // This item exists only when mensaje is non-null. A null mensaje adds neither the
                // spacer nor the text, so the cards follow the name directly.
                item {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(stringResource(it), color = MaterialTheme.colorScheme.error)
                }
            }
            // content() runs last, so the caller's items always come after the name and the
            // optional message. An empty list leaves only those two.
            content()
        }
    }
}
