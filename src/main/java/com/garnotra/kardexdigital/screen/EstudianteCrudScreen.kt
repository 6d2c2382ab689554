/*
 * Renders the student management screen with Jetpack Compose and routes every user action to
 * EstudianteCrudViewModel, which owns all of the state. EstudianteCrudScreen reads that state on
 * each recomposition and passes it to the top bar, the snackbar host, the floating button and
 * EstudianteCrudContent. EstudianteCrudContent stacks the student grid and five dialogs in one
 * Box, and each dialog is visible only while its flag or selected student in the model is set.
 * Small wrapper functions forward edits to the model's update methods. The NEAE section renders
 * questions by their tipo_control and writes answers into model.respuestasFicha, keyed by question
 * id.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight.Companion.Bold
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.viewmodel.EstudianteCrudViewModel
import com.garnotra.kardexdigital.viewmodel.EstudianteCrudViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.TopAppBarDefaults
import com.garnotra.kardexdigital.components.FActionButton
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.ui.platform.testTag
import com.garnotra.kardexdigital.components.FormularioDialog
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.components.ResetPasswordDialog
import com.garnotra.kardexdigital.components.ResetearNumIntentosDialog
import com.garnotra.kardexdigital.model.Estudiante2Response
import androidx.compose.foundation.layout.ColumnScope
import com.garnotra.kardexdigital.components.Dropdown
import com.garnotra.kardexdigital.model.CursoResponse
import com.garnotra.kardexdigital.model.MateriaResponse
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Checkbox
import androidx.compose.material3.RadioButton
import androidx.compose.ui.text.font.FontWeight
import com.garnotra.kardexdigital.model.Pregunta

// Pantalla de gestión de estudiantes: lee el estado del view model, muestra el
// snackbar de mensajes y arma el Scaffold con la lista y los diálogos.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EstudianteCrudScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    estudianteCrudViewModel: EstudianteCrudViewModel = viewModel(factory = EstudianteCrudViewModelFactory(sharedViewModel))
) {

    // The grid draws exactly this list, and it is read again on every recomposition. When it is
    // empty and nothing is loading, the grid is replaced visually by a centered message.
    val estudiantes = estudianteCrudViewModel.getEstudiantesFiltrados()
    val nombreBusqueda = estudianteCrudViewModel.busqueda
    val cursosActuales = estudianteCrudViewModel.cursos
    // Both the create form and the edit form get these same two lists, so the course and specialty
    // dropdowns always offer identical choices.
    val materiasActuales = estudianteCrudViewModel.materias
    // The same isLoading flag drives the loading dialog shown over the list, whichever action
    // started the load.
    val isLoading = estudianteCrudViewModel.isLoading
    // mensaje holds an Android string resource id, because context.getString takes an Int id.
    // esExito only decides the snackbar's color and plays no part in deciding whether a snackbar
    // appears.
    val mensajeEvento = estudianteCrudViewModel.mensaje
    val esExito = estudianteCrudViewModel.esExito

    // Each of these nullable students opens a dialog while it is non-null: the edit dialog, the
    // reset-password dialog or the reset-attempts dialog. Clearing one in the model closes the
    // matching dialog on the next recomposition.
    val estudianteSelecionado = estudianteCrudViewModel.estudianteSelecionado
    val estudianteResetearPassword = estudianteCrudViewModel.estudianteResetearPassword
    val estudianteResetearNumIntentos = estudianteCrudViewModel.estudianteResetearNumIntentos

    // The edit-form values come from the model and go to FormularioEstudiante as plain parameters.
    // Changes come back through the on* callbacks, never through these locals, so the model stays
    // the single source of the values shown.
    var nombreEditado = estudianteCrudViewModel.nombreEstudianteEditado
    var paternoEditado = estudianteCrudViewModel.paternoEstudianteEditado
    var maternoEditado = estudianteCrudViewModel.maternoEstudianteEditado
    var celularPapaEditado = estudianteCrudViewModel.celularPapaEditado
    var celularMamaEditado = estudianteCrudViewModel.celularMamaEditado

    // These four values pre-fill the reset-password dialog. They are edited through the
    // *UsuarioChanged wrappers below.
    val ciUsuario = estudianteCrudViewModel.ciUsuarioPassword
    val nombreUsuario = estudianteCrudViewModel.nombreUsuarioPassword
    val paternoUsuario = estudianteCrudViewModel.paternoUsuarioPassword
    val maternoUsuario = estudianteCrudViewModel.maternoUsuariorPassword




    //manejo de context para los string resources desde viewmodel
    val context = LocalContext.current

    // remember keeps the same SnackbarHostState across recompositions. A new instance on each pass
    // would drop a snackbar that is currently showing.
    val snackbarHostState = remember { SnackbarHostState() }

    // The effect restarts whenever the message id changes. For a null id, the let block does
    // nothing, so clearing the message never shows an empty snackbar.
    LaunchedEffect(mensajeEvento) {
        mensajeEvento?.let {
            // showSnackbar suspends until the snackbar is dismissed or times out. limpiarMensaje
            // therefore runs only after the user has seen the text, and this order lets the next
            // message start the effect again.
            snackbarHostState.showSnackbar(context.getString(it))
            estudianteCrudViewModel.limpiarMensaje()
        }
    }
    // The Scaffold supplies paddingValues for the top bar and FAB areas. EstudianteCrudContent
    // applies them so the header card is not drawn under the app bar.
    Scaffold(
        topBar = { EstudianteCrudTopBar(navController) },
//eventos de feedback del backend
        snackbarHost = { EstudianteCrudSnackbarHost(snackbarHostState, esExito) },

        floatingActionButton = { EstudianteCrudFab(estudianteCrudViewModel) }
    )



    { paddingValues ->
        EstudianteCrudContent(
            busqueda = nombreBusqueda,
            model = estudianteCrudViewModel,
            cargando = isLoading,
            estudiantes = estudiantes,
            navController = navController,
            estudianteEditar = estudianteSelecionado,
            estudianteReset = estudianteResetearPassword,
            ciUsuario = ciUsuario,
            nombreUsuario = nombreUsuario,
            paternoUsuario = paternoUsuario,
            maternoUsuario = maternoUsuario,
            estudianteIntentos = estudianteResetearNumIntentos,
            cursos = cursosActuales,
            materias = materiasActuales,
            nombreEditado = nombreEditado,
            paternoEditado = paternoEditado,
            maternoEditado = maternoEditado,
            celularPapaEditado = celularPapaEditado,
            celularMamaEditado = celularMamaEditado,
            padding = paddingValues
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EstudianteCrudTopBar(controller: NavController) {
    // The back button calls popBackStack on the controller passed in and leaves navigation to the
    // caller's graph. The title and bar colors are fixed here.
    TopAppBar(
        title = { EstudianteCrudTitle() },
        navigationIcon = {
            IconButton(
                onClick = { controller.popBackStack() }
            ) {
                BackIcon()
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            titleContentColor = Color.White,
            containerColor = Color(0xFF013176)
        )
    )
}

@Composable
fun EstudianteCrudFab(model: EstudianteCrudViewModel) {
    // This button only asks the model to show the create dialog. The dialog itself appears when
    // model.mostrandoDialogoCrear becomes true in EstudianteCrudContent.
    FActionButton(
        onClick = { model.mostrarDialogoCrear() },
        iconRes = R.drawable.baseline_add_box_24,
        contentDescription = "Crear Estudiante",
        containerColor = Color(0xFF013176),
        contentColor = Color.White
    )
}

// Green background for a successful operation, red otherwise
@Composable
fun EstudianteCrudSnackbarHost(state: SnackbarHostState, exito: Boolean) {
    // The exito value is read when the host recomposes, so a snackbar that is already showing
    // changes color if esExito changes while it is on screen.
    SnackbarHost(
        hostState = state,
        snackbar = { data ->
            Snackbar(
                snackbarData = data,
                containerColor = if (exito) Color(0xFF2E7D32) else Color(0xFFC62828),
                contentColor = Color.White
            )
        }
    )
}

@Composable
private fun EstudianteCrudTitle(model: EstudianteCrudViewModel = viewModel()) {
    // The title reads estudianteSelecionado from the model that its own viewModel() call resolves.
    // It shows "Editar Estudiante" while that student is set and the localized screen title
    // otherwise.
    val texto = if (model.estudianteSelecionado != null) "Editar Estudiante" else stringResource(R.string.estudiantes_crud)
    Text(texto)
}

@Composable
private fun BackIcon() {
    Icon(
        imageVector = Icons.AutoMirrored.Default.ArrowBack,
        contentDescription = "Regresar",
        tint = Color.White
    )
}

// Content of the screen: the header card, the student grid, and the
// dialogs for creating, editing, resetting the password, resetting attempts
// and the NEAE form.
@Composable
fun EstudianteCrudContent(
    busqueda: String,
    model: EstudianteCrudViewModel,
    cargando: Boolean,
    estudiantes: List<Estudiante2Response>,
    navController: NavController,
    estudianteEditar: Estudiante2Response?,
    estudianteReset: Estudiante2Response?,
    ciUsuario: String,
    nombreUsuario: String,
    paternoUsuario: String,
    maternoUsuario: String,
    estudianteIntentos: Estudiante2Response?,
    cursos: List<CursoResponse>,
    materias: List<MateriaResponse>,
    nombreEditado: String,
    paternoEditado: String,
    maternoEditado: String,
    celularPapaEditado: String,
    celularMamaEditado: String,
    padding: PaddingValues
) {

    // The outer Column holds two children: a header card with its natural height, then a Box given
    // all remaining height through weight(1f). This keeps the search field fixed while the grid
    // scrolls under it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .background(Color(0xFFF5F5F5)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Tarjeta superior con fondo blanco que agrupa el encabezado y el buscador
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
        ) {
            // BusquedaField receives the current search text and the model. The list drawn below
            // comes from getEstudiantesFiltrados in the caller, not from this value directly.
            BusquedaField(busqueda, model)
        }

        // Every child of this Box is layered in the same area in declaration order: the loading
        // dialog, the empty message, the grid, then the dialogs. Conditions, not layout, decide
        // which of these the user sees.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // The loading dialog is composed on every pass and receives cargando as its visibility
            // flag, so any action that sets isLoading shows it.
            LoadingDialog(cargando, "Cargando\nPor Favor Espere...")

            // Requiring !cargando keeps the "no students" text from flashing while a load is still
            // running and the list is momentarily empty. The grid below is still composed even
            // when this message shows.
            if (estudiantes.isEmpty() && !cargando) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        text = "No se encontraron estudiantes para esa búsqueda",
                        color = Color.Gray
                    )
                }
            }

            // Vista en grilla: varias tarjetas por fila.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 300.dp),
                modifier = Modifier
                    .widthIn(max = 900.dp)
                    .fillMaxSize()
                    .testTag("lista_estudiantes"),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // One grid item per student; EstudianteCrudCardItem builds the card at each index.
                items(estudiantes.size, itemContent = EstudianteCrudCardItem(estudiantes, model, navController))
            }

            // ─── Diálogo Crear ───────────────────────────────────────────────
            FormularioDialog(
                visible        = model.mostrandoDialogoCrear,
                titulo         = stringResource(R.string.estudiantesc_crear),
                textoBotonConfirmar = stringResource(R.string.registrar),
                textoBotonCancelar  = stringResource(R.string.cancelar),
                confirmEnabled = true,
                onDismiss      = { model.cancelarCrear() },
                onConfirm      = { model.crearEstudiante() },
            ) { EstudianteFormFields(model, cursos, materias) }

            // ─── Diálogo Modificar ───────────────────────────────────────────
            FormularioDialog(
                visible        = estudianteEditar != null,
                titulo         = stringResource(R.string.estudiantesc_modificar),
                textoBotonConfirmar = stringResource(R.string.modificar),
                textoBotonCancelar  = stringResource(R.string.cancelar),
                confirmEnabled = true,
                onDismiss      = { onCancelarEdicion(model) },
                onConfirm      = { onModificar(model) },
            ) {
                // The edit form receives explicit values and callbacks, while the create form
                // reads and writes the model directly. Edited values and new-student values
                // therefore live in separate fields of the model.
                FormularioEstudiante(
                    model, nombreEditado, paternoEditado, maternoEditado,
                    celularPapaEditado, celularMamaEditado, cursos, materias,
                    onNombre = { nombreEstudianteChanged(model, it) },
                    onPaterno = { paternoEstudianteChanged(model, it) },
                    onMaterno = { maternoEstudianteChanged(model, it) },
                    onCelularPapa = { celularPapaEstudianteChanged(model, it) },
                    onCelularMama = { celularMamaEstudianteChanged(model, it) },
                    onCurso = { cursoEstudianteChanged(model, it) },
                    onEspecialidad = { especialidadEstudianteChanged(model, it) }
                )
            }

            // The reset-password dialog is open while estudianteReset is non-null. Its error
            // display is controlled separately by model.mostrarErroresResetPassword, not by the
            // create or edit error flags.
            ResetPasswordDialog(
                estudianteReset != null,
                ciValue = ciUsuario,
                onCiChange = { ciUsuarioChanged(model, it) },
                nombreValue = nombreUsuario,
                onNombreChange = { nombreUsuarioChanged(model, it) },
                paternoValue = paternoUsuario,
                onPaternoChange = { paternoUsuarioChanged(model, it) },
                maternoValue = maternoUsuario,
                onMaternoChange = { maternoUsuarioChanged(model, it) },
                mostrarErrores = model.mostrarErroresResetPassword,
                onDismiss = { onCancelarResetearPassword(model) },
                onConfirm = { onResetearPassword(model) }
            )

            // The reset-attempts dialog needs no input. Confirming or dismissing only forwards to
            // the model's resetearNumIntentos or cancelarResetearNumIntentos.
            ResetearNumIntentosDialog(
                estudianteIntentos != null,
                onDismiss = { onCancelarResetearNumIntentos(model) },
                onConfirm = { onResetearNumIntentos(model) }
            )

            // ─── Diálogo ficha NEAE ──────────────────────────────────────────
            FormularioDialog(
                visible        = model.estudianteFichaSeleccionado != null,
                titulo         = "Ficha de Detección de Necesidades Específicas de Apoyo Educativo (NEAE)",
                textoBotonConfirmar = stringResource(R.string.guardar_ficha),
                textoBotonCancelar  = stringResource(R.string.cancelar),
                confirmEnabled = true,
                onDismiss      = { onCerrarFicha(model) },
                onConfirm      = { onGuardarFichaPedagogica(model) },
            ) { PreguntasFichaContent(model) }

        }
    }
}

// Form fields of the new-student dialog: student, parent and tutor inputs,
// plus the course and specialty dropdowns.
@Composable
private fun ColumnScope.EstudianteFormFields(
    model: EstudianteCrudViewModel,
    cursos: List<CursoResponse>,
    especialidades: List<MateriaResponse>
) {

    // Required text fields follow one pattern here: isError and the supporting text both check
    // mostrarErrores together with isBlank. The red outline and the "obligatorio" message
    // therefore always appear together, and only after the model turns on mostrarErrores.
    OutlinedTextField(
        value = model.nombreEstudianteNuevo,
        onValueChange = model::actualizarNombreEstudianteNuevo,
        label = { Text(stringResource(R.string.nombre_estudiante)) },
        modifier = Modifier.fillMaxWidth(),
        supportingText = { model.NombreEstudianteNuevoSupporting() },
        isError = model.mostrarErrores && model.nombreEstudianteNuevo.isBlank(),
        singleLine = true
    )
    OutlinedTextField(
        value = model.paternoEstudianteNuevo,
        onValueChange = model::actualizarPaternoEstudianteNuevo,
        label = { Text(stringResource(R.string.paterno_estudiante)) },
        modifier = Modifier.fillMaxWidth(),
        supportingText = { model.PaternoEstudianteNuevoSupporting() },
        isError = model.mostrarErrores && model.paternoEstudianteNuevo.isBlank(),
        singleLine = true
    )
    // The maternal surname and both parents' phone numbers have no isError or supporting text.
    // These inputs are optional in this form, and a blank value is never flagged.
    OutlinedTextField(
        value = model.maternoEstudianteNuevo,
        onValueChange = model::actualizarMaternoEstudianteNuevo,
        label = { Text(stringResource(R.string.materno_estudiante)) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true
    )
    OutlinedTextField(
        value = model.celularPapaNuevo,
        onValueChange = model::actualizarCelularPapaEstudianteNuevo,
        label = { Text(stringResource(R.string.celular_papa)) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true
    )
    OutlinedTextField(
        value = model.celularMamaNuevo,
        onValueChange = model::actualizarCelularMamaEstudianteNuevo,
        label = { Text(stringResource(R.string.celular_mama)) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true
    )
    // Each course is labelled by its nombre_curso.
    Dropdown(
        items = cursos,
        selectedItem = model.cursoSeleccionadoNuevo,
        onItemSelected = model::actualizarCursoEstudianteNuevo,
        label = stringResource(R.string.curso),
        itemToString = { it.nombre_curso },
        isError = model.mostrarErrores && model.cursoSeleccionadoNuevo == null,
        supportingText = { model.CursoSupporting() }
    )
    // Required dropdowns use a null selection instead of a blank string as their missing-value
    // test. For example, with mostrarErrores true and no specialty chosen, both the error state
    // and EspecialidadSupporting's message are shown.
    Dropdown(
        items = especialidades,
        selectedItem = model.especialidadSeleccionadoNuevo,
        onItemSelected = model::actualizarEspecialidadEstudianteNuevo,
        label = stringResource(R.string.estudiantesc_especialidad),
        itemToString = { it.nombre_materia },
        isError = model.mostrarErrores && model.especialidadSeleccionadoNuevo == null,
        supportingText = { model.EspecialidadSupporting() }

    )
    // The tutor's CI, first name and paternal surname are required in the same way as the
    // student's names. The tutor's maternal surname, below, is optional.
    OutlinedTextField(
        value = model.ciTutorNuevo,
        onValueChange = model::actualizarCiTutorEstudianteNuevo,
        label = { Text(stringResource(R.string.ci_tutor)) },
        supportingText = { model.CiTutorSupporting() },
        modifier = Modifier.fillMaxWidth(),
        isError = model.mostrarErrores && model.ciTutorNuevo.isBlank(),
        singleLine = true

    )
    OutlinedTextField(
        value = model.nombreTutorNuevo,
        onValueChange = model::actualizarNombreTutorEstudianteNuevo,
        label = { Text(stringResource(R.string.nombre_tutor)) },
        supportingText = { model.NombreTutorSupporting() },
        modifier = Modifier.fillMaxWidth(),
        isError = model.mostrarErrores && model.nombreTutorNuevo.isBlank(),
        singleLine = true
    )
    OutlinedTextField(
        value = model.paternoTutorNuevo,
        onValueChange = model::actualizarPaternoTutorEstudianteNuevo,
        label = { Text(stringResource(R.string.paterno_tutor)) },
        supportingText = { model.PaternoTutorSupporting() },
        modifier = Modifier.fillMaxWidth(),
        isError = model.mostrarErrores && model.paternoTutorNuevo.isBlank(),
        singleLine = true
    )
    // Unlike the other fields, this one updates through the onMaternoTutorNuevoChange helper
    // rather than a direct model method reference. It has no error check.
    OutlinedTextField(
        value = model.maternoTutorNuevo,
        onValueChange = { onMaternoTutorNuevoChange(model, it) },
        label = { Text(stringResource(R.string.materno_tutor)) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true
    )
}

// Supporting texts of the new-student form: a required field shows the message only once the
// model asks for errors to be shown and the field is still blank or unselected.
@Composable
private fun EstudianteCrudViewModel.NombreEstudianteNuevoSupporting() {
    // Each *Supporting extension runs inside its field's supportingText slot, so it emits nothing
    // when the condition is false. isBlank treats whitespace-only input such as "   " as missing,
    // just like "".
    if (mostrarErrores && nombreEstudianteNuevo.isBlank()) {
        Text("Este campo es obligatorio")
    }
}

@Composable
private fun EstudianteCrudViewModel.PaternoEstudianteNuevoSupporting() {
    if (mostrarErrores && paternoEstudianteNuevo.isBlank()) {
        Text("Este campo es obligatorio")
    }
}

@Composable
private fun EstudianteCrudViewModel.CursoSupporting() {
    if (mostrarErrores && cursoSeleccionadoNuevo == null) {
        Text("Este campo es obligatorio")
    }
}

@Composable
private fun EstudianteCrudViewModel.EspecialidadSupporting() {
    if (mostrarErrores && especialidadSeleccionadoNuevo == null) {
        Text("Este campo es obligatorio")
    }
}

@Composable
private fun EstudianteCrudViewModel.CiTutorSupporting() {
    if (mostrarErrores && ciTutorNuevo.isBlank()) {
        Text("Este campo es obligatorio")
    }
}

@Composable
private fun EstudianteCrudViewModel.NombreTutorSupporting() {
    if (mostrarErrores && nombreTutorNuevo.isBlank()) {
        Text("Este campo es obligatorio")
    }
}

@Composable
private fun EstudianteCrudViewModel.PaternoTutorSupporting() {
    if (mostrarErrores && paternoTutorNuevo.isBlank()) {
        Text("Este campo es obligatorio")
    }
}

/**
 * The *Changed wrappers below forward one value to the matching actualizar* method of the model.
 * They keep the edit dialog's callbacks short and never transform the value.
 */
