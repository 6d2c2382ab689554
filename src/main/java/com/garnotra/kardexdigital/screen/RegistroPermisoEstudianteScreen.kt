/*
 * Shows a searchable grid of students and a form dialog for registering a permission for the one
 * that is selected. The search text, the filtered list, the loading flag, the result message, the
 * selected student and every form value are held in the view model. This screen reads them on each
 * recomposition and sends edits back through its methods. Selecting a student opens the form,
 * pressing either date field opens a date picker, and each message the view model sets is shown
 * once as a snackbar and then cleared.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.FechaPicker
import com.garnotra.kardexdigital.components.FormularioDialog
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.viewmodel.RegistroPermisoEstudianteViewModel
import com.garnotra.kardexdigital.viewmodel.RegistroPermisoEstudianteViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel

/**
 * The default factory receives the same SharedViewModel instance passed to this screen, so the
 * permission view model and the caller share that state.
 */
@Composable
fun RegistroPermisoEstudianteScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    registroPermisoEstudianteViewModel: RegistroPermisoEstudianteViewModel = viewModel(factory = RegistroPermisoEstudianteViewModelFactory(sharedViewModel))
) {
    // This call runs on every recomposition, so the list follows the current search text without
    // any local caching.
    val estudiantes = registroPermisoEstudianteViewModel.getEstudiantesFiltrados()
    val busqueda = registroPermisoEstudianteViewModel.busqueda
    val loading = registroPermisoEstudianteViewModel.isLoading
    // Holds a nullable string resource id rather than text; it is resolved with context.getString
    // only when a snackbar is shown.
    val mensajeRes = registroPermisoEstudianteViewModel.mensaje
    val esExito = registroPermisoEstudianteViewModel.esExito
    val estudianteSeleccionado = registroPermisoEstudianteViewModel.estudianteSeleccionado
    val context = LocalContext.current
    // remember keeps one host across recompositions, so a snackbar on screen is not lost when
    // state changes.
    val snackbarHostState = remember { SnackbarHostState() }

    // The effect restarts whenever the resource id changes. showSnackbar suspends until the
    // snackbar is dismissed or times out, and limpiarMensaje runs only after that. If a new id
    // arrives while one is showing, the old run is cancelled before it clears anything.
    LaunchedEffect(mensajeRes) {
        mensajeRes?.let { resId ->
            snackbarHostState.showSnackbar(context.getString(resId))
            registroPermisoEstudianteViewModel.limpiarMensaje()
        }
    }

    // The snackbar colour is taken from esExito at recomposition time: green when true, red
    // otherwise. It therefore reflects the flag's current value, not its value when the message
    // was queued.
    Scaffold(
        topBar = {
           TopAppBar(
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF013176),  // Azul oscuro
                    titleContentColor = Color.White       // Texto blanco
                ),
                title = { Text(stringResource(R.string.regpermiso_titulo)) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        // Tapping back pops this destination off the navigation stack without
                        // touching the view model.
                        Icon(painter = painterResource(R.drawable.arrow_back_24), contentDescription = stringResource(R.string.desc_icono_atras), tint = Color.White)
                    }
                }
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
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(Color(0xFFF5F5F5)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Barra de búsqueda
            Card(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                elevation = CardDefaults.cardElevation(4.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White)
            ) {
                // The field shows busqueda from the view model, and each keystroke goes to
                // onBusquedaChange. Text appears only as the view model stores it.
                OutlinedTextField(
                    value = busqueda,
                    onValueChange =
                    { registroPermisoEstudianteViewModel.onBusquedaChange(it) },
                    label = { Text(stringResource(R.string.buscar)) },
                    modifier = Modifier.fillMaxWidth().padding(8.dp),
                    singleLine = true,
                    leadingIcon = { Icon(painter = painterResource(R.drawable.search), contentDescription = null) },
                    trailingIcon = {
                        if (busqueda.isNotEmpty()) {
                            // The clear button exists only while the search is non-empty. Sending
                            // "" goes through the same path as typing, so the list resets too.
                            IconButton(onClick = { registroPermisoEstudianteViewModel.onBusquedaChange("") }) {
                                Icon(painter = painterResource(R.drawable.close), contentDescription = stringResource(R.string.close_icon))
                            }
                        }
                    }
                )
            }

            // weight(1f) gives this box all the height left below the search card. The empty
            // message, grid, dialogs and picker are layered inside it.
            Box(modifier = Modifier.fillMaxSize().weight(1f)) {
                // The loading dialog is placed inside the box on every recomposition, and the
                // loading flag decides whether it shows.
                LoadingDialog(loading, stringResource(R.string.mensaje_cargando))

                // Checking !loading keeps the empty message hidden while data is still arriving.
                // Otherwise it would flash before the first results.
                if (estudiantes.isEmpty() && !loading) {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("No se encontraron estudiantes", color = Color.Gray, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                    }
                }

                // Adaptive(300.dp) fits as many columns of at least 300dp as the width allows.
                // widthIn caps that width at 900dp, and a narrow phone gets a single column.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(300.dp),
                    modifier = Modifier.widthIn(max = 900.dp)
                        .fillMaxSize().testTag("lista_estudiantes_permiso"),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Each card receives the same view model instance this screen reads, so a card
                    // and the dialog work on shared state.
                    items(estudiantes) { estudiante ->
                        RegistroPermisoEstudianteItem(estudiante, registroPermisoEstudianteViewModel)

                    }
                }

                // Estados para el DatePicker
                var showPicker by remember { mutableStateOf(false) }
                // Only "INICIO" routes a picked date to fechaInicio. Any other value, including
                // the initial "", writes fechaFinal.
                var pickerField by remember { mutableStateOf("") } // Para saber cuál campo se está editando
                // Each read-only date field gets its own interaction source, so the screen can
                // tell which one was pressed.
                val fechaInicioInteractionSource = remember { MutableInteractionSource() }

                val fechaFinalInteractionSource = remember { MutableInteractionSource() }

                // The date fields cannot be typed into, so their pressed state is what opens the
                // picker. While a press is held, this sets which field to fill and makes the
                // picker visible.
                if (fechaInicioInteractionSource.collectIsPressedAsState().value) {
                    pickerField = "INICIO"
                    showPicker = true
                }

                // Same as the start date, but marks the end date as the field to fill.
                if (fechaFinalInteractionSource.collectIsPressedAsState().value) {
                    pickerField = "FINAL"
                    showPicker = true
                }

                // The dialog is visible exactly while the view model holds a selected student;
                // clearing that selection closes it.
                val formularioMostrado = estudianteSeleccionado != null
                // This screen never disables the confirm button. Confirm calls
                // registrarPermisoEstudiante and dismiss calls cancelarEdicion, with no checks
                // added here.
                FormularioDialog(
                    visible = formularioMostrado,
                    titulo = stringResource(R.string.regpermiso_titulo),
                    textoBotonConfirmar = stringResource(R.string.registrar),
                    textoBotonCancelar = stringResource(R.string.cancelar),
                    confirmEnabled = true,
                    onConfirm = { registroPermisoEstudianteViewModel.registrarPermisoEstudiante() },
                    onDismiss = { registroPermisoEstudianteViewModel.cancelarEdicion() }
                ) {
                    // Each editable form field shows a view model property and reports changes
                    // through its matching update method.
                    OutlinedTextField(
                        value = registroPermisoEstudianteViewModel.nombreFamiliar,
                        onValueChange = { registroPermisoEstudianteViewModel.actualizarNombreFamiliarEstudiante(it) },
                        label = { Text("Nombre Familiar") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = registroPermisoEstudianteViewModel.areaPermiso,
                        onValueChange = { registroPermisoEstudianteViewModel.actualizarAreaPermisoEstudiante(it) },
                        label = { Text("Area de Permiso") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                    // The number of days is passed on as raw text; this screen does no numeric
                    // filtering or conversion.
                    OutlinedTextField(
                        value = registroPermisoEstudianteViewModel.numDias,
                        onValueChange = { registroPermisoEstudianteViewModel.actualizarNumDiasEstudiante(it) },
                        label = { Text("Numero de dias") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                    // onValueChange is empty and readOnly is set, so this value changes only
                    // through the date picker callback below.
                    OutlinedTextField(
                        value = registroPermisoEstudianteViewModel.fechaInicio,
                        onValueChange = { },
                        label = { Text("Fecha Inicio") },
                        readOnly = true,
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = false,
                        interactionSource = fechaInicioInteractionSource
                    )
                    // Adds fixed spacing between the two date fields, which are the only pair
                    // separated this way.
                    Spacer(modifier = Modifier.height(8.dp))
                    // Like the start date, this field is filled only from the picker and uses its
                    // own interaction source.
                    OutlinedTextField(
                        value = registroPermisoEstudianteViewModel.fechaFinal,
                        onValueChange = { },
                        readOnly = true,
                        label = { Text("Fecha Final") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = false,
                        interactionSource = fechaFinalInteractionSource
                    )
                    // The reason is bound like the other text fields: the value is read from the
                    // view model and edits go through actualizarMotivoEstudiante.
                    OutlinedTextField(
                        value = registroPermisoEstudianteViewModel.motivo,
                        onValueChange = { registroPermisoEstudianteViewModel.actualizarMotivoEstudiante(it) },
                        label = { Text("Motivo del Permiso") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                }

                // The picker's visibility is local screen state, not view model state. onDismiss
                // just hides it, and the chosen date is routed by pickerField.
                FechaPicker(
                    isVisible = showPicker,
                    onDismiss = { showPicker = false },
                    onFechaSeleccionada = { fechaSeleccionada ->
                        if (pickerField == "INICIO") {
                            // Assigns the view model property directly, unlike the other fields,
                            // which go through actualizar methods.
                            registroPermisoEstudianteViewModel.fechaInicio = fechaSeleccionada
                        } else {
                            registroPermisoEstudianteViewModel.fechaFinal = fechaSeleccionada
                        }
                    }
                )
            }
        }
    }
}
