/*
 * Renders the subject list screen: a grid of cards and three dialogs for creating, editing and
 * deleting a subject, all driven by state read from MateriaViewModel. The composable holds no form
 * data of its own. It reads view-model properties and sends user actions back as calls such as
 * crearMateria, modificarMateria and eliminarMateria. A message set by the view model is shown
 * once in a snackbar and then cleared. The default MateriaViewModel is built through a factory
 * that receives the sharedViewModel instance, so the second parameter's default depends on the
 * first.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.Dropdown
import com.garnotra.kardexdigital.components.FActionButton
import com.garnotra.kardexdigital.components.FormularioDialog
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.viewmodel.MateriaViewModel
import com.garnotra.kardexdigital.viewmodel.MateriaViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel

/**
 * The opt-in is needed because Material3 marks TopAppBar as experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MateriaScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    materiaViewModel: MateriaViewModel = viewModel(factory = MateriaViewModelFactory(sharedViewModel))
) {

    // These values are read directly in the composable body, so the screen shows changes only if
    // the view model backs them with observable Compose state.
    val materias = materiaViewModel.materias
    val isLoading = materiaViewModel.isLoading

    // mensaje is a string resource id, resolved later with context.getString. esExito chooses the
    // snackbar's green or red background.
    val mensaje = materiaViewModel.mensaje
    val esExito = materiaViewModel.esExito

    // The two edited fields are what the edit dialog's inputs display. Typing writes them back
    // through actualizarNombreMateria and actualizarAreaMateria.
    val materiaSeleccionado = materiaViewModel.materiaSeleccionado
    val nombreMateriaEditado = materiaViewModel.nombreMateriaEditado
    val areaMateriaEditado = materiaViewModel.areaMateriaEditado

    // A non-null materiaEliminar is what opens the delete confirmation dialog below.
    val materiaEliminar = materiaViewModel.materiaEliminar

    // Unlike the edit and delete dialogs, the create dialog has an explicit visibility flag,
    // because no existing item is attached to it.
    val mostrandoDialogoCrear = materiaViewModel.mostrandoDialogoCrear
    val nombreMateriaNuevo = materiaViewModel.nombreMateriaNuevo
    val areaMateriaNuevo = materiaViewModel.areaMateriaNuevo
    // Both Dropdowns share this list of area options, and each entry is shown as-is through
    // itemToString = { it }.
    val areas = materiaViewModel.areas

    val context = LocalContext.current
    // remember keeps one host across recompositions. A fresh host on each recomposition would drop
    // a snackbar that is already queued.
    val snackbarHostState = remember { SnackbarHostState() }

    // The effect restarts whenever mensaje changes. showSnackbar suspends until the snackbar is
    // dismissed, and only then does limpiarMensaje reset it. This reset is what lets the same id
    // show again: id A, then null, then A counts as a change, while A followed by A would not
    // relaunch the effect. If mensaje changes mid-display, the running effect is cancelled before
    // it reaches limpiarMensaje.
    LaunchedEffect(mensaje) {
        mensaje?.let {
            // context.getString is used because stringResource is composable and cannot be called
            // inside this coroutine.
            snackbarHostState.showSnackbar(context.getString(it))
            materiaViewModel.limpiarMensaje()
        }
    }

    // The snackbar colour reads esExito when the snackbar is drawn. It therefore reflects the
    // flag's current value, not necessarily its value when the message was set.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = "Materias") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        // The white tint keeps the back arrow visible against the dark app bar
                        // container.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Atrás",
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
            SnackbarHost(hostState = snackbarHostState) { data ->
                Snackbar(
                    snackbarData = data,
                    containerColor = if (esExito) Color(0xFF2E7D32) else Color(0xFFC62828),
                    contentColor = Color.White
                )
            }
        },
        floatingActionButton = {
            FActionButton(
                onClick = { materiaViewModel.mostrarDialogoCrear() },
                iconRes = R.drawable.baseline_add_box_24,
                contentDescription = "Crear Materia",
                containerColor = Color(0xFF013176),
                contentColor = Color.White
            )
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart
        ) {
            // The loading dialog's visibility follows isLoading alone. The grid and the other
            // dialogs stay composed in the same Box while it shows.
            LoadingDialog(
                visible = isLoading,
                mensaje = stringResource(R.string.mensaje_cargando)
            )

            // Adaptive columns fit as many 300dp-minimum columns as the width allows. Under the
            // 900dp cap, 900 minus 32 of padding leaves 868dp, and (868 + 16) / (300 + 16) gives 2
            // columns. On a 360dp-wide screen, 328dp of content gives 1 column.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 300.dp),
                modifier = Modifier
                    .widthIn(max = 900.dp)
                    .fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Each card's callbacks capture their own materia, so selecting or deleting acts
                // on the tapped item. No key is given, so items are tracked by position.
                items(
                    items = materias
                ) { materia ->
                    CardMateria(
                        materia = materia,
                        onEliminarMateria = { materiaViewModel.confirmarEliminar(materia) },
                        onSeleccionarMateria = { materiaViewModel.seleccionarMateria(materia) }
                    )
                }
            }

            // Confirm is always enabled, even with empty fields. Blank fields are flagged only
            // once the view model sets mostrarErrores, not while the user is still typing.
            FormularioDialog(
                visible = mostrandoDialogoCrear,
                titulo = stringResource(R.string.materiasc_crear),
                textoBotonConfirmar = stringResource(R.string.registrar),
                textoBotonCancelar = stringResource(R.string.cancelar),
                confirmEnabled = true,
                onConfirm = { materiaViewModel.crearMateria() },
                onDismiss = { materiaViewModel.cancelarCrear() }
            ) {
                // isError and supportingText test the same condition, and isBlank means an input
                // of only spaces counts as missing.
                OutlinedTextField(
                    value = nombreMateriaNuevo,
                    onValueChange = { materiaViewModel.actualizarNombreMateriaNuevo(it) },
                    label = { Text("Nombre de la materia") },
                    singleLine = true,
                    isError = materiaViewModel.mostrarErrores && nombreMateriaNuevo.isBlank(),
                    supportingText = {
                        if (materiaViewModel.mostrarErrores && nombreMateriaNuevo.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                )

                // An empty area maps to null, so the dropdown shows no selection rather than an
                // empty entry.
                Dropdown(
                    items = areas,
                    selectedItem = areaMateriaNuevo.ifEmpty { null },
                    onItemSelected = { materiaViewModel.actualizarAreaMateriaNuevo(it) },
                    label = stringResource(R.string.materiasc_otf_area_materia),
                    itemToString = { it },
                    isError = materiaViewModel.mostrarErrores && areaMateriaNuevo.isBlank(),
                    supportingText = {
                        if (materiaViewModel.mostrarErrores && areaMateriaNuevo.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    }
                )
            }

            // The edit dialog is open exactly while materiaSeleccionado is non-null.
            // seleccionarMateria opens it and cancelarEdicion closes it, so no separate visibility
            // flag exists.
            FormularioDialog(
                visible = materiaSeleccionado != null,
                titulo = stringResource(R.string.materiasc_modificar),
                textoBotonConfirmar = stringResource(R.string.modificar),
                textoBotonCancelar = stringResource(R.string.cancelar),
                confirmEnabled = true,
                onConfirm = { materiaViewModel.modificarMateria() },
                onDismiss = { materiaViewModel.cancelarEdicion() }
            ) {
                // The edit form uses mostrarErroresEditar, a separate flag from mostrarErrores, so
                // validation state from one form does not mark the other form's fields.
                OutlinedTextField(
                    value = nombreMateriaEditado,
                    onValueChange = { materiaViewModel.actualizarNombreMateria(it) },
                    label = { Text("Nombre de la materia") },
                    singleLine = true,
                    isError = materiaViewModel.mostrarErroresEditar && nombreMateriaEditado.isBlank(),
                    supportingText = {
                        if (materiaViewModel.mostrarErroresEditar && nombreMateriaEditado.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                )

                // As in the create form, an empty edited area becomes null so the dropdown starts
                // unselected.
                Dropdown(
                    items = areas,
                    selectedItem = areaMateriaEditado.ifEmpty { null },
                    onItemSelected = { materiaViewModel.actualizarAreaMateria(it) },
                    label = stringResource(R.string.materiasc_otf_area_materia),
                    itemToString = { it },
                    isError = materiaViewModel.mostrarErroresEditar && areaMateriaEditado.isBlank(),
                    supportingText = {
                        if (materiaViewModel.mostrarErroresEditar && areaMateriaEditado.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    }
                )
            }

            // eliminarMateria takes no argument, so it acts on the materiaEliminar held by the
            // view model. That is the same item named in the dialog text.
            FormularioDialog(
                visible = materiaEliminar != null,
                titulo = stringResource(R.string.materiav_eliminar),
                textoBotonConfirmar = stringResource(R.string.eliminar),
                textoBotonCancelar = stringResource(R.string.cancelar),
                confirmEnabled = true,
                onConfirm = { materiaViewModel.eliminarMateria() },
                onDismiss = { materiaViewModel.cancelarEliminar() }
            ) {
                // The !! relies on this text being composed only while materiaEliminar is set, the
                // same condition that drives visible above. It throws if composed with no
                // pending deletion.
                Text(
                    text = "¿Seguro que deseas eliminar la materia '${materiaEliminar!!.nombre_materia}'?"
                )
            }
        }
    }
}