private fun nombreEstudianteChanged(model: EstudianteCrudViewModel, newValue: String) {
    model.actualizarNombreEstudiante(newValue)
}
/**
 * The edit-form error helpers check mostrarErroresEditar, not the create form's mostrarErrores, so
 * validation in one dialog never marks fields in the other.
 */
@Composable
private fun nombreEstudianteError(model: EstudianteCrudViewModel) {
    if (model.mostrarErroresEditar && model.nombreEstudianteEditado.isBlank()) {
        Text("Este campo es obligatorio")
    }
}

private fun paternoEstudianteChanged(model: EstudianteCrudViewModel, newValue: String) {
    model.actualizarPaternoEstudiante(newValue)
}
@Composable
private fun paternoEstudianteError(model: EstudianteCrudViewModel) {
    if (model.mostrarErroresEditar && model.paternoEstudianteEditado.isBlank()) {
        Text("Este campo es obligatorio")
    }
}

private fun maternoEstudianteChanged(model: EstudianteCrudViewModel, newValue: String) =
    model.actualizarMaternoEstudiante(newValue)

private fun celularPapaEstudianteChanged(model: EstudianteCrudViewModel, newValue: String) =
    model.actualizarCelularPapaEstudiante(newValue)

private fun celularMamaEstudianteChanged(model: EstudianteCrudViewModel, newValue: String) =
    model.actualizarCelularMamaEstudiante(newValue)

