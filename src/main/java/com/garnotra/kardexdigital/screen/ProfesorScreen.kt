/*
 * Renders a screen for managing profesores: a search field, a grid of profesor cards and four
 * dialogs for creating, editing, resetting a password and resetting an attempt count. All data and
 * form state live in ProfesorViewModel. The composable reads its properties on each composition
 * and sends every keystroke, selection and button press back through its methods, so the view
 * model alone owns the values. The create dialog is shown by a boolean flag, and the other three
 * are shown while their selected profesor is non-null. Messages the view model sets reach a
 * snackbar through a LaunchedEffect and are then cleared.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Snackbar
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.FormularioDialog
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.components.ResetPasswordDialog
import com.garnotra.kardexdigital.components.ResetearNumIntentosDialog
import com.garnotra.kardexdigital.components.Dropdown
import com.garnotra.kardexdigital.components.FActionButton
import com.garnotra.kardexdigital.viewmodel.ProfesorViewModel
import com.garnotra.kardexdigital.viewmodel.ProfesorViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel

/**
 * Both view models come from Compose's viewModel(), which returns the instance already held for
 * this owner if one exists. The ProfesorViewModelFactory built around the shared view model
 * therefore only matters on the first creation; later compositions get the same ProfesorViewModel
 * back even though a new factory object is passed.
 */
