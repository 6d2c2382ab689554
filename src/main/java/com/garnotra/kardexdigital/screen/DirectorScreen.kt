/*
 * Renders a screen that lists directors in an adaptive grid and lets the user create, edit, delete
 * and reset directors' passwords or attempt counts. DirectorViewModel holds all the state. The
 * composable copies its fields into locals on each pass and sends every tap and keystroke back to
 * a view model method. Dialogs open and close only through view model state: a flag, or a non-null
 * selected director. A one-shot message id from the view model is shown in a snackbar and then
 * cleared.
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.Composable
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
import com.garnotra.kardexdigital.components.ResetPasswordDialog
import com.garnotra.kardexdigital.components.ResetearNumIntentosDialog
import com.garnotra.kardexdigital.viewmodel.DirectorViewModel
import com.garnotra.kardexdigital.viewmodel.DirectorViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel

/**
 * Both defaults come from the current ViewModelStoreOwner through viewModel(). The factory, which
 * receives sharedViewModel, is only used when no DirectorViewModel exists yet in that store. A
 * later call with a different SharedViewModel still gets the instance that was created first.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DirectorScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    directorViewModel: DirectorViewModel = viewModel(factory = DirectorViewModelFactory(sharedViewModel))
) {
    // These reads happen during composition, so each local holds the value current at this pass.
    // The validation flags (mostrarErrores, mostrarErroresEditar, mostrarErroresResetPassword) are
    // not copied here; they are read directly where each field or dialog uses them.
    val directores = directorViewModel.directores
    val loading = directorViewModel.isLoading
    val mensaje = directorViewModel.mensaje
    val esExito = directorViewModel.esExito
    val directorSeleccionado = directorViewModel.directorSeleccionado
    // The next two selections are used only as visibility tests, non-null meaning the matching
    // dialog is shown. Their contents are never read on this screen.
    val directorResetearPassword = directorViewModel.directorResetearPassword
    val directorResetearNumIntentos = directorViewModel.directorResetearNumIntentos
    val estadoDirectorEditado = directorViewModel.estadoDirectorEditado
    val ciDirectorEditado = directorViewModel.ciDirectorEditado
    val nombreDirectorEditado = directorViewModel.nombreDirectorEditado
    val paternoDirectorEditado = directorViewModel.paternoDirectorEditado
    val maternoDirectorEditado = directorViewModel.maternoDirectorEditado
    val tipoDirectorEditado = directorViewModel.tipoDirectorEditado
    val directorEliminar = directorViewModel.directorEliminar
    val mostrandoDialogoCrear = directorViewModel.mostrandoDialogoCrear
    val ciDirectorNuevo = directorViewModel.ciDirectorNuevo
    val nombreDirectorNuevo = directorViewModel.nombreDirectorNuevo
    val paternoDirectorNuevo = directorViewModel.paternoDirectorNuevo
    val maternoDirectorNuevo = directorViewModel.maternoDirectorNuevo
    val tipoDirectorNuevo = directorViewModel.tipoDirectorNuevo
    val ciUsuarioPassword = directorViewModel.ciUsuarioPassword
    val nombreUsuarioPassword = directorViewModel.nombreUsuarioPassword
    val paternoUsuarioPassword = directorViewModel.paternoUsuarioPassword
    val maternoUsuariorPassword = directorViewModel.maternoUsuariorPassword

    // The context is needed because mensaje is passed to getString, so it must be a string
    // resource id rather than display text.
    val context = LocalContext.current
    // remember keeps the same host across recompositions. Without it, every recomposition would
    // create a new host and drop a snackbar that is showing or queued.
    val snackbarHostState = remember { SnackbarHostState() }

    // Mostrar Snackbar cuando haya mensaje
    LaunchedEffect(mensaje) {
        // The effect restarts whenever mensaje changes. showSnackbar suspends until the snackbar
        // is dismissed, so limpiarMensaje runs only after that. If mensaje changes while a
        // snackbar is showing, the old coroutine is cancelled before it clears anything, and the
        // new run shows the new message. When the clear sets mensaje to null, the effect restarts
        // and this check makes it do nothing.
        if (mensaje != null) {
            // Clearing after showing matters because the effect is keyed on the value. If the same
            // resource id were set again without going through null, the key would not change and
            // no snackbar would appear.
            snackbarHostState.showSnackbar(context.getString(mensaje))
            directorViewModel.limpiarMensaje()
        }
    }

    // Scaffold supplies the top bar, the snackbar host and the floating button, and passes
    // paddingValues for the body. The snackbar color reads esExito when the snackbar composes, not
    // when the message was queued: green when true, red otherwise.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Directores") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        // The enclosing button pops a single back stack entry. The icon has a null
                        // contentDescription, so it carries no spoken label.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = null,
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
            SnackbarHost(hostState = snackbarHostState) { snackbarData ->
                Snackbar(
                    snackbarData = snackbarData,
                    containerColor = if (esExito) Color(0xFF2E7D32) else Color(0xFFC62828),
                    contentColor = Color.White
                )
            }
        },
        floatingActionButton = {
            FActionButton(
                onClick = { directorViewModel.mostrarDialogoCrear() },
                iconRes = R.drawable.baseline_add_box_24,
                contentDescription = "Crear Director",
                containerColor = Color(0xFF013176),
                contentColor = Color.White
            )
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            // The loading dialog is composed whenever this screen is, and its visibility follows
            // isLoading. The grid and the other dialogs stay composed underneath while it shows.
            LoadingDialog(
                visible = loading,
                mensaje = stringResource(R.string.mensaje_cargando)
            )

            // With the width capped at 900dp and 16dp content padding, 868dp is left for columns.
            // Adaptive gives (868 + 16) / (300 + 16) = 2 whole columns, each (868 − 16) / 2 =
            // 426dp wide. On a 400dp phone, 368dp remains and (368 + 16) / 316 gives 1 column. The
            // Box aligns content TopStart by default, so on wider screens the capped grid stays at
            // the left.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 300.dp),
                modifier = Modifier
                    .widthIn(max = 900.dp)
                    .fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // No key is given, so cards are identified by position. After an item is removed,
                // any state remembered inside a card moves to the card that takes its index. Each
                // card's four callbacks just hand the tapped director to the matching view model
                // selection method.
                items(
                    items = directores
                ) { director ->
                    DirectorCardItem(
                        director = director,
                        onEditDirectorIntent = { directorViewModel.seleccionarDirector(it) },
                        onEliminarDirectorIntent = { directorViewModel.confirmarEliminar(it) },
                        onMostrarModalReset = { directorViewModel.seleccionarDirectorResetearPassword(it) },
                        onResetIntentos = { directorViewModel.seleccionarDirectorResetearNumIntentos(it) }
                    )
                }
            }

            // This dialog and the three below are always composed, and each one hides itself
            // through its visible flag. Confirm is always enabled, so pressing it always calls
            // crearDirector. Required-field errors only appear once the view model turns
            // mostrarErrores on; this screen reads that flag but never sets it.
            FormularioDialog(
                visible = mostrandoDialogoCrear,
                titulo = stringResource(R.string.directors_crear),
                textoBotonConfirmar = stringResource(R.string.registrar),
                textoBotonCancelar = stringResource(R.string.cancelar),
                confirmEnabled = true,
                onConfirm = { directorViewModel.crearDirector() },
                onDismiss = { directorViewModel.cancelarCrear() }
            ) {
                // isError and supportingText use the same test, so the red outline and the message
                // always appear together. isBlank treats whitespace as empty: with errors on, a CI
                // of "   " is flagged just like "".
                OutlinedTextField(
                    value = ciDirectorNuevo,
                    onValueChange = { directorViewModel.actualizarCiDirectorNuevo(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("CI") },
                    singleLine = true,
                    isError = directorViewModel.mostrarErrores && ciDirectorNuevo.isBlank(),
                    supportingText = {
                        if (directorViewModel.mostrarErrores && ciDirectorNuevo.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    }
                )

                // Same required-field rule as CI: the error shows only while mostrarErrores is on
                // and the name is blank or whitespace.
                OutlinedTextField(
                    value = nombreDirectorNuevo,
                    onValueChange = { directorViewModel.actualizarNombreDirectorNuevo(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Nombre") },
                    singleLine = true,
                    isError = directorViewModel.mostrarErrores && nombreDirectorNuevo.isBlank(),
                    supportingText = {
                        if (directorViewModel.mostrarErrores && nombreDirectorNuevo.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    }
                )

                // Same required-field rule applies to the paternal surname.
                OutlinedTextField(
                    value = paternoDirectorNuevo,
                    onValueChange = { directorViewModel.actualizarPaternoDirectorNuevo(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Apellido Paterno") },
                    singleLine = true,
                    isError = directorViewModel.mostrarErrores && paternoDirectorNuevo.isBlank(),
                    supportingText = {
                        if (directorViewModel.mostrarErrores && paternoDirectorNuevo.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    }
                )

                // This field has no isError or supportingText, so the create form never marks the
                // maternal surname as missing.
                OutlinedTextField(
                    value = maternoDirectorNuevo,
                    onValueChange = { directorViewModel.actualizarMaternoDirectorNuevo(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Apellido Materno") },
                    singleLine = true
                )

                // Tipo is typed as free text here, not picked from a list. It follows the same
                // blank check as CI, name and paternal surname.
                OutlinedTextField(
                    value = tipoDirectorNuevo,
                    onValueChange = { directorViewModel.actualizarTipoDirectorNuevo(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Tipo") },
                    singleLine = true,
                    isError = directorViewModel.mostrarErrores && tipoDirectorNuevo.isBlank(),
                    supportingText = {
                        if (directorViewModel.mostrarErrores && tipoDirectorNuevo.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    }
                )
            }

            // Visibility depends only on directorSeleccionado, so the dialog stays open until the
            // view model sets it back to null. The create and edit forms use separate error flags,
            // so errors shown in one form do not appear in the other.
            FormularioDialog(
                visible = directorSeleccionado != null,
                titulo = stringResource(R.string.directors_modificar),
                textoBotonConfirmar = stringResource(R.string.modificar),
                textoBotonCancelar = stringResource(R.string.cancelar),
                confirmEnabled = true,
                onConfirm = { directorViewModel.modificarDirector() },
                onDismiss = { directorViewModel.cancelarEdicion() }
            ) {
                // The options and current selection are read inside the dialog content. They are
                // only read when this content composes.
                val opcionesEstado = directorViewModel.opcionesEstado
                val estadoSeleccionado = directorViewModel.estadoSeleccionado

                // Each option is shown by its nombre. Choosing one goes to
                // actualizarEstadoDirector, while the shown selection comes from
                // estadoSeleccionado, so the list only changes after the view model updates that
                // value.
                Dropdown(
                    items = opcionesEstado,
                    selectedItem = estadoSeleccionado,
                    onItemSelected = { directorViewModel.actualizarEstadoDirector(it) },
                    label = stringResource(R.string.usuario_estado),
                    itemToString = { it.nombre }
                )

                // The edit fields show the copies held in the view model's ...Editado values. Each
                // keystroke goes to the matching actualizar method rather than changing the tapped
                // director directly.
                OutlinedTextField(
                    value = ciDirectorEditado,
                    onValueChange = { directorViewModel.actualizarCiDirector(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("CI") },
                    singleLine = true,
                    isError = directorViewModel.mostrarErroresEditar && ciDirectorEditado.isBlank(),
                    supportingText = {
                        if (directorViewModel.mostrarErroresEditar && ciDirectorEditado.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    }
                )

                // Required under mostrarErroresEditar: blank or whitespace-only names show the
                // error once that flag is on.
                OutlinedTextField(
                    value = nombreDirectorEditado,
                    onValueChange = { directorViewModel.actualizarNombreDirector(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Nombre") },
                    singleLine = true,
                    isError = directorViewModel.mostrarErroresEditar && nombreDirectorEditado.isBlank(),
                    supportingText = {
                        if (directorViewModel.mostrarErroresEditar && nombreDirectorEditado.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    }
                )

                // Same edit-mode rule applies to the paternal surname.
                OutlinedTextField(
                    value = paternoDirectorEditado,
                    onValueChange = { directorViewModel.actualizarPaternoDirector(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Apellido Paterno") },
                    singleLine = true,
                    isError = directorViewModel.mostrarErroresEditar && paternoDirectorEditado.isBlank(),
                    supportingText = {
                        if (directorViewModel.mostrarErroresEditar && paternoDirectorEditado.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    }
                )

                // As in the create form, the maternal surname has no error state while editing.
                OutlinedTextField(
                    value = maternoDirectorEditado,
                    onValueChange = { directorViewModel.actualizarMaternoDirector(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Apellido Materno") },
                    singleLine = true
                )

                // Tipo is required in edit mode too, with the same blank check tied to
                // mostrarErroresEditar.
                OutlinedTextField(
                    value = tipoDirectorEditado,
                    onValueChange = { directorViewModel.actualizarTipoDirector(it) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Tipo") },
                    singleLine = true,
                    isError = directorViewModel.mostrarErroresEditar && tipoDirectorEditado.isBlank(),
                    supportingText = {
                        if (directorViewModel.mostrarErroresEditar && tipoDirectorEditado.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    }
                )
            }

            // AlertDialog para Resetear Password
            ResetPasswordDialog(
                visible = directorResetearPassword != null,
                ciValue = ciUsuarioPassword,
                onCiChange = { directorViewModel.actualizarCiUsuario(it) },
                nombreValue = nombreUsuarioPassword,
                onNombreChange = { directorViewModel.actualizarNombreUsuario(it) },
                paternoValue = paternoUsuarioPassword,
                onPaternoChange = { directorViewModel.actualizarPaternoUsuario(it) },
                maternoValue = maternoUsuariorPassword,
                onMaternoChange = { directorViewModel.actualizarMaternoUsuario(it) },
                mostrarErrores = directorViewModel.mostrarErroresResetPassword,
                onConfirm = { directorViewModel.resetearPassword() },
                onDismiss = { directorViewModel.cancelarResetearPassword() }
            )

            // AlertDialog para Resetear Numero de Intentos
            ResetearNumIntentosDialog(
                visible = directorResetearNumIntentos != null,
                onConfirm = { directorViewModel.resetearNumIntentos() },
                onDismiss = { directorViewModel.cancelarResetearNumIntentos() }
            )
        }
    }
}
