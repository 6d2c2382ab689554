/*
 * Shows a screen to list, create, edit and delete "gestion" entries, with the work done by
 * GestionViewModel. The function reads the view model's fields on each composition, shows them as
 * a grid of cards, and sends every button press and text edit back to view-model methods. Three
 * FormularioDialog instances share one pattern: create is shown by the mostrandoDialogoCrear flag,
 * edit while gestionSeleccionado is non-null, and delete while gestionAEliminar is non-null. A
 * message resource id in mensaje becomes a snackbar, coloured by esExito, and is cleared once
 * shown.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.Dropdown
import com.garnotra.kardexdigital.components.FActionButton
import com.garnotra.kardexdigital.components.FIconButton
import com.garnotra.kardexdigital.components.FormularioDialog
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.viewmodel.GestionViewModel
import com.garnotra.kardexdigital.viewmodel.GestionViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel

/**
 * Kotlin evaluates default arguments left to right, so sharedViewModel exists before the
 * GestionViewModelFactory is built from it. viewModel() returns the instance already held by the
 * current ViewModelStoreOwner when there is one, so the factory only matters the first time.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GestionScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    gestionViewModel: GestionViewModel = viewModel(
        factory = GestionViewModelFactory(sharedViewModel)
    )
) {

    // These are read again on every composition; the grid, the snackbar colour and all three
    // dialogs work from these local copies rather than calling back into the view model.
    val gestiones = gestionViewModel.gestiones
    val loading = gestionViewModel.isLoading
    val mensaje = gestionViewModel.mensaje
    val esExito = gestionViewModel.esExito
    // A non-null gestionSeleccionado is the only condition that opens the edit dialog below;
    // nombreGestionEditado is the text bound to its field.
    val gestionSeleccionado = gestionViewModel.gestionSeleccionado
    val nombreGestionEditado = gestionViewModel.nombreGestionEditado
    // A non-null gestionAEliminar is the only condition that opens the delete confirmation.
    val gestionAEliminar = gestionViewModel.gestionAEliminar
    // Unlike edit and delete, the create dialog has its own boolean flag, because there is no
    // existing gestion to hold while creating.
    val mostrandoDialogoCrear = gestionViewModel.mostrandoDialogoCrear
    val nombreGestionNuevo = gestionViewModel.nombreGestionNuevo
    // Colores genericos
    val colorPrincipal = Color(0xFF013176)
    val blanco = Color.White

    // The context is captured here because stringResource is composable and cannot be called
    // inside the LaunchedEffect coroutine, while getString can.
    val context = LocalContext.current

    // remember keeps one SnackbarHostState across recompositions, so a snackbar that is showing or
    // queued is not dropped when the screen redraws.
    val state = remember { SnackbarHostState() }

    // The effect restarts whenever mensaje changes. If a new message arrives while one is showing,
    // the running coroutine is cancelled and the new one starts.
    LaunchedEffect(mensaje) {
        mensaje?.let {
            // showSnackbar suspends until the snackbar is dismissed or times out. mensaje is
            // treated as a string resource id and turned into text here.
            state.showSnackbar(context.getString(it))

            // Runs only after the snackbar has finished. Resetting mensaje lets the same resource
            // id fire the effect again later; without it, a repeated identical message would not
            // change the key and would not be shown.
            gestionViewModel.limpiarMensaje()
        }
    }

    // The snackbar colour is read from esExito when the snackbar draws. For example, esExito true
    // gives the green container and false gives the red one, so esExito should already hold the
    // right value when mensaje is set.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(
                    text = stringResource(R.string.gestions_title),
                    style = MaterialTheme.typography.titleLarge
                ) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Atrás",
                            tint = blanco
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = colorPrincipal,
                    titleContentColor = blanco
                )
            )
        },
        snackbarHost = {
            SnackbarHost(state) { data ->
                Snackbar(
                    data,
                    containerColor = if (esExito) Color(0xFF2E7D32) else Color(0xFFC62828), // verdecito o rojo
                    contentColor = Color.White,
                )
            }
        },
        floatingActionButton = {
            FActionButton(
                onClick = { gestionViewModel.mostrarDialogoCrearGestion() },
                iconRes = R.drawable.baseline_add_box_24,
                contentDescription = "Crear Gestion",
                containerColor = colorPrincipal,
                contentColor = blanco
            )
        }
    ) { innerPadding ->

        Box(modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding),
            contentAlignment = Alignment.TopStart
        ) {
            // Loading
            LoadingDialog(loading, stringResource(R.string.mensaje_cargando))

            // Grid de gestiones
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 300.dp),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                modifier = Modifier
                    .widthIn(max = 900.dp)
                    .fillMaxSize()
            ) {

                // One card per gestion, with no key, so cards are matched by position. With
                // widthIn(max = 900.dp) and 16dp of padding on each side, 868dp is left.
                // Adaptive(300.dp) with 16dp spacing fits (868 + 16) / (300 + 16) ≈ 2.8, which
                // gives 2 columns. A 400dp-wide screen leaves 368dp and gives 1 column.
                items(gestiones) { gestion ->

                    Card(
                        colors = CardDefaults.cardColors(containerColor = blanco),
                        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
                        modifier = Modifier
                            .fillMaxWidth()
                    ) {
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {

                            // Nombre
                            Text(
                                text = "Gestión: ${gestion.nombre_gestion}",
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                modifier = Modifier.fillMaxWidth()
                            )

                            Spacer(modifier = Modifier.height(12.dp))

                            // Botones editar y eliminar
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Passes this card's gestion to seleccionarGestion. The edit
                                // dialog is visible only while gestionSeleccionado is non-null.
                                FIconButton(
                                    onClick = { gestionViewModel.seleccionarGestion(gestion) },
                                    iconRes = R.drawable.baseline_edit_note_24,
                                    contentDescription = "Modificar",
                                    containerColor = Color.Yellow,
                                    contentColor = Color.Black
                                )
                                // Passes this card's gestion to confirmarEliminar. Nothing is
                                // deleted here; the confirmation dialog below is shown only while
                                // gestionAEliminar is non-null.
                                FIconButton(
                                    onClick = { gestionViewModel.confirmarEliminar(gestion) },
                                    iconRes = R.drawable.baseline_delete_24,
                                    contentDescription = "Eliminar",
                                    containerColor = Color.Red,
                                    contentColor = Color.White
                                )
                            }
                        }
                    }
                }
            }

            // confirmEnabled is always true, so the confirm button can be pressed with an empty
            // name. Checking the input is left to crearGestion, and the result shows up here
            // through mostrarErrores.
            FormularioDialog(
                visible = mostrandoDialogoCrear,
                titulo = stringResource(R.string.gestions_crear),
                textoBotonConfirmar = stringResource(R.string.registrar),
                textoBotonCancelar = stringResource(R.string.cancelar),
                confirmEnabled = true,
                onConfirm = { gestionViewModel.crearGestion() },
                onDismiss = { gestionViewModel.cancelarCrearGestion() }
            ) {

                // The error only appears after mostrarErrores is set, so a fresh, empty form is
                // not marked red. isBlank also counts whitespace-only input such as "  " as
                // missing. The supportingText check repeats this same condition.
                val mostrarErrorGestionNew = gestionViewModel.mostrarErrores && nombreGestionNuevo.isBlank()

                OutlinedTextField(
                    value = nombreGestionNuevo,
                    onValueChange = gestionViewModel::actualizarNombreGestionNuevo,
                    label = { Text(stringResource(R.string.gestion_name)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    isError = mostrarErrorGestionNew,
                    supportingText = {
                        if (gestionViewModel.mostrarErrores && nombreGestionNuevo.isBlank()) {
                            // Fixed Spanish text, unlike the titles and labels, which come from
                            // string resources.
                            Text("Este campo es obligatorio")
                        }
                    }
                )
            }


            // Visibility is tied only to gestionSeleccionado, so this dialog stays open until the
            // view model clears it, for example through cancelarEdicion on dismiss.
            FormularioDialog(
                visible = gestionSeleccionado != null,
                titulo = stringResource(R.string.gestions_modificar),
                textoBotonConfirmar = stringResource(R.string.modificar),
                textoBotonCancelar = stringResource(R.string.cancelar),
                confirmEnabled = true,
                onConfirm = { gestionViewModel.modificarGestion() },
                onDismiss = { gestionViewModel.cancelarEdicion() }
            ) {
                // Uses mostrarErroresEditar, a flag separate from the create form's
                // mostrarErrores, so errors raised in one dialog do not mark the other.
                val mostrarError = gestionViewModel.mostrarErroresEditar && nombreGestionEditado.isBlank()

                OutlinedTextField(
                    value = nombreGestionEditado,
                    onValueChange = gestionViewModel::actualizarNombreGestion,
                    label = { Text(stringResource(R.string.gestion_name)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    isError = mostrarError,
                    supportingText = {
                        if (gestionViewModel.mostrarErroresEditar && nombreGestionEditado.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    }
                )

                // Lists opcionesEstado, showing each option's nombre, and forwards the picked item
                // to actualizarEstadoGestion. The shown selection comes from estadoSeleccionado,
                // so it only changes when the view model updates that value.
                Dropdown(
                    items = gestionViewModel.opcionesEstado,
                    selectedItem = gestionViewModel.estadoSeleccionado,
                    onItemSelected = { gestionViewModel.actualizarEstadoGestion(it) },
                    label = stringResource(R.string.gestion_otf_estado),
                    itemToString = { it.nombre }
                )
            }

            // Confirmation step for deletion. Confirm calls eliminarGestion and dismiss calls
            // cancelarEliminar, both without arguments, so the view model works on the gestion it
            // stored in confirmarEliminar.
            FormularioDialog(
                visible = gestionAEliminar != null,
                titulo = stringResource(R.string.gestionv_eliminar),
                textoBotonConfirmar = stringResource(R.string.eliminar),
                textoBotonCancelar = stringResource(R.string.cancelar),
                confirmEnabled = true,
                onConfirm = { gestionViewModel.eliminarGestion() },
                onDismiss = { gestionViewModel.cancelarEliminar() }
            ) {
                // Shows the name of the gestion held in gestionAEliminar, so the user can see
                // which entry the confirmation applies to.
                Text("¿Seguro que deseas eliminar la gestión '${gestionAEliminar!!.nombre_gestion}'?")
            }
        }
    }
}
