/*
 * Shows one student's contact details followed by a list of their permission records. The student
 * comes from the shared view model, while the loading flag, the optional message and the
 * permission list come from a screen view model that is built from that same shared instance. The
 * top bar's back arrow pops the navigation stack, and a loading dialog is drawn over the list
 * while the screen view model reports loading.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.DatosCard
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.viewmodel.SharedViewModel
import com.garnotra.kardexdigital.viewmodel.VerPermisoEstudianteViewModel
import com.garnotra.kardexdigital.viewmodel.VerPermisoEstudianteViewModelFactory

/**
 * Both view models default to viewModel(), so they are scoped to the nearest ViewModelStoreOwner.
 * The factory is only used the first time the screen view model is created. Later recompositions
 * get the existing instance, so passing a different sharedViewModel afterwards does not rewire it.
 */
@Composable
fun VerPermisoEstudianteScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    verPermisoEstudianteViewModel: VerPermisoEstudianteViewModel = viewModel(
        factory = VerPermisoEstudianteViewModelFactory(sharedViewModel)
    ),
) {
    // The student may be null. Every field read below falls back to placeholder text, so the card
    // is still drawn.
    val estudiante = sharedViewModel.estudiante
    val isLoading = verPermisoEstudianteViewModel.isLoading
    val mensaje =      verPermisoEstudianteViewModel.mensaje
    val permisos = verPermisoEstudianteViewModel.permisos

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.permiso_estudiante), color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, null,tint = Color.White)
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
        // The list fills the Scaffold body and applies paddingValues so the first card is not
        // hidden under the top bar.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {

            // The student card is always the first item, even when no student is loaded or the
            // permission list is empty.
            item{
                DatosCard(
                    nombre =estudiante?.nombre_estudiante?:"Sin nombre",
                    campos = listOf(
                        "Contacto Papá" to (estudiante?.celular_papa ?: "No registrado"),
                        "Contacto Mamá" to (estudiante?.celular_mama ?: "No registrado")
                    )
                )
            }
            // The message is used as a string resource id. The spacer and error-coloured text are
            // added only when it is non-null.
            mensaje?.let {
                item {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(stringResource(it), color = MaterialTheme.colorScheme.error)
                }
            }

            // No key is given, so rows are tracked by position. A contentType of null puts every
            // row in the same type.
            items(
                items = permisos,
                contentType = { null }
            ) { permiso ->
                DatosCard(
                    nombre ="Área: " + (permiso.area_permiso ?: "Desconocida"),
                    campos = listOf(
                        "Días solicitados" to (permiso.num_dias?.toString() ?: "0"),
                        "Fecha(s)" to (permiso.fecha_permiso ?: "No especificada"),
                        "Motivo" to (permiso.motivo ?: "Sin motivo registrado"),
                        "Familiar" to (permiso.nombre_familiar ?: "No registrado")
                    )
                )
            }

        }
    }
}
