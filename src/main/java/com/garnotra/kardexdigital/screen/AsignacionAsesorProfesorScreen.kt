/*
 * Shows the list of professor–course assignments and lets the user search, create, edit and delete
 * them through dialogs. All data and actions come from AsignacionAsesorProfesorViewModel: the
 * screen reads its fields on each composition and sends every user action back as a method call,
 * with no local state of its own. The view model reports results through a message resource id and
 * a success flag, which the screen shows as a green or red snackbar and then clears. Each of the
 * three dialogs is driven by one view model field: a create flag, a selected assignment or an
 * assignment pending deletion.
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
import com.garnotra.kardexdigital.viewmodel.AsignacionAsesorProfesorViewModel
import com.garnotra.kardexdigital.viewmodel.AsignacionAsesorProfesorViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel

/**
 * Composable for the assignments screen. The default view model is built by a factory that
 * receives sharedViewModel. viewModel() keeps one instance per ViewModelStoreOwner, so the factory
 * is used only when that instance is first created.
 */
@Composable
fun AsignacionAsesorProfesorScreen(navController: NavController, sharedViewModel: SharedViewModel = viewModel(),asignacionAsesorProfesorViewModel: AsignacionAsesorProfesorViewModel = viewModel(factory = AsignacionAsesorProfesorViewModelFactory(sharedViewModel))){
    // The screen does no filtering itself. It renders whatever list the view model returns, and an
    // empty list triggers the "not found" text below.
    val asignacionesFiltradas = asignacionAsesorProfesorViewModel.getAsignacionesFiltradas()
    val busqueda = asignacionAsesorProfesorViewModel.busqueda
    val profesores=asignacionAsesorProfesorViewModel.profesores
    val cursos=asignacionAsesorProfesorViewModel.cursos
    val loading=asignacionAsesorProfesorViewModel.isLoading
    val mensaje=asignacionAsesorProfesorViewModel.mensaje
    val esExito=asignacionAsesorProfesorViewModel.esExito
    val asignacionSeleccionada=asignacionAsesorProfesorViewModel.asignacionSeleccionada
    val asignacionAEliminar=asignacionAsesorProfesorViewModel.asignacionAEliminar

    // A Context is kept here because the snackbar text is resolved inside a coroutine.
    // stringResource is a composable call and cannot be used there.
    val context= LocalContext.current
    // remember keeps one SnackbarHostState across recompositions, so a snackbar that is showing is
    // not dropped when the screen redraws.
    val state= remember {SnackbarHostState()}
    // The main brand color, shared by the top app bar and the floating action button.
    val COLOR_PRINCIPAL=Color(0xFF013176)

    // The effect restarts whenever mensaje changes. A non-null value is a string resource id.
    // showSnackbar suspends until the snackbar is dismissed or times out, and only then is the
    // message cleared. Clearing sets mensaje back, which lets the same id trigger the effect again
    // later; the restart with a null value does nothing.
    LaunchedEffect(mensaje) {
        mensaje?.let{
            state.showSnackbar(context.getString(it))
            asignacionAsesorProfesorViewModel.limpiarMensaje()
        }
    }
    // The create dialog's visibility comes straight from the view model. mostrarDialogoCrear and
    // cancelarCrear are the calls that change it.
    val mostrandoDialogoCrear = asignacionAsesorProfesorViewModel.mostrandoDialogoCrear
    // The snackbar host colors each message green when esExito is true and red otherwise. The
    // color is read at composition time, so esExito should be set together with mensaje. The
    // floating action button only asks the view model to open the create dialog.
    Scaffold(
        topBar = {
            TopAppBar(
                title= { Text(stringResource(R.string.admin_opcion_asig_asesor)) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Volver", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = COLOR_PRINCIPAL,
                    titleContentColor = Color.White
                )
            )
        },
        snackbarHost = { SnackbarHost(state){data->
            Snackbar(
                snackbarData=data,
                containerColor = if (esExito) Color(0xFF2E7D32) else Color(0xFFC62828),
                contentColor = Color.White,
            )
        }
        },
        floatingActionButton = {
            FActionButton(
                onClick = { asignacionAsesorProfesorViewModel.mostrarDialogoCrear() },
                iconRes = R.drawable.baseline_add_box_24,
                contentDescription = "Crear Asignacion Asesor",
                COLOR_PRINCIPAL,
                Color.White
            )
        }
    )
    { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).background(Color(0xFFF5F5F5)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start)
        {
            // A white card that holds the search field above the results area.
            Card (modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
                colors = CardDefaults.cardColors(containerColor = Color.White),
                elevation = CardDefaults.cardElevation(defaultElevation = 4.dp))
            {
                // A controlled field: it always shows busqueda from the view model, and each
                // keystroke goes through onBusquedaChange.
                OutlinedTextField(
                    value = busqueda,
                    onValueChange = {asignacionAsesorProfesorViewModel.onBusquedaChange(it)},
                    modifier = Modifier.fillMaxWidth().padding(8.dp),
                    label = { Text("Buscar") },
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    singleLine = true,
                    trailingIcon = {
                        if (busqueda.isNotEmpty()) {
                            // The clear button sends an empty string through the same path as
                            // typing, so the list filtering reacts the same way.
                            IconButton(onClick = { asignacionAsesorProfesorViewModel.onBusquedaChange("")}) {
                                Icon(Icons.Default.Close, contentDescription = "Limpiar")
                            }
                        }
                    }
                )
            }
            // weight(1f) gives this box all the height left below the search card. The loading
            // dialog, the empty text, the grid and the dialogs are all stacked inside it.
            Box(modifier = Modifier.fillMaxSize().weight(1f),
                contentAlignment = Alignment.TopStart) {
                // Gets the loading flag and a localized "loading" text, and is composed before the
                // list on every pass.
                LoadingDialog(loading,stringResource(R.string.mensaje_cargando))
                // The empty-state text appears only once loading has finished, so an empty list
                // during a fetch does not show "not found". The grid is still composed; it just
                // has no items.
                if (asignacionesFiltradas.isEmpty()&&!loading){
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("No se encontraron asignaciones para esa búsqueda", color = Color.Gray)
                    }
                }
                // Adaptive(300.dp) fits as many columns of at least 300dp as the width allows. On
                // a 400dp phone, 368dp remain after the 16dp padding, which gives one column. The
                // 900dp width cap limits wide screens to two columns, since 868dp plus 16dp
                // spacing divided by 316dp gives 2.
                LazyVerticalGrid(columns = GridCells.Adaptive(300.dp),
                    modifier = Modifier
                        .widthIn(max = 900.dp)
                        .fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp))
                {items(asignacionesFiltradas){asignacion ->
                    Card(modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(20.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)) {
                        // The card body is delegated. It receives the view model along with the
                        // item so it can send that item's actions back.
                        AsignacionCardContent(asignacion, asignacionAsesorProfesorViewModel)
                    }
                }
                }
                // Create dialog: confirm calls crearAsignacion and cancel calls cancelarCrear.
                // Both dropdowns are marked as errors only after mostrarErrores is set, so a fresh
                // form shows no red fields.
                FormularioDialog(
                    mostrandoDialogoCrear,
                    stringResource(R.string.asigms_crear),
                    stringResource(R.string.registrar),
                    stringResource(R.string.cancelar),
                    true,
                    {asignacionAsesorProfesorViewModel.crearAsignacion()},
                    {asignacionAsesorProfesorViewModel.cancelarCrear()})
                {
                    // A professor is shown as name plus both surnames. A null surname becomes an
                    // empty string and trim removes the spaces at the ends, so nombre "Ana",
                    // paterno "Ruiz", materno null gives "Ana Ruiz".
                    Dropdown(
                        items = profesores,
                        selectedItem = asignacionAsesorProfesorViewModel.profesorSeleccionadoNuevo,
                        onItemSelected = {asignacionAsesorProfesorViewModel.actualizarProfesorNuevo(it)},
                        label = stringResource(R.string.profesor),
                        itemToString = {"${it.nombre_usuario} ${it.ap_paterno_usuario ?: ""} ${it.ap_materno_usuario ?: ""}".trim()},
                        isError = asignacionAsesorProfesorViewModel.mostrarErrores&&asignacionAsesorProfesorViewModel.profesorSeleccionadoNuevo==null
                    )
                    {
                        // Repeats the isError condition so the "required" text and the error
                        // outline always appear together.
                        if (asignacionAsesorProfesorViewModel.mostrarErrores&&asignacionAsesorProfesorViewModel.profesorSeleccionadoNuevo==null)
                        {
                            Text("Este campo es obligatorio")
                        }
                    }
                    // The course picker for a new assignment is stored in cursoSeleccionadoNuevo,
                    // separate from the course used in the edit dialog.
                    Dropdown(
                        items = cursos,
                        selectedItem = asignacionAsesorProfesorViewModel.cursoSeleccionadoNuevo,
                        onItemSelected = {asignacionAsesorProfesorViewModel.actualizarCursoNuevo(it)},
                        label = stringResource(R.string.curso),
                        itemToString = {it.nombre_curso},
                        isError = asignacionAsesorProfesorViewModel.mostrarErrores&&asignacionAsesorProfesorViewModel.cursoSeleccionadoNuevo==null
                    )
                    {
                        if (asignacionAsesorProfesorViewModel.mostrarErrores&&asignacionAsesorProfesorViewModel.cursoSeleccionadoNuevo==null)
                        {
                            Text("Este campo es obligatorio")
                        }
                    }
                }
                // Edit dialog: it is keyed on asignacionSeleccionada being non-null and changes
                // only the course. It uses its own mostrarErroresEditar flag and
                // cursoAsignacionEditado value, so edit validation never mixes with the create
                // form.
                FormularioDialog(
                    asignacionSeleccionada!=null,
                    stringResource(R.string.asigms_modificar),
                    stringResource(R.string.modificar),
                    stringResource(R.string.cancelar),
                    true,
                    {asignacionAsesorProfesorViewModel.modificarAsignacion()},
                    {asignacionAsesorProfesorViewModel.cancelarEdicion()})
                {
                    Dropdown(
                        items = cursos,
                        selectedItem = asignacionAsesorProfesorViewModel.cursoAsignacionEditado,
                        onItemSelected = {asignacionAsesorProfesorViewModel.actualizarCurso(it)},
                        label = stringResource(R.string.curso),
                        itemToString = {it.nombre_curso},
                        isError = asignacionAsesorProfesorViewModel.mostrarErroresEditar&&asignacionAsesorProfesorViewModel.cursoAsignacionEditado==null
                    )
                    {
                        if (asignacionAsesorProfesorViewModel.mostrarErroresEditar&&asignacionAsesorProfesorViewModel.cursoAsignacionEditado==null)
                        {
                            Text("Este campo es obligatorio")
                        }
                    }
                }
                // Delete confirmation: it is keyed on asignacionAEliminar being non-null. Confirm
                // calls eliminarAsignacion and cancel calls cancelarEliminar.
                FormularioDialog(
                    asignacionAEliminar!=null,
                    stringResource(R.string.asigms_eliminar),
                    stringResource(R.string.eliminar),
                    stringResource(R.string.cancelar),
                    true,
                    {asignacionAsesorProfesorViewModel.eliminarAsignacion()},
                    {asignacionAsesorProfesorViewModel.cancelarEliminar()})
                {
                    // The !! requires this content to be built only while asignacionAEliminar is
                    // non-null, which is the same condition passed as the dialog's first argument.
                    Text("¿Seguro que deseas eliminar la asignación de ${asignacionAEliminar!!.profesor.nombre_usuario}?")
                }
            }
        }
    }
}
