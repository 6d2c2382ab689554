/*
 * Shows the subject assignments of professors as a searchable grid of cards, and lets the user
 * create, edit and delete assignments through dialogs. All state lives in
 * AsignacionMateriaViewModel: the screen reads its fields on each composition and sends every user
 * action back as a call, without keeping state of its own apart from the snackbar host. The three
 * dialogs are driven by view model state (a create flag, the selected assignment and the
 * assignment marked for deletion). The snackbar shows any pending message in green or red
 * according to esExito, then clears it in the view model.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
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
import com.garnotra.kardexdigital.components.Dropdown
import com.garnotra.kardexdigital.components.DropdownCheckbox
import com.garnotra.kardexdigital.components.FActionButton
import com.garnotra.kardexdigital.components.FormularioDialog
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.viewmodel.AsignacionMateriaViewModel
import com.garnotra.kardexdigital.viewmodel.AsignacionMateriaViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel

/**
 * Both view models default to viewModel(), so they are scoped to the current ViewModelStoreOwner.
 * The factory that passes sharedViewModel in is used only when the assignment view model is first
 * created; later compositions get the existing instance back, and the factory is not used again.
 */
@Composable
fun AsignacionMateriaScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    asignacionMateriaViewModel: AsignacionMateriaViewModel = viewModel(
        factory = AsignacionMateriaViewModelFactory(sharedViewModel)
    )
) {
    // The filtered list is requested again on every recomposition of this function. It is not
    // cached here, so any change the view model makes to the list or the search text shows up the
    // next time the screen recomposes.
    val asignacionesFiltradas = asignacionMateriaViewModel.getAsignacionesFiltradas()
    // These are plain reads of view model fields at composition time. Each one is a snapshot for
    // this pass, and the lambdas below call the view model directly instead of writing to these
    // locals.
    val busqueda = asignacionMateriaViewModel.busqueda
    val profesores = asignacionMateriaViewModel.profesores
    val materias = asignacionMateriaViewModel.materias
    val cursos = asignacionMateriaViewModel.cursos
    val isLoading = asignacionMateriaViewModel.isLoading
    val mensaje = asignacionMateriaViewModel.mensaje
    val esExito = asignacionMateriaViewModel.esExito
    val asignacionSeleccionada = asignacionMateriaViewModel.asignacionSeleccionada
    val asignacionAEliminar = asignacionMateriaViewModel.asignacionAEliminar
    val mostrandoDialogoCrear = asignacionMateriaViewModel.mostrandoDialogoCrear
    // The context is needed because mensaje holds a string resource id, not text. The id is
    // resolved with getString inside the effect below.
    val context = LocalContext.current

    // remember keeps one host across recompositions. If it did not, each recomposition would
    // create a new host and any snackbar already on screen would be lost.
    val snackbarHostState = remember { SnackbarHostState() }

    // The effect is keyed on mensaje, so it restarts whenever the message changes. showSnackbar
    // suspends until the snackbar is dismissed or times out, and only then is limpiarMensaje
    // called. If mensaje changes before that, Compose cancels this coroutine, and the snackbar on
    // screen goes with it.
    LaunchedEffect(mensaje) {
        mensaje?.let {
            snackbarHostState.showSnackbar(context.getString(it))
            asignacionMateriaViewModel.limpiarMensaje()
        }
    }

    // The snackbar colour is read from esExito when the host composes: green when it is true, red
    // otherwise. The floating button only asks the view model to open the create dialog.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Asignar Profesor") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        // The back arrow pops the navigation back stack and does not touch any
                        // view model state.
                        Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White)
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
                { asignacionMateriaViewModel.mostrarDialogoCrear() },
                R.drawable.baseline_add_box_24,
                "Crear Asignacion",
                Color(0xFF013176),
                Color.White
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(Color(0xFFF5F5F5)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // This card holds only the search field, and it sits above the results area so that it
            // stays in place while the grid scrolls.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp), colors = CardDefaults.cardColors(containerColor = Color.White), elevation = CardDefaults.cardElevation(
                    defaultElevation = 4.dp
                )
            ) {
                // The field is controlled: it shows busqueda from the view model. Typed text
                // appears only after onBusquedaChange stores it and the screen recomposes.
                OutlinedTextField(
                    value = busqueda, onValueChange = { asignacionMateriaViewModel.onBusquedaChange(it) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(8.dp),
                    singleLine = true,
                    label = { Text("Buscar (nombre, apellido, materia, curso)") },
                    leadingIcon = {
                        Icon(
                            imageVector = Icons.Default.Search,
                            contentDescription = "Buscar"
                        )
                    },
                    trailingIcon = {
                        if (busqueda.isNotEmpty()) {
                            // The clear button is shown only while busqueda is not empty. It sends
                            // an empty string through the same onBusquedaChange path as typing, so
                            // any filtering reacts to it in the same way.
                            IconButton(onClick = { asignacionMateriaViewModel.onBusquedaChange("") }) {
                                Icon(
                                    imageVector = Icons.Default.Close,
                                    contentDescription = "Limpiar"
                                )
                            }
                        }
                    }
                )
            }

            // weight(1f) gives this box all the height left under the search card. The loading
            // dialog, the empty message, the grid and the three dialogs are all stacked inside it.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                LoadingDialog(isLoading, stringResource(R.string.mensaje_cargando))
                // The empty message needs both conditions: no results and not loading. This keeps
                // it from appearing behind the loading dialog while data is still coming in.
                if (asignacionesFiltradas.isEmpty() && !isLoading) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = "No se encontraron asignaciones para esa búsqueda",
                            color = Color.Gray
                        )
                    }
                }

                // Adaptive columns count as (available width + 16dp spacing) / (300dp + 16dp),
                // where the available width is the grid width minus 32dp of content padding. With
                // the 900dp cap, (868 + 16) / 316 gives 2 columns. Two columns need a grid at
                // least 648dp wide, and a third would need 964dp, so the grid never shows more
                // than two.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(minSize = 300.dp),
                    modifier = Modifier
                        .widthIn(max = 900.dp)
                        .fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // No key is given, so cards are identified by their position in the filtered
                    // list.
                    items(asignacionesFiltradas) { asignacion ->
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = Color.White), elevation = CardDefaults.cardElevation(
                                defaultElevation = 4.dp
                            )
                        ) {
                            Row(
                                modifier = Modifier.padding(12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Every card uses the same placeholder drawable; nothing from the
                                // professor is used for the image.
                                Image(
                                    painter = painterResource(id = R.drawable.baseline_person_24),
                                    contentDescription = "Imagen",
                                    modifier = Modifier
                                        .size(60.dp)
                                        .clip(RoundedCornerShape(12.dp))
                                )
                                Spacer(modifier = Modifier.width(12.dp))
                                Column(modifier = Modifier.weight(1f)) {
                                    // The professor's first name, paternal surname and maternal
                                    // surname are joined with single spaces.
                                    Text(
                                        text = asignacion.profesor.nombre_usuario + " " + (asignacion.profesor.ap_paterno_usuario + " " + asignacion.profesor.ap_materno_usuario),
                                        fontWeight = FontWeight.Bold,
                                        fontSize = 16.sp,
                                        color = Color.DarkGray
                                    )
                                    Text(
                                        text = asignacion.materia.nombre_materia,
                                        fontSize = 14.sp,
                                        color = Color.Gray
                                    )
                                }
                                // The edit and delete buttons only record the chosen assignment in
                                // the view model. The dialogs further down open because they are
                                // bound to that state.
                                Row {
                                    FActionButton(
                                        {
                                            // The edit dialog below is visible whenever
                                            // asignacionSeleccionada is not null.
                                            asignacionMateriaViewModel.seleccionarAsignacion(asignacion)
                                        },
                                        R.drawable.baseline_edit_24,
                                        stringResource(R.string.editar),
                                        Color(0xFF013176),
                                        Color.White
                                    )
                                    Spacer(modifier = Modifier.width(8.dp))

                                    FActionButton(
                                        {
                                            // The delete confirmation dialog below is visible
                                            // whenever asignacionAEliminar is not null. Deletion
                                            // itself waits for the dialog's confirm button.
                                            asignacionMateriaViewModel.confirmarEliminar(asignacion)
                                        },
                                        R.drawable.baseline_delete_24,
                                        stringResource(R.string.eliminar),
                                        Color(0xFFC62828),
                                        Color.White
                                    )
                                }
                            }
                        }
                    }
                }

                // confirmEnabled is always true, so the confirm button is never disabled. Required
                // fields are signalled only through mostrarErrores and whatever crearAsignacion
                // checks.
                FormularioDialog(
                    visible = mostrandoDialogoCrear,
                    titulo = stringResource(R.string.asigms_crear),
                    textoBotonConfirmar = stringResource(R.string.registrar),
                    textoBotonCancelar = stringResource(R.string.cancelar),
                    confirmEnabled = true,
                    onConfirm = { asignacionMateriaViewModel.crearAsignacion() },
                    onDismiss = { asignacionMateriaViewModel.cancelarCrear() }
                ) {
                    // The label trims trailing blanks left by a missing surname. For example,
                    // "Ana", "Ruiz" and a null maternal surname give "Ana Ruiz " before trim() and
                    // "Ana Ruiz" after. The error state needs both mostrarErrores and no
                    // selection, so the field is not marked red until that flag is set.
                    Dropdown(
                        items = profesores,
                        selectedItem = asignacionMateriaViewModel.profesorSeleccionadoNuevo,
                        onItemSelected = { asignacionMateriaViewModel.actualizarProfesorNuevo(it) },
                        label = stringResource(R.string.profesor),
                        itemToString = { profesor -> "${profesor.nombre_usuario} ${profesor.ap_paterno_usuario ?: ""} ${profesor.ap_materno_usuario ?: ""}".trim() },
                        isError = asignacionMateriaViewModel.mostrarErrores && asignacionMateriaViewModel.profesorSeleccionadoNuevo == null,
                        supportingText = {
                            if (asignacionMateriaViewModel.mostrarErrores && asignacionMateriaViewModel.profesorSeleccionadoNuevo == null) {
                                Text("Este campo es obligatorio")
                            }
                        })

                    // This follows the same error rule as the professor field, but against
                    // materiaSeleccionadaNueva.
                    Dropdown(
                        items = materias,
                        selectedItem = asignacionMateriaViewModel.materiaSeleccionadaNueva,
                        onItemSelected = { asignacionMateriaViewModel.actualizarMateriaNueva(it) },
                        label = stringResource(R.string.materia),
                        itemToString = { it.nombre_materia },
                        isError = asignacionMateriaViewModel.mostrarErrores && asignacionMateriaViewModel.materiaSeleccionadaNueva == null,
                        supportingText = {
                            if (asignacionMateriaViewModel.mostrarErrores && asignacionMateriaViewModel.materiaSeleccionadaNueva == null) {
                                Text("Este campo es obligatorio")
                            }
                        })

                    // The courses allow more than one choice. Each toggle passes a single course
                    // to actualizarCursosNuevos, and id_curso is used as the item's key. The error
                    // state here checks for an empty selection instead of null.
                    DropdownCheckbox(
                        items = cursos,
                        selectedItems = asignacionMateriaViewModel.cursosSeleccionadosNuevos,
                        onItemToggled = { asignacionMateriaViewModel.actualizarCursosNuevos(it) },
                        label = stringResource(R.string.cursos),
                        itemLabel = { it.nombre_curso },
                        itemKey = { it.id_curso },
                        isError = asignacionMateriaViewModel.mostrarErrores && asignacionMateriaViewModel.cursosSeleccionadosNuevos.isEmpty(),
                        supportingText = {
                            if (asignacionMateriaViewModel.mostrarErrores && asignacionMateriaViewModel.cursosSeleccionadosNuevos.isEmpty()) {
                                Text("Debe seleccionar al menos un curso")
                            }
                        })
                }

                // The edit form offers only the subject and the courses; the professor of an
                // existing assignment cannot be changed here. It uses its own flag,
                // mostrarErroresEditar, so errors from the create form do not carry over into it.
                FormularioDialog(
                    visible = asignacionSeleccionada != null,
                    titulo = stringResource(R.string.asigms_modificar),
                    textoBotonConfirmar = stringResource(R.string.modificar),
                    textoBotonCancelar = stringResource(R.string.cancelar),
                    confirmEnabled = true,
                    onConfirm = { asignacionMateriaViewModel.modificarAsignacion() },
                    onDismiss = { asignacionMateriaViewModel.cancelarEdicion() }
                ) {
                    // The edit fields are bound to materiaAsignacionEditado and
                    // cursosAsignacionEditado, not to the create fields. Filling in one form
                    // therefore never changes the other.
                    Dropdown(
                        items = materias,
                        selectedItem = asignacionMateriaViewModel.materiaAsignacionEditado,
                        onItemSelected = { asignacionMateriaViewModel.actualizarMateria(it) },
                        label = stringResource(R.string.materia),
                        itemToString = { it.nombre_materia },
                        isError = asignacionMateriaViewModel.mostrarErroresEditar && asignacionMateriaViewModel.materiaAsignacionEditado == null,
                        supportingText = {
                            if (asignacionMateriaViewModel.mostrarErroresEditar && asignacionMateriaViewModel.materiaAsignacionEditado == null) {
                                Text("Este campo es obligatorio")
                            }
                        })

                    DropdownCheckbox(
                        items = cursos,
                        selectedItems = asignacionMateriaViewModel.cursosAsignacionEditado,
                        onItemToggled = { asignacionMateriaViewModel.actualizarCursos(it) },
                        label = stringResource(R.string.cursos),
                        itemLabel = { it.nombre_curso },
                        itemKey = { it.id_curso },
                        isError = asignacionMateriaViewModel.mostrarErroresEditar && asignacionMateriaViewModel.cursosAsignacionEditado.isEmpty(),
                        supportingText = {
                            if (asignacionMateriaViewModel.mostrarErroresEditar && asignacionMateriaViewModel.cursosAsignacionEditado.isEmpty()) {
                                Text("Debe seleccionar al menos un curso")
                            }
                        })
                }

                // The delete dialog has only a confirmation text. eliminarAsignacion receives no
                // argument, so it works on whatever the view model saved in confirmarEliminar.
                FormularioDialog(
                    visible = asignacionAEliminar != null,
                    titulo = stringResource(R.string.asigms_eliminar),
                    textoBotonConfirmar = stringResource(R.string.eliminar),
                    textoBotonCancelar = stringResource(R.string.cancelar),
                    confirmEnabled = true,
                    onConfirm = { asignacionMateriaViewModel.eliminarAsignacion()},
                    onDismiss = { asignacionMateriaViewModel.cancelarEliminar() }
                ) {
                    // The !! assumes that FormularioDialog composes this content only while it is
                    // visible, which is while asignacionAEliminar is not null. asignacionAEliminar
                    // is a local val, so after the !! it is smart-cast to non-null, and the second
                    // reference needs no check.
                    Text("¿Seguro que deseas eliminar la asignación de ${asignacionAEliminar!!.profesor.nombre_usuario} - ${asignacionAEliminar.materia.nombre_materia}?")
                }
            }
        }
    }
}