private fun cursoEstudianteChanged(model: EstudianteCrudViewModel, newValue: CursoResponse) =
    model.actualizarCursoEstudiante(newValue)

/**
 * These label helpers return the same names that the create-form dropdowns compute inline:
 * nombre_curso for a course and nombre_materia for a specialty.
 */
internal fun cursoEstudianteLabel(curso: CursoResponse): String = curso.nombre_curso
@Composable
private fun cursoEstudianteError(model: EstudianteCrudViewModel) {
    if (model.mostrarErroresEditar && model.cursoSeleccionadoEditado == null) {
        Text("Este campo es obligatorio")
    }
}

private fun especialidadEstudianteChanged(model: EstudianteCrudViewModel, newValue: MateriaResponse) =
    model.actualizarEspecialidadEstudiante(newValue)

internal fun especialidadEstudianteLabel(materia: MateriaResponse): String =
    materia.nombre_materia
@Composable
private fun especialidadEstudianteError(model: EstudianteCrudViewModel) {
    if (model.mostrarErroresEditar && model.especialidadSeleccionadoEditado  == null) {
        Text("Este campo es obligatorio")
    }
}

/**
 * These four wrappers feed the reset-password dialog's inputs back into the model, in the same
 * one-to-one way as the edit wrappers.
 */
