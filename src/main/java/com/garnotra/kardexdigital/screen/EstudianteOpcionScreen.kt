/*
 * Shows the option menu for one course as a grid of entries. Which entries appear depends on the
 * user's role and on the current trimester's flags, all read from SharedViewModel. Screen state
 * lives in EstudianteOpcionViewModel, which is built through a factory that receives that same
 * SharedViewModel. The composable reads its fields on each recomposition and sends user actions
 * back through its methods. Navigation requests arrive in navigateToScreen and are carried out by
 * a LaunchedEffect. Alongside the grid it composes a student-picker dialog, an advisor-appointment
 * form with date and time pickers, and a notice, each shown by view-model flags or local state.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.Dropdown
import com.garnotra.kardexdigital.components.FechaPicker
import com.garnotra.kardexdigital.components.FormularioDialog
import com.garnotra.kardexdigital.components.HoraPicker
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.components.MensajeAlertDialog
import com.garnotra.kardexdigital.model.EstudianteOpcionMenu
import com.garnotra.kardexdigital.navigation.Routes
import com.garnotra.kardexdigital.viewmodel.EstudianteOpcionViewModel
import com.garnotra.kardexdigital.viewmodel.EstudianteOpcionViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel

/**
 * Default arguments are evaluated in order, so the factory receives whichever SharedViewModel ends
 * up in sharedViewModel, whether passed in or obtained by viewModel(). viewModel() with a factory
 * uses the factory only when no EstudianteOpcionViewModel exists yet in the current
 * ViewModelStoreOwner. Otherwise it returns the stored instance.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EstudianteOpcionScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    estudianteOpcionViewModel: EstudianteOpcionViewModel = viewModel(
        factory = EstudianteOpcionViewModelFactory(
            sharedViewModel = sharedViewModel,
        )
    )
) {
    // The context is not used here directly. It is passed to every grid item.
    val context = LocalContext.current
    // usuario, curso and trimestre may all be null, so each value read from them has a fallback.
    val usuario = sharedViewModel.usuario
    val curso = sharedViewModel.curso
    // With no course the app bar reads "Curso Error Curso".
    val nombreCurso = curso?.nombre_curso ?: "Error Curso"
    // A missing user becomes "desconocido". That matches no branch of the role switch below, so
    // the grid ends up empty.
    val rol = usuario?.rol ?: "desconocido"
    val trimestre = sharedViewModel.trimestre
    val nombreTrimestre = trimestre?.nombre_trimestre ?: ""
    // Both flags are compared later against the string "1". A null trimestre gives "", so the
    // flag-dependent entries are hidden.
    val habilitarLlenado = trimestre?.habilitar_llenado ?: ""
    val habilitarCitacion = trimestre?.habilitar_citacion ?: ""

    // The trimester name is embedded in the title. With no trimestre the title ends in a trailing
    // space, for example "Llenado Notas ".
    val llenadoRiesgoTitulo = "Llenado Notas Estudiantes Riesgo $nombreTrimestre"
    val llenadoNotasTitulo = "Llenado Notas $nombreTrimestre"


    //Estado del viewmodel
    val loading = estudianteOpcionViewModel.isLoading
    // mensaje holds a string resource id, not text. It is resolved with stringResource below, and
    // null means no error line is drawn.
    val mensaje = estudianteOpcionViewModel.mensaje

    // estudiantes feeds the picker dropdown, estudianteSeleccionado decides whether its confirm
    // button is enabled, and showDialog controls its visibility.
    val estudiantes = estudianteOpcionViewModel.estudiantes
    val estudianteSeleccionado = estudianteOpcionViewModel.estudianteSeleccionado
    val showDialog = estudianteOpcionViewModel.showDialog

    //Manejo de navegación
    val navigateToScreen = estudianteOpcionViewModel.navigateToScreen
    // The effect is composed only while a target is set. Keying it on the target means
    // recompositions with the same value do not navigate again, and a new value restarts it.
    if (navigateToScreen != null) {
        // navigate runs before doneNavigating, so the request is cleared only after the back stack
        // has changed.
        LaunchedEffect(navigateToScreen) {
            navController.navigate(navigateToScreen.route)
            estudianteOpcionViewModel.doneNavigating() // Reset after navigation
        }
    }

    // The back arrow in the top bar pops one entry off the back stack, without asking the view
    // model.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "Curso $nombreCurso",
                    )
                },
                navigationIcon = {
                    IconButton(
                        onClick = { navController.popBackStack()},
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = "Back Icon",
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
    ) { paddingValues ->
        LoadingDialog(loading, stringResource(R.string.mensaje_cargando))
        // The outer padding clears the app bar first, then adds a 16dp margin on every side.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The error line sits above the grid and pushes it down, because the grid takes only
            // the remaining height.
            if (mensaje != null) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = stringResource(mensaje),
                    color = MaterialTheme.colorScheme.error,
                )
            }
            Spacer(Modifier.height(16.dp))
            // Adaptive(150.dp) fits as many columns of at least 150dp as the width allows. For
            // example, a 360dp width minus 32dp of padding leaves 328dp, which gives 2 columns.
            // weight(1f) lets the grid fill and scroll inside the space left in the Column.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(150.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                // This list is rebuilt on every recomposition. Only the two teacher roles use it,
                // and it is the only list with the three entries that depend on trimester flags.
                val general = listOf<EstudianteOpcionMenu>(
                    EstudianteOpcionMenu(
                        idTecnico = "REG_OBSERVACION",
                        textoResId = R.string.estudiante_opcion_reg_observacion,
                        iconoResId = R.drawable.baseline_edit_note_24
                    ),
                    EstudianteOpcionMenu(
                        idTecnico = "VER_PERMISO",
                        textoResId = R.string.estudiante_opcion_ver_permiso,
                        iconoResId = R.drawable.baseline_badge_24
                    ),
                    EstudianteOpcionMenu(
                        idTecnico = "VER_OBSERVACION",
                        textoResId = R.string.estudiante_opcion_ver_observacion,
                        iconoResId = R.drawable.baseline_assignment_24
                    ),
                    EstudianteOpcionMenu(
                        idTecnico = "FICHA_ESTUDIANTE",
                        textoResId = R.string.estudiante_opcion_ficha_estudiante,
                        iconoResId = R.drawable.baseline_book_24
                    ),
                    EstudianteOpcionMenu(
                        idTecnico = "LLENADO_RIESGO",
                        textoDinamico = llenadoRiesgoTitulo,
                        iconoResId = R.drawable.baseline_edit_note_24
                    ),
                    EstudianteOpcionMenu(
                        idTecnico = "ASESOR",
                        textoResId = R.string.estudiante_opcion_asesor,
                        iconoResId = R.drawable.outline_supervised_user_circle_24
                    ),
                    EstudianteOpcionMenu(
                        idTecnico = "LLENADO_NOTAS",
                        textoDinamico = llenadoNotasTitulo,
                        iconoResId = R.drawable.baseline_edit_note_24
                    ),
                    EstudianteOpcionMenu(
                        idTecnico = "CERRAR_SESION",
                        textoResId = R.string.estudiante_opcion_cerrar,
                        iconoResId = R.drawable.baseline_logout_24
                    )
                )

                // The role is lowercased, so "Director" matches "director". The
                // "profesor-area:..." strings must otherwise match exactly. Any other role gives
                // an empty list. List order is the order shown in the grid.
                val estudianteOpcionList = when (rol.lowercase()) {
                    "secretario" -> listOf(
                            EstudianteOpcionMenu(
                                idTecnico = "REG_OBSERVACION",
                                textoResId = R.string.estudiante_opcion_reg_observacion,
                                iconoResId = R.drawable.baseline_edit_note_24
                            ),
                            EstudianteOpcionMenu(
                                idTecnico = "REG_PERMISO",
                                textoResId = R.string.estudiante_opcion_reg_permiso,
                                iconoResId = R.drawable.baseline_edit_note_24
                            ),
                            EstudianteOpcionMenu(
                                idTecnico = "VER_PERMISO",
                                textoResId = R.string.estudiante_opcion_ver_permiso,
                                iconoResId = R.drawable.baseline_badge_24
                            ),
                            EstudianteOpcionMenu(
                                idTecnico = "VER_OBSERVACION",
                                textoResId = R.string.estudiante_opcion_ver_observacion,
                                iconoResId = R.drawable.baseline_assignment_24
                            ),
                            EstudianteOpcionMenu(
                                idTecnico = "FICHA_ESTUDIANTE",
                                textoResId = R.string.estudiante_opcion_ficha_estudiante,
                                iconoResId = R.drawable.baseline_book_24
                            ),
                            EstudianteOpcionMenu(
                                idTecnico = "ESTUDIANTES",
                                textoResId = R.string.estudiante_opcion_estudiantes,
                                iconoResId = R.drawable.estudiante
                            ),
                            EstudianteOpcionMenu(
                                idTecnico = "CERRAR_SESION",
                                textoResId = R.string.estudiante_opcion_cerrar,
                                iconoResId = R.drawable.baseline_logout_24
                            )
                        )
                    "padre_familia" -> listOf(
                        EstudianteOpcionMenu(
                            idTecnico = "VER_OBSERVACION",
                            textoResId = R.string.estudiante_opcion_ver_observacion,
                            iconoResId = R.drawable.baseline_assignment_24
                        ),
                        EstudianteOpcionMenu(
                            idTecnico = "VER_PERMISO",
                            textoResId = R.string.estudiante_opcion_ver_permiso,
                            iconoResId = R.drawable.baseline_badge_24
                        ),
                        EstudianteOpcionMenu(
                            idTecnico = "MATERIA_RIESGO",
                            textoResId = R.string.materia_reprobacion,
                            iconoResId = R.drawable.baseline_edit_document_24
                        ),
                        EstudianteOpcionMenu(
                            idTecnico = "NOTA_FINAL_ESTUDIANTE",
                            textoResId = R.string.mostrar_nota_final_est,
                            iconoResId = R.drawable.baseline_edit_document_24
                        ),
                        EstudianteOpcionMenu(
                            idTecnico = "CERRAR_SESION",
                            textoResId = R.string.estudiante_opcion_cerrar,
                            iconoResId = R.drawable.baseline_logout_24
                        )
                    )
                    "director" -> listOf(
                        EstudianteOpcionMenu(
                            idTecnico = "REG_OBSERVACION",
                            textoResId = R.string.estudiante_opcion_reg_observacion,
                            iconoResId = R.drawable.baseline_edit_note_24
                        ),
                        EstudianteOpcionMenu(
                            idTecnico = "REG_PERMISO",
                            textoResId = R.string.estudiante_opcion_reg_permiso,
                            iconoResId = R.drawable.baseline_edit_note_24
                        ),

                        EstudianteOpcionMenu(
                            idTecnico = "VER_PERMISO",
                            textoResId = R.string.estudiante_opcion_ver_permiso,
                            iconoResId = R.drawable.baseline_badge_24
                        ),

                        EstudianteOpcionMenu(
                            idTecnico = "VER_OBSERVACION",
                            textoResId = R.string.estudiante_opcion_ver_observacion,
                            iconoResId = R.drawable.baseline_assignment_24
                        ),
                        EstudianteOpcionMenu(
                            idTecnico = "FICHA_ESTUDIANTE",
                            textoResId = R.string.estudiante_opcion_ficha_estudiante,
                            iconoResId = R.drawable.baseline_book_24
                        ),
                        EstudianteOpcionMenu(
                            idTecnico = "ESTUDIANTES",
                            textoResId = R.string.estudiante_opcion_estudiantes,
                            iconoResId = R.drawable.estudiante
                        ),
                        EstudianteOpcionMenu(
                            idTecnico = "CERRAR_SESION",
                            textoResId = R.string.estudiante_opcion_cerrar,
                            iconoResId = R.drawable.baseline_logout_24
                        )
                    )
                    "profesor-area:humanidades", "profesor-area:tecnica" -> general

                    else -> emptyList()
                }

                // Only LLENADO_RIESGO, LLENADO_NOTAS (both tied to habilitarLlenado) and ASESOR
                // (tied to habilitarCitacion) can be removed here. Example: for a teacher with
                // habilitarLlenado "1" and habilitarCitacion "0", general's 8 entries become 7
                // once ASESOR is dropped. The secretario, padre_familia and director lists contain
                // none of these ids, so they pass through unchanged.
                val estudianteOpcionMenuListFil = estudianteOpcionList.filter {
                    when (it.idTecnico) {
                        "LLENADO_RIESGO" -> habilitarLlenado == "1"
                        "ASESOR" -> habilitarCitacion =="1"
                        "LLENADO_NOTAS" -> habilitarLlenado == "1"
                        else -> true
                    }
                }

                // Each cell receives the whole filtered list plus its own index, together with the
                // role, the controller and the view model it needs for its own action.
                items(estudianteOpcionMenuListFil.size) { index ->
                    EstudianteOpcionItem(
                        items = estudianteOpcionMenuListFil,
                        index = index,
                        context = context,
                        rol = rol,
                        navController = navController,
                        estudianteOpcionViewModel = estudianteOpcionViewModel,
                    )
                }
            }
        }
    }

    //Dialogs
    FormularioDialog(
        visible = showDialog,
        titulo = stringResource(R.string.estudiante_opcion_seleccion),
        textoBotonConfirmar = stringResource(R.string.ok),
        textoBotonCancelar = stringResource(R.string.cancelar),
        confirmEnabled = estudianteSeleccionado != null,
        onConfirm = { estudianteOpcionViewModel.onConfirmDialog() },
        onDismiss = { estudianteOpcionViewModel.closeDialog() },
    ) {
        // The confirm button of this dialog stays disabled until an entry is picked, since
        // confirmEnabled requires estudianteSeleccionado != null.
        Dropdown(
            items = estudiantes,
            selectedItem = estudianteSeleccionado,
            onItemSelected = { estudiante -> estudianteOpcionViewModel.onEstudianteSeleccionado(estudiante) },
            label = stringResource(R.string.estudiantesc_nombre),
            itemToString = { estudiante -> estudiante.nombre_estudiante },
            )
    }


    // A read-only field does not open a picker by itself. Its press state is watched instead, and
    // while a press is seen during composition the local flag is set to true. Only the picker's
    // onDismiss sets it back to false.
    val openDialogFecha = remember { mutableStateOf(false) }
    val interaccionFecha = remember { MutableInteractionSource() }
    val isPressedFecha by interaccionFecha.collectIsPressedAsState()
    if(isPressedFecha) {
        openDialogFecha.value = true
    }

    // This is the same press-to-open mechanism as the date field, here wired to interaccionHora
    // and the time picker.
    val openDialogHora = remember { mutableStateOf(false) }
    val interaccionHora = remember { MutableInteractionSource() }
    val isPressedHora by interaccionHora.collectIsPressedAsState()
    if(isPressedHora) {
        openDialogHora.value = true
    }


    // The form values live in the view model, so they outlast recompositions of this screen. The
    // picker-open flags above are held only by remember.
    val showAsesorDialog= estudianteOpcionViewModel.showAsesorDialog
    val numeroAsesor = estudianteOpcionViewModel.numeroAsesor
    val fecha = estudianteOpcionViewModel.fechaAsesor
    val hora = estudianteOpcionViewModel.horaAsesor

    // Save stays disabled until all three values contain non-whitespace text. Example:
    // numeroAsesor "3", fecha filled and hora "" gives false.
    val isFormValid = numeroAsesor.isNotBlank() && fecha.isNotBlank() && hora.isNotBlank()


    // On confirm, the view model's save runs first, then the dialog is closed. The screen then
    // navigates to the at-risk student list right after those two calls return.
    FormularioDialog(
        visible = showAsesorDialog,
        titulo = stringResource(R.string.estudiante_opcion_asesor),
        textoBotonConfirmar = stringResource(R.string.guardar),
        textoBotonCancelar = stringResource(R.string.cancelar),
        confirmEnabled = isFormValid,
        onConfirm = {
            estudianteOpcionViewModel.guardarDatosCitacion()
            estudianteOpcionViewModel.closeAsesorDialog()
            navController.navigate(Routes.listaEstudianteRiesgo.route)
        },
        onDismiss = { estudianteOpcionViewModel.closeAsesorDialog() },
    ) {
        // The three fields are stacked in a full-width column with 12dp gaps. Only the first one
        // accepts typed input.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,

        ) {

            // KeyboardType.Number only picks the on-screen keyboard. It does not stop other
            // characters from reaching numeroAsesor, for example by pasting.
            OutlinedTextField(
                value = numeroAsesor,
                onValueChange = { estudianteOpcionViewModel.numeroAsesor = it},
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.estudiante_opcion_periodo)) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
            Spacer(modifier = Modifier.height(12.dp))
            // Solo lectura: el valor se elige con el selector de fecha al pulsar el campo
            OutlinedTextField(
                value = fecha,
                onValueChange = {  },
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                label = { Text(stringResource(R.string.estudiante_opcion_fecha)) },
                interactionSource = interaccionFecha
            )
            Spacer(modifier = Modifier.height(12.dp))
            // Read-only like the date field. The value is set only through the time picker opened
            // by interaccionHora.
            OutlinedTextField(
                value = hora,
                onValueChange = {  },
                modifier = Modifier.fillMaxWidth(),
                readOnly = true,
                label = { Text(stringResource(R.string.estudiante_opcion_hora)) },
                interactionSource = interaccionHora
            )
        }
    }

    // Stays visible while openDialogFecha is true. The chosen date goes to actualizarFecha, which
    // fills the read-only field above.
    FechaPicker(
        isVisible = openDialogFecha.value,
        onDismiss = { openDialogFecha.value = false },
        onFechaSeleccionada = { estudianteOpcionViewModel.actualizarFecha(it) },
    )

    // Works like the date picker: the chosen time goes to horaAsesor and dismissing clears
    // openDialogHora.
    HoraPicker(
        isVisible = openDialogHora.value,
        onDismiss = { openDialogHora.value = false },
        onHoraSeleccionada = { estudianteOpcionViewModel.horaAsesor = it}
    )

    // The notice is composed only while the flag is set. actualizarIaDialog(false) is the only way
    // shown here to hide it.
    if(estudianteOpcionViewModel.showIaDialog) {
        // Inside this branch the flag is always true, so showDialog is effectively fixed to true
        // while composed. Hiding the notice depends on the enclosing if.
        MensajeAlertDialog(
            showDialog = estudianteOpcionViewModel.showIaDialog,
            onDismiss = { estudianteOpcionViewModel.actualizarIaDialog(false) },
            mensaje = stringResource(R.string.mensaje_no_acabado),
        )
    }

}
