/*
 * Shows the list of trimestres in an adaptive grid and lets the user create, edit or delete one
 * through three dialogs, with a loading indicator and snackbar feedback. The screen keeps no state
 * of its own except the snackbar host; it reads every value from TrimestreViewModel during
 * composition and forwards each user action back to one of its methods. The create dialog opens
 * from a view-model flag, the edit dialog whenever a selected trimestre is set, and the delete
 * dialog whenever a trimestre to delete is set. Result messages arrive as string resource ids and
 * are shown in a snackbar coloured by the success flag, then cleared.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.components.FormularioDialog
import com.garnotra.kardexdigital.components.Dropdown
import com.garnotra.kardexdigital.components.FActionButton
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.viewmodel.SharedViewModel
import com.garnotra.kardexdigital.viewmodel.TrimestreViewModel
import com.garnotra.kardexdigital.viewmodel.TrimestreViewModelFactory
import com.garnotra.kardexdigital.R

/**
 * Default arguments are evaluated in order, so sharedViewModel is resolved first and then handed
 * to the factory that builds trimestreViewModel. viewModel() returns the existing instance from
 * the current ViewModelStoreOwner when there is one, so the factory only runs the first time the
 * screen is shown in that owner.
 */
@Composable
fun TrimestreScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    trimestreViewModel: TrimestreViewModel = viewModel(factory = TrimestreViewModelFactory(sharedViewModel))
) {

    // ======================= VARIABLES DE VIEWMODEL =============================================== //
    val trimestres = trimestreViewModel.trimestres
    // These values are read once per composition into locals, so the dialogs, snackbar and grid
    // below all work from the same snapshot of the view model.
    val cargando = trimestreViewModel.isLoading
    // Holds a string resource id, not text; it is resolved with context.getString in the effect
    // below, and null means there is nothing to show.
    val mensaje = trimestreViewModel.mensaje
    // Only affects the snackbar colour: true gives green and false gives red. It is read at
    // composition time, not when the message was produced.
    val esExito = trimestreViewModel.esExito
    //Creacion de trimestres
    val mostrarDialogoCrearTrimestre = trimestreViewModel.mostrandoDialogoCrear
    // Bound directly as the text field value, so every keystroke goes through
    // actualizarNombreTrimestreNuevo and comes back here on the next composition.
    val nombreTrimestreNuevo = trimestreViewModel.nombreTrimestreNuevo
    //mensajes en el screen
    val context = LocalContext.current
    // remember keeps one host across recompositions; a new host on each recomposition would drop a
    // snackbar that is queued or already showing.
    val snackbarHostState = remember { SnackbarHostState() }

    // Editar trimestre
    val trimestreSeleccionado = trimestreViewModel.trimestreSeleccionado
    // Feeds the edit text field; the edit dialog itself is visible only while
    // trimestreSeleccionado is non-null.
    val nombreTrimestreEditado = trimestreViewModel.nombreTrimestreEditado

    //Eliminacion de trimestres
    val trimestreEliminar = trimestreViewModel.trimestreEliminar

    // ======================= LanchedEffect =============================================== //
    LaunchedEffect(mensaje) {
        // The effect is keyed on mensaje, so it restarts whenever the id changes and cancels any
        // snackbar still running from the previous value; a null id does nothing.
        mensaje?.let {
            // showSnackbar suspends until the snackbar is dismissed or times out, so the next line
            // waits until the message has left the screen.
            snackbarHostState.showSnackbar(context.getString(it))
            // Runs only after the snackbar closes normally. If mensaje changes while one is
            // showing, the coroutine is cancelled and this call is skipped for the old message.
            trimestreViewModel.limpiarMensaje()
        }
    }

    // ======================= COMPONNETE SCREEN =============================================== //
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text("Trimestres", color = Color.White)
                },
                navigationIcon = {
                    IconButton(onClick = {
                        navController.popBackStack()
                    }) {
                        // The AutoMirrored arrow flips in right-to-left layouts, and its
                        // contentDescription is what accessibility services read for the back
                        // button that pops the navigation stack.
                        Icon(
                            imageVector = Icons.AutoMirrored.Default.ArrowBack,
                            contentDescription = "Regresar",
                            tint = Color.White
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF013176),
                    titleContentColor = Color.White
                )
            )
        },
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState) { data: SnackbarData ->
                Snackbar(
                    snackbarData = data,
                    containerColor = if (esExito)
                        Color(0xFF2E7D32)   // Verde éxito
                    else
                        Color(0xFFC62828),  // Rojo error
                    contentColor = Color.White
                )
            }
        },

        floatingActionButton = {
            FActionButton(
                onClick = {
                    trimestreViewModel.mostrarDialogoCrearTrimestre()
                },
                iconRes = R.drawable.baseline_add_box_24,
                contentDescription = "Crear Trimestre",
                containerColor = Color(0xFF013176),
                contentColor = Color.White
            )
        }
    ) {innerPadding ->
        // ========================== CARGANDO ===================================================== //
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart
        ) {
            // Visibility follows cargando. The grid and the three dialogs below are still composed
            // while it is shown.
            LoadingDialog(
                visible = cargando,
                mensaje = stringResource(R.string.mensaje_cargando)
            )

            // ======================= LISTA DE TRIMESTRES ======================================= //
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 300.dp),
                modifier = Modifier
                    .widthIn(max = 900.dp)
                    .fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Items are keyed by position because no key is given. With the 900dp width cap
                // and 16dp padding on each side, 868dp remain: enough for two 300dp columns, but
                // not three, which would need 900dp plus 32dp of spacing. Each cell is rendered by
                // TrimestreItemContent, which receives the whole view model.
                items(trimestres) { trimestre ->
                    TrimestreItemContent(trimestre, trimestreViewModel)
                }
            }

            // --------------- FORMULARIO CREACION DE TRIMESTRE -------------------- //

            FormularioDialog(
                visible = mostrarDialogoCrearTrimestre,
                titulo = stringResource(R.string.trimestre_crear),
                textoBotonConfirmar = stringResource(R.string.registrar),
                textoBotonCancelar = stringResource(R.string.cancelar),
                confirmEnabled = true,
                onConfirm = {trimestreViewModel.crearTrimestre()},
                onDismiss = {trimestreViewModel.cancelarCrearTrimestre()},
                contenido = {

                    val error = trimestreViewModel.mostrarErrores && nombreTrimestreNuevo.isBlank()
                    OutlinedTextField(
                        value = nombreTrimestreNuevo,
                        onValueChange = { trimestreViewModel.actualizarNombreTrimestreNuevo(it) },
                        modifier = Modifier.fillMaxWidth(),
                        isError = error,
                        label = { Text("Trimestre") },
                        supportingText = {
                            if (trimestreViewModel.mostrarErrores && nombreTrimestreNuevo.isBlank()) {
                                // Appears only after the view model sets mostrarErrores and the
                                // name is blank. Whitespace-only input such as "  " also counts as
                                // blank, and the condition matches the isError flag above.
                                Text("Este campo es obligatorio")
                            }
                        },
                        singleLine = true
                    )
                }
            )

            // --------------- FORMULARIO EDITAR DE TRIMESTRE -------------------- //
            FormularioDialog(
                visible = trimestreSeleccionado != null,
                titulo = stringResource(R.string.trimestre_modificar),
                textoBotonConfirmar = stringResource(R.string.modificar),
                textoBotonCancelar = stringResource(R.string.cancelar),
                confirmEnabled = true,
                onConfirm = { trimestreViewModel.modificarTrimestre() },
                onDismiss = { trimestreViewModel.cancelarEdicion() },
                contenido = {
                    val error = trimestreViewModel.mostrarErroresEditar && nombreTrimestreEditado.isBlank()

                    OutlinedTextField(
                        value = nombreTrimestreEditado,
                        onValueChange = { trimestreViewModel.actualizarNombreTrimestre(it) },
                        isError = error,
                        label = { Text(stringResource(R.string.trimestre_editar)) },
                        supportingText = {
                            if (trimestreViewModel.mostrarErroresEditar && nombreTrimestreEditado.isBlank()) {
                                // This mirrors the create form but uses mostrarErroresEditar. Both
                                // dropdowns below take their options from the same opcionesEstado
                                // list, display each option's nombre, and keep separate
                                // selections: one for llenado and one for citación.
                                Text("Este campo es obligatorio")
                            }
                        },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth()
                    )

                    // Llenado académico (Dropdown SI/NO)
                    Dropdown(
                        items = trimestreViewModel.opcionesEstado,
                        selectedItem = trimestreViewModel.estadoLlenadoSeleccionado,
                        onItemSelected = { trimestreViewModel.actualizarHabilitarLlenadoTrimestre(it)},
                        label = stringResource(R.string.trimestre_habilitar_llenado),
                        itemToString = { it.nombre}
                    )

                    Dropdown(
                        items = trimestreViewModel.opcionesEstado,
                        selectedItem = trimestreViewModel.estadoCitacionSeleccionado,
                        onItemSelected = { trimestreViewModel.actualizarHabilitarCitacionTrimestre(it)},
                        label = stringResource(R.string.trimestre_habilitar_asesor),
                        itemToString = { it.nombre }
                    )

                }
            )

            // --------------- FORMULARIO ELIMINAR UN TRIMESTRE -------------------- //
            FormularioDialog(
                visible = trimestreEliminar != null,
                titulo = stringResource(R.string.trimestrev_eliminar),
                textoBotonConfirmar = stringResource(R.string.eliminar),
                textoBotonCancelar = stringResource(R.string.cancelar),
                confirmEnabled = true,
                onConfirm = { trimestreViewModel.eliminarTrimestre() },
                onDismiss = { trimestreViewModel.cancelarEliminar() },
                contenido = {
                    // Usamos !! porque ya validamos que no sea null
                    Text("¿Seguro que deseas eliminar el trimestre '${trimestreEliminar!!.nombre_trimestre}'?")
                }
            )

        }
    }
}