@Composable
fun ProfesorScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    profesorViewModel: ProfesorViewModel = viewModel(factory = ProfesorViewModelFactory(sharedViewModel))
){
    // Each local holds the view-model value read during this composition. Handlers below never
    // assign these locals; they call view-model methods, and the screen shows a new value only
    // once the view model holds it.
    val profesoresFiltrados = profesorViewModel.profesoresFiltrados
    val busqueda = profesorViewModel.busqueda
    val loading = profesorViewModel.isLoading
    val mensaje = profesorViewModel.mensaje
    val esExito = profesorViewModel.esExito
    val profesorSelecionado = profesorViewModel.profesorSelecionado
    val profesorResetearPassword = profesorViewModel.profesorResetearPassword
    val profesorResetearNumIntentos = profesorViewModel.profesorResetearNumIntentos
    val estadoProfesorEditado = profesorViewModel.estadoProfesoEditado
    val ciProfesorEditado = profesorViewModel.ciProfesorEditado
    val nombreProfesorEditado = profesorViewModel.nombreProfesorEditado
    val paternoProfesorEditado = profesorViewModel.paternoProfesorEditado
    val maternoProfesorEditado = profesorViewModel.maternoProfesorEditado
    val areaProfesorEditado = profesorViewModel.areaProfesorEditado
    val profesorEliminar = profesorViewModel.profesorEliminar
    val mostrandoDialogoCrear = profesorViewModel.mostrandoDialogoCrear
    val ciProfesorNuevo = profesorViewModel.ciProfesorNuevo
    val nombreProfesorNuevo = profesorViewModel.nombreProfesorNuevo
    val paternoProfesorNuevo = profesorViewModel.paternoProfesorNuevo
    val maternoProfesorNuevo = profesorViewModel.maternoProfesorNuevo
    val areaProfesorNuevo = profesorViewModel.areaProfesorNuevo
    val ciUsuarioPassword = profesorViewModel.ciUsuarioPassword
    val nombreUsuarioPassword = profesorViewModel.nombreUsuarioPassword
    val paternoUsuarioPassword = profesorViewModel.paternoUsuarioPassword
    val maternoUsuarioPassword = profesorViewModel.maternoUsuariorPassword
    // One list of area strings feeds both the create and the edit area dropdowns, so both forms
    // always offer the same choices.
    val areas = profesorViewModel.areas
    // The context is captured here because stringResource is a composable call and can't be used
    // inside the coroutine of the effect below, while Context.getString can.
    val ctxt = LocalContext.current
    // remember keeps one SnackbarHostState across recompositions; creating a new one on each pass
    // would drop a snackbar that is still showing or queued.
    val snackBarHostState = remember { SnackbarHostState()}
    // The effect is keyed on mensaje, so it runs again only when that value changes. If mensaje
    // changes while a snackbar is still up, the running coroutine is cancelled and restarted with
    // the new value, and the old limpiarMensaje call is skipped.
    LaunchedEffect(key1 = mensaje) {
        mensaje?.let {
            // mensaje is a string resource id, resolved to text here. showSnackbar suspends until
            // the snackbar is dismissed or times out, so limpiarMensaje runs only after it is
            // gone.
            snackBarHostState.showSnackbar(ctxt.getString(it))
            profesorViewModel.limpiarMensaje()
        }
    }
    // Scaffold hands its insets to the content as paddingValues so the list starts below the top
    // bar. The snackbar color is read from esExito each time the snackbar is drawn, not stored
    // with the message, so if esExito changes while a snackbar is showing, its color follows the
    // new value.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(
                    text = stringResource(R.string.profesorsc_titulo),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.Bold
                )},
                navigationIcon = {
                    IconButton(onClick = {
                        navController.popBackStack()
                    }) {
                        // Pressing back calls popBackStack, which returns to the previous
                        // destination; if the back stack has nothing to pop it returns false and
                        // the screen stays.
                        Icon(
                            painter = painterResource(R.drawable.arrow_back_24),
                            contentDescription = "Regresar",
                            tint = Color.White
                        )
                    }

                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF013176), // AZUL PRIMARIO
                    titleContentColor = Color.White, // TEXTO BLANCO
                )
            )
        },
        snackbarHost = {
            SnackbarHost(
                hostState = snackBarHostState
            ) { data ->
                Snackbar(
                    snackbarData = data,
                    containerColor = if (esExito) Color(0xFF2E7D32)
                    else Color(0xFFC62828),
                    contentColor = Color.White
                )
            }
        },
        floatingActionButton = {
            FActionButton(
                onClick = { profesorViewModel.mostrarDialogoCrear() },
                iconRes = R.drawable.baseline_add_box_24,
                contentDescription = "Crear Profesor",
                containerColor = Color(0xFF013176), // AZUL PRIMARIO
                contentColor = Color.White, // TEXTO BLANCO
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(Color(0xFFF5F5F5)) // FONDO GRIS CLARO
        ) {
            // BARRA DE BÚSQUEDA
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                // The field displays busqueda from the view model and writes every change through
                // onBusquedaChange. Typed text therefore appears only after the view model has
                // stored it.
                OutlinedTextField(
                    value = busqueda,
                    onValueChange = profesorViewModel::onBusquedaChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp),
                    label = { Text(text = "Buscar Profesor") },
                    leadingIcon = {
                        Icon(
                            painter = painterResource(R.drawable.search_24),
                            contentDescription = "Buscar",
                            tint = Color(0xFF013176) // AZUL PRIMARIO
                        )
                    },
                    trailingIcon = {
                        if (busqueda.isNotEmpty()) {
                            // The clear button exists only while the query is non-empty. It sends
                            // "" through the same onBusquedaChange path as typing, so clearing is
                            // handled exactly like deleting every character.
                            IconButton(onClick = { profesorViewModel.onBusquedaChange("") }) {
                                Icon(
                                    painter = painterResource(R.drawable.cancelar_24),
                                    contentDescription = "Limpiar",
                                    tint = Color.Gray
                                )
                            }
                        }
                    },
                    singleLine = true
                )
            }
            // weight(1f) gives this Box all the Column height left under the search card. Its
            // children stack in declaration order, so later ones (the grid, then the dialogs) draw
            // above earlier ones.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f)
            ) {
                // INDICADOR DE CARGA
                LoadingDialog(
                    visible = loading,
                    mensaje = stringResource(R.string.mensaje_cargando)
                )
                // MENSAJE SI NO HAY RESULTADOS
                if (profesoresFiltrados.isEmpty() && !loading) {
                    // The empty message needs both an empty list and loading false. During a load
                    // the list can be empty, and only the loading dialog is shown then.
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "No se encontraron profesores",
                            color = Color.Gray,
                            fontSize = 16.sp
                        )
                    }
                }
                // The grid is composed even when the list is empty; it then simply draws no cards
                // over the message. widthIn(max = 900.dp) caps the width before fillMaxSize fills
                // it, and the grid sits at the Box's top-start. Adaptive(300.dp) fits as many
                // columns of at least 300dp as the width allows after the 16dp padding on each
                // side and 16dp gaps. At 900dp there are 868dp to share: (868 + 16) / 316 = 2.79,
                // so 2 columns of 426dp. On a 360dp screen there are 328dp, giving 1 column.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(300.dp),
                    modifier = Modifier
                        .widthIn(max = 900.dp)
                        .fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // No key is given to items, so each card's identity follows its position in
                    // profesoresFiltrados; when the filter changes, a position can show a
                    // different profesor.
                    items(profesoresFiltrados) { profesor ->
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
                        ) {
                            // The card content receives the whole view model rather than separate
                            // callbacks, so any action started from a card goes straight to the
                            // same instance that drives these dialogs.
                            ProfesorCardContent(profesor, profesorViewModel)
                        }
                    }
                }
                // DIALOGO PARA CREAR PROFESOR
                FormularioDialog(
                    visible = mostrandoDialogoCrear,
                    titulo = stringResource(R.string.profesorsc_crear),
                    onConfirm = { profesorViewModel.crearProfesor() },
                    onDismiss = { profesorViewModel.cancelarCrear() },
                    textoBotonConfirmar = stringResource(R.string.registrar),
                    textoBotonCancelar = stringResource(R.string.cancelar),
                ) {
                    // A field is marked as an error only when mostrarErrores is true and its value
                    // is blank. Before that flag is set, empty fields look normal. isBlank also
                    // counts whitespace-only input such as "  " as empty.
                    OutlinedTextField(
                        value = ciProfesorNuevo,
                        modifier = Modifier.fillMaxWidth(),
                        onValueChange = profesorViewModel::actualizarCiProfesorNuevo,
                        label = { Text(text = "Carnet") },
                        supportingText = {
                            if (profesorViewModel.mostrarErrores && ciProfesorNuevo.isBlank()) {
                                // The same condition is written twice, for the supporting text and
                                // for isError, and both copies must change together or the message
                                // and the red outline will disagree.
                                Text(text = "Este campo es obligatorio")
                            }
                        },
                        isError = profesorViewModel.mostrarErrores && ciProfesorNuevo.isBlank(),
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = nombreProfesorNuevo,
                        modifier = Modifier.fillMaxWidth(),
                        onValueChange = profesorViewModel::actualizarNombreProfesorNuevo,
                        label = { Text(text = "Nombre") },
                        supportingText = {
                            if (profesorViewModel.mostrarErrores && nombreProfesorNuevo.isBlank()) {
                                Text(text = "Este campo es obligatorio")
                            }
                        },
                        isError = profesorViewModel.mostrarErrores && nombreProfesorNuevo.isBlank(),
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = paternoProfesorNuevo,
                        modifier = Modifier.fillMaxWidth(),
                        onValueChange = profesorViewModel::actualizarPaternoProfesorNuevo,
                        label = { Text(text = "Apellido Paterno") },
                        supportingText = {
                            if (profesorViewModel.mostrarErrores && paternoProfesorNuevo.isBlank()) {
                                Text(text = "Este campo es obligatorio")
                            }
                        },
                        isError = profesorViewModel.mostrarErrores && paternoProfesorNuevo.isBlank(),
                        singleLine = true,
                    )
                    // Apellido Materno has no supportingText or isError, so it is the only create
                    // field never shown as an error when left empty.
                    OutlinedTextField(
                        value = maternoProfesorNuevo,
                        modifier = Modifier.fillMaxWidth(),
                        onValueChange = profesorViewModel::actualizarMaternoProfesorNuevo,
                        label = { Text(text = "Apellido Materno") },
                        singleLine = true,
                    )
                    // Areas are plain strings, so itemToString is the identity. areaProfesorNuevo
                    // is a String, and a blank value marks a missing choice. The trailing lambda
                    // supplies the dropdown's supporting text under the same condition as isError.
                    Dropdown(
                        label = stringResource(R.string.profesorsc_otf_area),
                        itemToString = { it },
                        items = areas,
                        selectedItem = areaProfesorNuevo,
                        onItemSelected = { profesorViewModel.actualizarAreaProfesorNuevo(it) },
                        isError = profesorViewModel.mostrarErrores && areaProfesorNuevo.isBlank()
                    ) {
                        if (profesorViewModel.mostrarErrores && areaProfesorNuevo.isBlank()) {
                            Text(text = "Este campo es obligatorio")
                        }
                    }
                }
                // DIALOGO PARA MODIFICAR PROFESOR
                FormularioDialog(
                    visible = profesorSelecionado != null,
                    titulo = stringResource(R.string.profesorsc_modificar),
                    onConfirm = { profesorViewModel.modificarProfesor() },
                    onDismiss = { profesorViewModel.cancelarEdicion() },
                    textoBotonConfirmar = stringResource(R.string.modificar),
                    textoBotonCancelar = stringResource(R.string.cancelar),
                ) {
                    // The estado options and the current selection are read inside the dialog
                    // content, which is composed only while the dialog is visible. Items are shown
                    // through their nombre property.
                    val opciones = profesorViewModel.opcionesEstado
                    val estadoSeleccionado = profesorViewModel.estadoSeleccionado
                    // The estado dropdown has no isError or supporting text; unlike the text
                    // fields, it is not marked as an error here.
                    Dropdown(
                        label = stringResource(R.string.usuario_estado),
                        itemToString = { it.nombre },
                        items = opciones,
                        selectedItem = estadoSeleccionado,
                        onItemSelected = { profesorViewModel.actualizarEstadoProfesor(it)},
                    )
                    // The edit form checks mostrarErroresEditar instead of mostrarErrores. Error
                    // display in the create dialog therefore never carries over to this one, and
                    // the reverse is true as well.
                    OutlinedTextField(
                        value = ciProfesorEditado,
                        modifier = Modifier.fillMaxWidth(),
                        onValueChange = profesorViewModel::actualizarCiProfesor,
                        label = { Text(text = "Carnet") },
                        supportingText = {
                            if (profesorViewModel.mostrarErroresEditar && ciProfesorEditado.isBlank()) {
                                Text(text = "Este campo es obligatorio")
                            }
                        },
                        isError = profesorViewModel.mostrarErroresEditar && ciProfesorEditado.isBlank(),
                        singleLine = true,
                    )
                    // The nombre field follows the same rule as carnet: it is marked only when
                    // mostrarErroresEditar is set and the edited value is blank.
                    OutlinedTextField(
                        value = nombreProfesorEditado,
                        modifier = Modifier.fillMaxWidth(),
                        onValueChange = profesorViewModel::actualizarNombreProfesor,
                        label = { Text(text = "Nombre") },
                        supportingText = {
                            if (profesorViewModel.mostrarErroresEditar && nombreProfesorEditado.isBlank()) {
                                Text(text = "Este campo es obligatorio")
                            }
                        },
                        isError = profesorViewModel.mostrarErroresEditar && nombreProfesorEditado.isBlank(),
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = paternoProfesorEditado,
                        modifier = Modifier.fillMaxWidth(),
                        onValueChange = profesorViewModel::actualizarPaternoProfesor,
                        label = { Text(text = "Apellido Paterno") },
                        supportingText = {
                            if (profesorViewModel.mostrarErroresEditar && paternoProfesorEditado.isBlank()) {
                                Text(text = "Este campo es obligatorio")
                            }
                        },
                        isError = profesorViewModel.mostrarErroresEditar && paternoProfesorEditado.isBlank(),
                        singleLine = true,
                    )
                    // Apellido Materno is again left without error handling, matching the create
                    // form.
                    OutlinedTextField(
                        value = maternoProfesorEditado,
                        modifier = Modifier.fillMaxWidth(),
                        onValueChange = profesorViewModel::actualizarMaternoProfesor,
                        label = { Text(text = "Apellido Materno") },
                        singleLine = true,
                    )
                    // It draws on the same areas list as the create form, but selection and errors
                    // come from the edited value and mostrarErroresEditar.
                    Dropdown(
                        label = stringResource(R.string.profesorsc_otf_area),
                        itemToString = { it },
                        items = areas,
                        selectedItem = areaProfesorEditado,
                        onItemSelected = { profesorViewModel.actualizarAreaProfesor(it) },
                        isError = profesorViewModel.mostrarErroresEditar && areaProfesorEditado.isBlank()
                    ) {
                        // This must stay in step with the isError expression above so the message
                        // appears exactly when the dropdown is flagged.
                        if (profesorViewModel.mostrarErroresEditar && areaProfesorEditado.isBlank()) {
                            Text(text = "Este campo es obligatorio")
                        }
                    }
                }
                // Visible while profesorResetearPassword is non-null. It uses its own name and
                // carnet fields and its own error flag, so it never shares input with the edit form.
                ResetPasswordDialog(
                    visible = profesorResetearPassword != null,
                    nombreValue = nombreUsuarioPassword,
                    paternoValue = paternoUsuarioPassword,
                    maternoValue = maternoUsuarioPassword,
                    ciValue = ciUsuarioPassword,
                    onNombreChange = profesorViewModel::actualizarNombreUsuario,
                    onPaternoChange = profesorViewModel::actualizarPaternoUsuario,
                    onMaternoChange = profesorViewModel::actualizarMaternoUsuario,
                    onCiChange = profesorViewModel::actualizarCiUsuario,
                    mostrarErrores = profesorViewModel.mostrarErroresResetPassword,
                    onConfirm = { profesorViewModel.resetearPassword() },
                    onDismiss = { profesorViewModel.cancelarResetearPassword() }
                )
                // Visible while profesorResetearNumIntentos is non-null. The three selections are
                // independent, so each dialog opens and closes without touching the others.
                ResetearNumIntentosDialog(
                    visible = profesorResetearNumIntentos != null,
                    onConfirm = { profesorViewModel.resetearNumIntentos() },
                    onDismiss = { profesorViewModel.cancelarResetearNumIntentos() }
                )
            }

        }

    }
}