private fun ciUsuarioChanged(model: EstudianteCrudViewModel, newValue: String) =
    model.actualizarCiUsuario(newValue)

private fun nombreUsuarioChanged(model: EstudianteCrudViewModel, newValue: String) =
    model.actualizarNombreUsuario(newValue)

private fun paternoUsuarioChanged(model: EstudianteCrudViewModel, newValue: String) =
    model.actualizarPaternoUsuario(newValue)

private fun maternoUsuarioChanged(model: EstudianteCrudViewModel, newValue: String) =
    model.actualizarMaternoUsuario(newValue)

/**
 * The confirm and cancel handlers for the reset, attempts and NEAE dialogs are one-line forwards.
 * The model decides what each one does, including closing its dialog.
 */
private fun onResetearPassword(model: EstudianteCrudViewModel) = model.resetearPassword()

private fun onCancelarResetearPassword(model: EstudianteCrudViewModel) = model.cancelarResetearPassword()

private fun onResetearNumIntentos(model: EstudianteCrudViewModel) = model.resetearNumIntentos()

private fun onCancelarResetearNumIntentos(model: EstudianteCrudViewModel) = model.cancelarResetearNumIntentos()

private fun onGuardarFichaPedagogica(model: EstudianteCrudViewModel) = model.guardarFichaPedagogica()

