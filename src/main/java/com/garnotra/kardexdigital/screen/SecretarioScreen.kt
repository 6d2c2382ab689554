/*
 * Shows the list of secretarios and lets the user create one, edit one, reset a secretario's
 * password, or reset their attempt count. Every piece of data and every dialog flag comes from
 * SecretarioViewModel. The screen only reads that state and sends each user action back as a view
 * model call. A dialog is visible while its flag or selected secretario is set, and its confirm or
 * dismiss handler is expected to clear that value. Result messages come back as string resource
 * ids and are shown once in a snackbar, then cleared.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import com.garnotra.kardexdigital.components.Dropdown
import com.garnotra.kardexdigital.components.FActionButton
import com.garnotra.kardexdigital.components.FormularioDialog
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.components.ResetPasswordDialog
import com.garnotra.kardexdigital.components.ResetearNumIntentosDialog
import com.garnotra.kardexdigital.viewmodel.SecretarioViewModel
import com.garnotra.kardexdigital.viewmodel.SecretarioViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel
import com.garnotra.kardexdigital.R

/**
 * Default arguments are evaluated in order, so the SecretarioViewModel factory can be given the
 * sharedViewModel resolved just before it. A new factory object is built on every call. However,
 * viewModel() returns the instance already in the ViewModelStore when one exists, so the factory
 * only matters the first time the screen is shown in that store.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SecretarioScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    secretarioViewModel: SecretarioViewModel =
        viewModel(factory = SecretarioViewModelFactory(sharedViewModel))
) {
    // These locals are plain reads taken on each composition. The lambdas below use these
    // snapshots, while a few values (the error flags, opcionesEstado, estadoSeleccionado) are read
    // straight from the view model inside their own content blocks.
    val secretarios = secretarioViewModel.secretarios
    val loading = secretarioViewModel.isLoading
    val mensaje = secretarioViewModel.mensaje
    val esExito = secretarioViewModel.esExito
    // When this is non-null, the edit dialog is open. The edit fields below show the view model's
    // *Editado copies, not this object.
    val secretarioSeleccionado = secretarioViewModel.secretarioSeleccionado
    val secretarioResetearPassword = secretarioViewModel.secretarioResetearPassword
    val secretarioResetearNumIntentos = secretarioViewModel.secretarioResetearNumIntentos
    // estadoEditado is read here but never passed to any widget. The state Dropdown uses
    // estadoSeleccionado instead.
    val estadoEditado = secretarioViewModel.estadoSecretarioEditado
    val ciEditado = secretarioViewModel.ciSecretarioEditado
    val nombreEditado = secretarioViewModel.nombreSecretarioEditado
    val paternoEditado = secretarioViewModel.paternoSecretarioEditado
    val maternoEditado = secretarioViewModel.maternoSecretarioEditado
    val tipoEditado = secretarioViewModel.tipoSecretarioEditado
    val secretarioEliminar = secretarioViewModel.secretarioEliminar

    // This flag and the five *Nuevo values drive the create dialog. They are kept apart from the
    // *Editado values, so an open create form and an open edit form do not overwrite each other's
    // text.
    val mostrandoDialogoCrear = secretarioViewModel.mostrandoDialogoCrear
    val ciNuevo = secretarioViewModel.ciSecretarioNuevo
    val nombreNuevo = secretarioViewModel.nombreSecretarioNuevo
    val paternoNuevo = secretarioViewModel.paternoSecretarioNuevo
    val maternoNuevo = secretarioViewModel.maternoSecretarioNuevo
    val tipoNuevo = secretarioViewModel.tipoSecretarioNuevo

    // These four values fill the reset-password dialog's fields. They are separate from both the
    // create and edit sets.
    val ciUsuarioPassword = secretarioViewModel.ciUsuarioPassword
    val nombreUsuarioPassword = secretarioViewModel.nombreUsuarioPassword
    val paternoUsuarioPassword = secretarioViewModel.paternoUsuarioPassword
    val maternoUsuarioPassword = secretarioViewModel.maternoUsuariorPassword

    // The snackbar state is remembered so the same host survives recomposition. A new instance on
    // each pass would lose any snackbar already queued.
    val snackbarHostState = remember { SnackbarHostState() }
    // The context is captured here so the message id can be resolved inside the coroutine below,
    // where the composable stringResource cannot be called.
    val context = LocalContext.current

    // The effect restarts whenever mensaje changes. If a new message arrives while one is still
    // showing, the running coroutine is cancelled before it reaches limpiarMensaje, and the new
    // message is shown instead.
    LaunchedEffect(mensaje) {
        // When mensaje is null, nothing is shown. Because limpiarMensaje sets it back, later
        // sending the same id again still changes the key and triggers the effect.
        mensaje?.let {
            // Because getString is called with it, mensaje holds a string resource id rather than
            // text. showSnackbar suspends until the snackbar times out or is dismissed.
            snackbarHostState.showSnackbar(context.getString(it))
            // The message is cleared only after the snackbar closes. If it were never cleared, the
            // key would stay the same and a repeat of the same message would not show.
            secretarioViewModel.limpiarMensaje()
        }
    }

    // The snackbar colour uses esExito as read on the current composition. It is green when true
    // and red otherwise, so esExito should be set together with mensaje for the colour to match
    // the text.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.secretarios_titulo)) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        // The icon is tinted white to match the title colour on the dark blue bar.
                        // Tapping it pops this screen off the back stack.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver", tint = Color.White)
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
                onClick = { secretarioViewModel.mostrarDialogoCrear() },
                iconRes = R.drawable.baseline_add_box_24,
                contentDescription = "Crear Secretario",
                containerColor = Color(0xFF013176),
                contentColor = Color.White)
        }
    ) { paddingValues ->

        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentAlignment = Alignment.TopStart
        ) {
            // Whether it shows depends only on isLoading. This call is placed before the grid in
            // the Box.
            LoadingDialog(visible = loading, mensaje = stringResource(R.string.mensaje_cargando))

            // Adaptive columns use count = max((available + spacing) / (minSize + spacing), 1),
            // where available is the width after content padding. At the 900dp cap: (868 + 16) /
            // 316 = 2 columns, each about 426dp wide. On a 360dp screen: (328 + 16) / 316 = 1
            // column. Because of widthIn, the grid never grows past 900dp, and it sits at the top
            // start of the Box.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 300.dp),
                modifier = Modifier
                    .widthIn(max = 900.dp)
                    .fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Each card forwards its secretario to one of three view model selectors. Setting
                // a selection is what opens the matching dialog below, so the cards never open
                // dialogs themselves.
                items(secretarios) { secretario ->
                    SecretarioItem(
                        secretario = secretario,
                        onModificar = { sec ->
                            secretarioViewModel.seleccionarSecretario(sec)
                        },
                        onResetearPassword = { sec ->
                            secretarioViewModel.seleccionarSecretarioResetearPassword(sec)
                        },
                        onResetearIntentos = { sec ->
                            secretarioViewModel.seleccionarSecretarioResetearNumIntentos(sec)
                        }
                    )
                }
            }

            // The create form opens when mostrandoDialogoCrear is true. Confirming calls
            // crearSecretario, and dismissing calls cancelarCrear. The unnamed true is passed by
            // position as this composable's sixth parameter.
            FormularioDialog(
                visible = mostrandoDialogoCrear,
                titulo = stringResource(R.string.secretarios_crear),
                textoBotonConfirmar = stringResource(R.string.registrar),
                textoBotonCancelar = stringResource(R.string.cancelar),
                true,
                onConfirm = { secretarioViewModel.crearSecretario() },
                onDismiss = { secretarioViewModel.cancelarCrear() }
            ) {
                // Required fields show their error only after the view model sets mostrarErrores.
                // Until then, empty fields look normal. isBlank means a value made only of spaces
                // also counts as missing.
                OutlinedTextField(
                    value = ciNuevo,
                    onValueChange = { secretarioViewModel.actualizarCiSecretarioNuevo(it) },
                    label = { Text(stringResource(R.string.usuario_ci)) },
                    modifier = Modifier.fillMaxWidth(),
                    supportingText = {
                        if (secretarioViewModel.mostrarErrores && ciNuevo.isBlank()) {
                            // supportingText and isError use the same condition, so the message
                            // and the red outline always appear together.
                            Text("Este campo es obligatorio")
                        }
                    },
                    isError = secretarioViewModel.mostrarErrores && ciNuevo.isBlank(),
                    singleLine = true
                )

                OutlinedTextField(
                    value = nombreNuevo,
                    onValueChange = { secretarioViewModel.actualizarNombreSecretarioNuevo(it) },
                    label = { Text(stringResource(R.string.usuario_nombres)) },
                    modifier = Modifier.fillMaxWidth(),
                    supportingText = {
                        if (secretarioViewModel.mostrarErrores && nombreNuevo.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    },
                    isError = secretarioViewModel.mostrarErrores && nombreNuevo.isBlank(),
                    singleLine = true
                )

                OutlinedTextField(
                    value = paternoNuevo,
                    onValueChange = { secretarioViewModel.actualizarPaternoSecretarioNuevo(it) },
                    label = { Text(stringResource(R.string.usuario_apellido_paterno)) },
                    modifier = Modifier.fillMaxWidth(),
                    supportingText = {
                        if (secretarioViewModel.mostrarErrores && paternoNuevo.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    },
                    isError = secretarioViewModel.mostrarErrores && paternoNuevo.isBlank(),
                    singleLine = true
                )

                // The maternal surname has no supportingText or isError. It is the only create
                // field left optional here.
                OutlinedTextField(
                    value = maternoNuevo,
                    onValueChange = { secretarioViewModel.actualizarMaternoSecretarioNuevo(it) },
                    label = { Text(stringResource(R.string.usuario_apellido_materno)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )

                // The tipo field is typed freely, unlike estado in the edit form, which is chosen
                // from a fixed list through the Dropdown.
                OutlinedTextField(
                    value = tipoNuevo,
                    onValueChange = { secretarioViewModel.actualizarTipoSecretarioNuevo(it) },
                    label = { Text(stringResource(R.string.secretario_tipo)) },
                    modifier = Modifier.fillMaxWidth(),
                    supportingText = {
                        if (secretarioViewModel.mostrarErrores && tipoNuevo.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    },
                    isError = secretarioViewModel.mostrarErrores && tipoNuevo.isBlank(),
                    singleLine = true
                )
            }

            // The edit form is visible exactly while secretarioSeleccionado is non-null.
            // Confirming calls modificarSecretario, and dismissing calls cancelarEdicion.
            FormularioDialog(
                visible = secretarioSeleccionado != null,
                titulo = stringResource(R.string.secretarios_modificar),
                textoBotonConfirmar = stringResource(R.string.modificar),
                textoBotonCancelar = stringResource(R.string.cancelar),
                true,
                onConfirm = { secretarioViewModel.modificarSecretario() },
                onDismiss = { secretarioViewModel.cancelarEdicion() }
            ) {
                // The options and the current choice are read inside the dialog content, so they
                // are evaluated only while this content is composed.
                val opciones = secretarioViewModel.opcionesEstado
                val seleccionado = secretarioViewModel.estadoSeleccionado
                // itemToString shows each option by its nombre. The chosen item is passed to
                // actualizarEstadoSecretario, not written here.
                Dropdown(
                    items = opciones,
                    selectedItem = seleccionado,
                    onItemSelected = { secretarioViewModel.actualizarEstadoSecretario(it) },
                    label = stringResource(R.string.usuario_estado),
                    itemToString = { it.nombre }
                )

                // Edit fields check mostrarErroresEditar, a flag separate from mostrarErrores.
                // Errors raised in the create form therefore do not mark the edit form.
                OutlinedTextField(
                    value = ciEditado,
                    onValueChange = { secretarioViewModel.actualizarCiSecretario(it) },
                    label = { Text(stringResource(R.string.usuario_ci)) },
                    modifier = Modifier.fillMaxWidth(),
                    supportingText = {
                        if (secretarioViewModel.mostrarErroresEditar && ciEditado.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    },
                    isError = secretarioViewModel.mostrarErroresEditar && ciEditado.isBlank(),
                    singleLine = true
                )

                OutlinedTextField(
                    value = nombreEditado,
                    onValueChange = { secretarioViewModel.actualizarNombreSecretario(it) },
                    label = { Text(stringResource(R.string.usuario_nombres)) },
                    modifier = Modifier.fillMaxWidth(),
                    supportingText = {
                        if (secretarioViewModel.mostrarErroresEditar && nombreEditado.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    },
                    isError = secretarioViewModel.mostrarErroresEditar && nombreEditado.isBlank(),
                    singleLine = true
                )

                OutlinedTextField(
                    value = paternoEditado,
                    onValueChange = { secretarioViewModel.actualizarPaternoSecretario(it) },
                    label = { Text(stringResource(R.string.usuario_apellido_paterno)) },
                    modifier = Modifier.fillMaxWidth(),
                    supportingText = {
                        if (secretarioViewModel.mostrarErroresEditar && paternoEditado.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    },
                    isError = secretarioViewModel.mostrarErroresEditar && paternoEditado.isBlank(),
                    singleLine = true
                )

                // As in the create form, the maternal surname is the one edit field with no blank
                // check.
                OutlinedTextField(
                    value = maternoEditado,
                    onValueChange = { secretarioViewModel.actualizarMaternoSecretario(it) },
                    label = { Text(stringResource(R.string.usuario_apellido_materno)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )

                OutlinedTextField(
                    value = tipoEditado,
                    onValueChange = { secretarioViewModel.actualizarTipoSecretario(it) },
                    label = { Text(stringResource(R.string.secretario_tipo)) },
                    modifier = Modifier.fillMaxWidth(),
                    supportingText = {
                        if (secretarioViewModel.mostrarErroresEditar && tipoEditado.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    },
                    isError = secretarioViewModel.mostrarErroresEditar && tipoEditado.isBlank(),
                    singleLine = true
                )
            }

            // Each dialog has its own selection (secretarioSeleccionado, secretarioResetearPassword
            // and secretarioResetearNumIntentos), so each opens independently. If more than one is
            // set at the same time, several dialogs are shown together.
            val mostrarErroresResetPassword = secretarioViewModel.mostrarErroresResetPassword
            // The dialog gets the four *UsuarioPassword values and their actualizar*Usuario
            // setters. It shows errors according to the mostrarErroresResetPassword value read
            // just above. Confirming calls resetearPassword, and dismissing calls
            // cancelarResetearPassword.
            ResetPasswordDialog(
                visible = secretarioResetearPassword != null,
                ciValue = ciUsuarioPassword, onCiChange = { secretarioViewModel.actualizarCiUsuario(it) },
                nombreValue = nombreUsuarioPassword, onNombreChange = { secretarioViewModel.actualizarNombreUsuario(it) },
                paternoValue = paternoUsuarioPassword, onPaternoChange = { secretarioViewModel.actualizarPaternoUsuario(it) },
                maternoValue = maternoUsuarioPassword, onMaternoChange = { secretarioViewModel.actualizarMaternoUsuario(it) },
                mostrarErrores = mostrarErroresResetPassword,
                onConfirm = { secretarioViewModel.resetearPassword() },
                onDismiss = { secretarioViewModel.cancelarResetearPassword() }
            )

            // Open while secretarioResetearNumIntentos is non-null. It has no input fields, so
            // confirming depends only on the view model's selected secretario.
            ResetearNumIntentosDialog(
                visible = secretarioResetearNumIntentos != null,
                onConfirm = { secretarioViewModel.resetearNumIntentos() },
                onDismiss = { secretarioViewModel.cancelarResetearNumIntentos() }
            )
        }
    }
}
