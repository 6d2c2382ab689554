package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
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
import com.garnotra.kardexdigital.viewmodel.MostrarNotaFinalEstudianteViewModel
import com.garnotra.kardexdigital.viewmodel.MostrarNotaFinalEstudianteViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel

/**
 * Notas finales del estudiante (vista del padre de familia): una tarjeta por materia con su nota
 * final del trimestre.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MostrarNotaFinalEstudianteScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    mostrarNotaFinalEstudianteViewModel: MostrarNotaFinalEstudianteViewModel = viewModel(
        factory = MostrarNotaFinalEstudianteViewModelFactory(sharedViewModel)
    ),
) {
    val estudiante = sharedViewModel.estudiante
    val isLoading = mostrarNotaFinalEstudianteViewModel.isLoading
    val mensaje = mostrarNotaFinalEstudianteViewModel.mensaje
    val notasFinales = mostrarNotaFinalEstudianteViewModel.notasFinales

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.mostrar_nota_final_est), color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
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
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 16.dp)
        ) {
            item {
                Text(
                    text = estudiante?.nombre_estudiante ?: "Sin nombre",
                    modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
                    color = Color(0xFF013176),
                    style = MaterialTheme.typography.titleMedium
                )
            }
            // mensaje guarda el id de un string.
            mensaje?.let {
                item {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(stringResource(it), color = MaterialTheme.colorScheme.error)
                }
            }

            items(notasFinales) { nota ->
                DatosCard(
                    nombre = nota.nombre_materia,
                    campos = listOf(
                        "Nota final" to (nota.nota_final?.toString() ?: "Sin nota")
                    )
                )
            }
        }
    }
}