private fun onCerrarFicha(model: EstudianteCrudViewModel) = model.cerrarFicha()

// Lays out the questions of the student file form: each section title, then the input for each question.
@Composable
fun ColumnScope.PreguntasFichaContent(
    model: EstudianteCrudViewModel
) {
    // Sections and their questions are drawn in the order the model's preguntasFicha lists them,
    // with every question of a section placed under that section's title.
    model.preguntasFicha.forEach { seccion ->
        Text(
            text = seccion.nombre_seccion,
            modifier = Modifier
                .padding(top = 16.dp, bottom = 8.dp),
            color = Color(0xFF013176)
        )

        // A question with no stored answer starts as "", so text fields start empty, no radio
        // button is selected and no checkbox is checked.
        seccion.preguntas.forEach { pregunta ->
            val valorActual = model.respuestasFicha[pregunta.id_pregunta] ?: ""

            // Only the exact values "TEXTO", "SI_NO" and "MULTIPLE" produce an input. Any other
            // tipo_control renders nothing for the question except the spacer below it.
            when (pregunta.tipo_control) {
                // -------------------------
                // TEXTO
                // -------------------------
                "TEXTO" -> {
                    OutlinedTextField(
                        value = valorActual,
                        onValueChange = { actualizarRespuesta(model, pregunta, it) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("input_pregunta_${pregunta.id_pregunta}"),
                        label = { MostrarEnunciado(pregunta) })
                }

                // -------------------------
                // SI_NO
                // -------------------------
                "SI_NO" -> {
                    Column(
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top,
                        modifier = Modifier.padding(vertical = 4.dp)
                    ) {
                        Text(text = pregunta.enunciado)
                        Row(
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // The stored answer is the literal option text, "SÍ" or "NO", accent
                            // included. A radio button shows as selected only when the saved value
                            // matches that string exactly.
                            val options = listOf("SÍ", "NO")
                            options.forEach { option ->
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.Start,
                                    modifier = Modifier
                                ) {
                                    // Selecting a radio button replaces the whole answer, so
                                    // switching from "SÍ" to "NO" leaves only "NO" stored. Each
                                    // control gets a test tag built from the question id and the
                                    // option.
                                    RadioButton(
                                        selected = (valorActual == option),
                                        onClick = { actualizarRespuestaSimple(model, pregunta, option) },
                                        modifier = Modifier.testTag("radio_${pregunta.id_pregunta}_$option")
                                    )
                                    Text(text = option, modifier = Modifier.padding(end = 12.dp))
                                }
                            }
                        }
                    }
                }
                // -------------------------
                // MULTIPLE
                // -------------------------
                "MULTIPLE" -> {
                    // The options are split on bare commas with no trimming. For example,
                    // "Lectura,Escritura" yields two checkboxes, while "Lectura, Escritura" yields
                    // "Lectura" and " Escritura" with a leading space. A null opciones shows only
                    // the statement.
                    val opciones = pregunta.opciones?.split(",") ?: emptyList()
                    Column(
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top,
                        modifier = Modifier.padding(vertical = 4.dp)
                    ) {
                        Text(text = pregunta.enunciado, fontWeight = FontWeight.Bold)
                        opciones.forEach { opcion ->
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start,
                                modifier = Modifier
                            ) {
                                // The selected options are stored as one comma-separated answer
                                val isChecked = valorActual.split(",").contains(opcion)
                                // The current answer string is passed along so the update can
                                // rebuild the selection from it. Checking or unchecking one box
                                // never touches the other options already stored.
                                Checkbox(
                                    checked = isChecked,
                                    onCheckedChange = {
                                        actualizarSeleccionMultiple(model, pregunta, opcion, it, valorActual)
                                    },
                                    modifier = Modifier.testTag("check_${pregunta.id_pregunta}_$opcion")
                                )
                                Text(text = opcion)
                            }
                        }
                    }
                }
            }

            // The spacer follows every question, including one with an unrecognized tipo_control,
            // so each question takes at least 12dp of vertical space.
            Spacer(modifier = Modifier.height(12.dp))
        }
    }
}

