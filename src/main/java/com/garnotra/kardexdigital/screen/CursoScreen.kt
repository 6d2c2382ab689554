/*
 * The course screen reads all of its data and flags from a CursoViewModel and sends every user
 * action back to it as a method call. The default view model is built by a factory given the
 * SharedViewModel, which ties its data to the one shared across screens. The three dialogs stay
 * composed and take their visibility from state: a create flag, a non-null selected course and a
 * non-null course pending deletion. Messages arrive as string resource ids; an effect shows each
 * one in a snackbar colored by esExito and then clears it.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.Dropdown
import com.garnotra.kardexdigital.components.FActionButton
import com.garnotra.kardexdigital.components.FIconButton
import com.garnotra.kardexdigital.components.FormularioDialog
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.viewmodel.CursoViewModel
import com.garnotra.kardexdigital.viewmodel.CursoViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel

/**
 * Pantalla de cursos: lista, crea, modifica (nombre y estado) y elimina cursos. Los tres diálogos
 * se muestran solo a partir del estado del view model.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CursoScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    cursoViewModel: CursoViewModel = viewModel(factory = CursoViewModelFactory(sharedViewModel))
) {

    // Each property is copied into a local once per composition; the grid, the dialogs and the
    // snackbar all work from these values.
    val cursos = cursoViewModel.cursos
    val isLoading = cursoViewModel.isLoading
    val mensaje = cursoViewModel.mensaje
    val esExito = cursoViewModel.esExito
    val cursoSeleccionado = cursoViewModel.cursoSeleccionado
    val nombreCursoEditado = cursoViewModel.nombreCursoEditado
    val cursoAEliminar = cursoViewModel.cursoAEliminar
    val mostrandoDialogoCrear = cursoViewModel.mostrandoDialogoCrear
    val nombreCursoNuevo = cursoViewModel.nombreCursoNuevo
    // Colores genericos
    val colorPrincipal = Color(0xFF013176)
    // Shared by the top bar's icon and title and by each course card's background.
    val blanco = Color.White

    // The context is needed because the message id is resolved inside a coroutine, where the
    // composable stringResource cannot be called.
    val context = LocalContext.current
    // remember keeps one host across recompositions, so a snackbar on screen is not lost when the
    // screen redraws.
    val snackbarHostState = remember { SnackbarHostState() }

    // mensaje es el id de un recurso de texto; se limpia después de mostrarlo.
    LaunchedEffect(mensaje) {
        // The effect restarts only when mensaje changes, and a null value does nothing. Clearing
        // the message afterwards lets the same id trigger the snackbar again later; without the
        // clear, an identical key would not restart the effect.
        mensaje?.let {
            // showSnackbar suspends until the snackbar is dismissed or times out, so the clear
            // below waits until the message has been seen.
            snackbarHostState.showSnackbar(context.getString(it))
            // If mensaje changes while the snackbar is on screen, this coroutine is cancelled
            // first, and this call never runs for the old message.
            cursoViewModel.limpiarMensaje()
        }
    }

    // The Scaffold's innerPadding is applied to the Box below, so the grid starts under the top
    // bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(
                    text = stringResource(R.string.cursos),
                    style = MaterialTheme.typography.titleLarge
                ) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        // The back arrow only pops the back stack; if nothing is left to pop,
                        // popBackStack returns false and the screen stays.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.desc_icono_atras),
                            tint = blanco
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = colorPrincipal,
                    titleContentColor = blanco
                )
            )
        },
        snackbarHost = {
            SnackbarHost(snackbarHostState) { data ->
                Snackbar(
                    data,
                    containerColor = if (esExito) Color(0xFF2E7D32) else Color(0xFFC62828), // verdecito o rojo
                    contentColor = Color.White,
                )
            }
        },
        floatingActionButton = {
            FActionButton(
                onClick = { cursoViewModel.mostrarDialogoCrearCurso() },
                iconRes = R.drawable.baseline_add_box_24,
                contentDescription = "Crear Curso",
                containerColor = colorPrincipal,
                contentColor = blanco
            )
        }
    ) { innerPadding ->

        Box(modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding),
            contentAlignment = Alignment.TopStart
        ) {
            // Loading
            LoadingDialog(isLoading, stringResource(R.string.mensaje_cargando))

            // Grid de cursos
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 300.dp),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                modifier = Modifier
                    .widthIn(max = 900.dp)
                    .fillMaxSize()
            ) {
                // No key is given, so cards are tracked by position; removing a course shifts the
                // cards after it.
                items(cursos) { curso ->
                    Card(
                        colors = CardDefaults.cardColors(containerColor = blanco),
                        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // The column is full width and centered, so the name, the state and the
                        // button row all line up on the card's middle.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // Nombre y estado
                            Text(
                                text = curso.nombre_curso,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center,
                                modifier = Modifier.fillMaxWidth()
                            )
                            // The stored estado_curso is shown through opcionesEstado: the option
                            // whose valor equals it supplies the name. A state value that matches
                            // no option prints an empty line.
                            Text(
                                text = cursoViewModel.opcionesEstado.find { it.valor == curso.estado_curso }?.nombre ?: "",
                                fontSize = 15.sp,
                                textAlign = TextAlign.Center,
                                modifier = Modifier.fillMaxWidth()
                            )

                            // Fixed space between the state text and the buttons.
                            Spacer(modifier = Modifier.height(12.dp))

                            // Botones editar y eliminar
                            Row(
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Only the course is passed on; the modify dialog below opens once
                                // cursoSeleccionado is no longer null.
                                FIconButton(
                                    onClick = { cursoViewModel.seleccionarCurso(curso) },
                                    iconRes = R.drawable.baseline_edit_note_24,
                                    contentDescription = "Modificar",
                                    containerColor = Color.Yellow,
                                    contentColor = Color.Black
                                )
                                // Only marks the course; the actual delete waits for the confirm
                                // button of the delete dialog, which shows while cursoAEliminar is
                                // not null.
                                FIconButton(
                                    onClick = { cursoViewModel.confirmarEliminar(curso) },
                                    iconRes = R.drawable.baseline_delete_24,
                                    contentDescription = "Eliminar",
                                    containerColor = Color.Red,
                                    contentColor = Color.White
                                )
                            }
                        }
                    }
                }
            }

            // Crear curso
            FormularioDialog(
                visible = mostrandoDialogoCrear,
                titulo = "Nuevo curso",
                textoBotonConfirmar = stringResource(R.string.registrar),
                textoBotonCancelar = stringResource(R.string.cancelar),
                onConfirm = { cursoViewModel.crearCurso() },
                onDismiss = { cursoViewModel.cancelarCrearCurso() }
            ) {
                // The field turns red only after mostrarErrores is set, so an empty field does not
                // start out red. isBlank flags whitespace-only input too: "   " counts as empty.
                val mostrarError = cursoViewModel.mostrarErrores && nombreCursoNuevo.isBlank()
                // Each keystroke goes to the view model, and the field shows nombreCursoNuevo
                // back, so the view model holds the text.
                OutlinedTextField(
                    value = nombreCursoNuevo,
                    onValueChange = cursoViewModel::actualizarNombreCursoNuevo,
                    label = { Text(stringResource(R.string.curso)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    isError = mostrarError,
                    supportingText = {
                        if (mostrarError) {
                            // This text is composed only while the error holds, so the supporting
                            // slot is otherwise empty.
                            Text("Este campo es obligatorio")
                        }
                    }
                )
            }

            // Modificar curso: abierto mientras haya un curso seleccionado.
            FormularioDialog(
                visible = cursoSeleccionado != null,
                titulo = "Modificar curso",
                textoBotonConfirmar = stringResource(R.string.modificar),
                textoBotonCancelar = stringResource(R.string.cancelar),
                onConfirm = { cursoViewModel.modificarCurso() },
                onDismiss = { cursoViewModel.cancelarEdicion() }
            ) {
                // The edit dialog uses its own flag, mostrarErroresEditar, so errors from the
                // create form never show here and the reverse.
                val mostrarError = cursoViewModel.mostrarErroresEditar && nombreCursoEditado.isBlank()
                // The edited name lives in nombreCursoEditado, apart from the course object, so
                // the course is unchanged until modificarCurso runs.
                OutlinedTextField(
                    value = nombreCursoEditado,
                    onValueChange = cursoViewModel::actualizarNombreCurso,
                    label = { Text(stringResource(R.string.curso)) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    isError = mostrarError,
                    supportingText = {
                        if (mostrarError) {
                            // Same required-field message as the create form.
                            Text("Este campo es obligatorio")
                        }
                    }
                )

                // The state choice is held in estadoSeleccionado, not in the course itself. The
                // field is read-only, so the state can only be set to one of the opcionesEstado
                // values.
                Dropdown(
                    items = cursoViewModel.opcionesEstado,
                    selectedItem = cursoViewModel.estadoSeleccionado,
                    onItemSelected = { cursoViewModel.actualizarEstadoCurso(it) },
                    label = stringResource(R.string.gestion_otf_estado),
                    itemToString = { it.nombre }
                )
            }

            // Eliminar curso: abierto mientras haya un curso pendiente de eliminar.
            FormularioDialog(
                visible = cursoAEliminar != null,
                titulo = stringResource(R.string.cursosc_eliminar),
                textoBotonConfirmar = stringResource(R.string.eliminar),
                textoBotonCancelar = stringResource(R.string.cancelar),
                onConfirm = { cursoViewModel.eliminarCurso() },
                onDismiss = { cursoViewModel.cancelarEliminar() }
            ) {
                // The name comes from the pending course, so the user sees exactly which course
                // the confirm button will delete.
                Text("¿Seguro que deseas eliminar el curso '${cursoAEliminar?.nombre_curso}'?")
            }
        }
    }
}