// Guarda la respuesta escrita para una pregunta
fun actualizarRespuesta(model: EstudianteCrudViewModel, pregunta: Pregunta, nuevaRespuesta: String) {
    // Every keystroke writes the full text of the field into respuestasFicha under the question's
    // id, replacing the previous value.
    model.respuestasFicha[pregunta.id_pregunta] = nuevaRespuesta
}

/**
 * Muestra el enunciado completo de una pregunta.
 */
@Composable
fun MostrarEnunciado(pregunta: Pregunta) {
    Text(pregunta.enunciado)
}

// Actualiza la respuesta de una pregunta simple
/**
 * Actualiza la respuesta de una pregunta simple.
 * Si el estudiante vuelve a responder la misma pregunta, se sobrescribe el valor anterior.
 */
fun actualizarRespuestaSimple(model: EstudianteCrudViewModel, pregunta: Pregunta, respuesta: String) {
    model.respuestasFicha[pregunta.id_pregunta] = respuesta
}

// Actualiza la selección de opciones en preguntas de selección múltiple
/**
 * Actualiza la selección de opciones para preguntas de tipo selección múltiple.
 * Si una opción se selecciona, se agrega; si se deselecciona, se elimina.
 * Las opciones seleccionadas se almacenan como una cadena separada por comas.
 */
fun actualizarSeleccionMultiple(
    model: EstudianteCrudViewModel,
    pregunta: Pregunta,
    opcion: String,
    seleccionada: Boolean,
    respuestaActual: String
) {
    // Convierte la respuesta actual a una lista mutable
    val seleccion = respuestaActual.split(",").filter { it.isNotEmpty() }.toMutableList()

    // The filter step matters for an empty answer, because "".split(",") returns [""] and that
    // blank entry would otherwise be joined back in. For example, with "A,C", checking B gives
    // "A,C,B" and then unchecking A gives "C,B". New options are appended in click order, and
    // unchecking the last option stores "" instead of removing the key.
    if (seleccionada) {
        // Agrega la opción si fue seleccionada
        seleccion.add(opcion)
    } else {
        // Elimina la opción si fue deseleccionada
        seleccion.remove(opcion)
    }

    // Guarda la nueva selección en el mapa de respuestas
    model.respuestasFicha[pregunta.id_pregunta] = seleccion.joinToString(",")
}
