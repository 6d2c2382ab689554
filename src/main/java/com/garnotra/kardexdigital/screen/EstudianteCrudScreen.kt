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

// Pantalla de gestión de estudiantes: lee el estado del view model, muestra el
// snackbar de mensajes y arma el Scaffold con la lista y los diálogos.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EstudianteCrudScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    estudianteCrudViewModel: EstudianteCrudViewModel = viewModel(factory = EstudianteCrudViewModelFactory(sharedViewModel))
) {

    val estudiantes = estudianteCrudViewModel.estudiantesFiltrados
    val nombreBusqueda = estudianteCrudViewModel.busqueda
    val cursosActuales = estudianteCrudViewModel.cursos
    val materiasActuales = estudianteCrudViewModel.materias
    // The same isLoading flag drives the list spinner and the estaCargando of all three dialogs. A
    // load started from any dialog therefore also hides the list behind the spinner.
    val isLoading = estudianteCrudViewModel.isLoading
    val mensajeEvento = estudianteCrudViewModel.mensaje
    // The snackbar color reads esExito when the snackbar is drawn, not when the message was
    // posted. If esExito changes while a snackbar is visible, its color changes with it.
    val esExito = estudianteCrudViewModel.esExito

    val estudianteSelecionado = estudianteCrudViewModel.estudianteSelecionado
    val estudianteSeleccionado2 = estudianteCrudViewModel.estudianteSeleccionado2
    val estudianteSeleccionado3 = estudianteCrudViewModel.estudianteSeleccionado3

    var nombreEditado = estudianteCrudViewModel.nombreEstudianteEditado
    var paternoEditado = estudianteCrudViewModel.paternoEstudianteEditado
    var maternoEditado = estudianteCrudViewModel.maternoEstudianteEditado
    var celularPapaEditado = estudianteCrudViewModel.celularPapaEditado
    var celularMamaEditado = estudianteCrudViewModel.celularMamaEditado
    var cursoSeleccionadoEditado = estudianteCrudViewModel.cursoSeleccionadoEditado
    var especialidadSeleccionadoEditado = estudianteCrudViewModel.especialidadSeleccionadoEditado
    var estudianteEliminar = estudianteCrudViewModel.estudianteEliminar

    val ciUsuario = estudianteCrudViewModel.ciUsuarioPassword
    val nombreUsuario = estudianteCrudViewModel.nombreUsuarioPassword
    val paternoUsuario = estudianteCrudViewModel.paternoUsuarioPassword
    val maternoUsuario = estudianteCrudViewModel.maternoUsuariorPassword




    //manejo de context para los string resources desde viewmodel
    val context = LocalContext.current

    // The snackbar state is remembered so it survives recomposition. A new SnackbarHostState on
    // every recomposition would drop the snackbar being shown.
    val snackbarHostState = remember { SnackbarHostState() }

    // The effect restarts whenever the message changes. showSnackbar suspends until the snackbar
    // is dismissed or times out, and only then is the message cleared. Clearing sets it back to
    // null, so posting the same message again later still counts as a change and shows again. If a
    // new message arrives while one is showing, this coroutine is cancelled, which also dismisses
    // the old snackbar without clearing it.
    LaunchedEffect(mensajeEvento) {
        mensajeEvento?.let {
            // The message is a string resource id. It is turned into text here with the
            // composition's Context, so the view model never resolves strings itself.
            snackbarHostState.showSnackbar(context.getString(it))
            estudianteCrudViewModel.limpiarMensaje()
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(
                            text = stringResource(R.string.estudiantes_crud),
                            style = MaterialTheme.typography.displayMedium.copy(
                                fontWeight = Bold
                            )
                        )


                        Text(
                            text = stringResource(R.string.gestion_de_estudiantes),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )

                    }

                },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() })
                    {
                        // popBackStack returns false and does nothing when there is no earlier
                        // destination. In that case the screen stays put rather than closing.
                        Icon(
                            painter = painterResource(id = R.drawable.arrow_back),
                            contentDescription = stringResource(R.string.back_button)
                        )

                    }

                }

            )
        },
//eventos de feedback del backend
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState) { data ->
                Snackbar(
                    snackbarData = data,
                    containerColor = if (esExito) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                    contentColor = Color.White,
                    shape = RoundedCornerShape(16.dp),
                    modifier = Modifier.padding(16.dp)
                )
            }
        },

        floatingActionButton = {
            FloatingActionButton(
                onClick = { estudianteCrudViewModel.abrirDialogoNuevo() },
                containerColor = MaterialTheme.colorScheme.primary,
                shape = RoundedCornerShape(30.dp)
            ) {
                Icon(
                    painter = painterResource(R.drawable.add),
                    contentDescription = stringResource(R.string.nuevo_estudiante))
            }
        }
    )



    { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(paddingValues = paddingValues)
                .padding(horizontal = 8.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 30.dp),
                contentAlignment = Alignment.TopCenter
            ) {

                // The field writes straight into the view model's busqueda on every keystroke. Its
                // displayed value is read back from busqueda, so the view model holds the only
                // copy of the text.
                OutlinedTextField(
                    value = nombreBusqueda,
                    onValueChange = { estudianteCrudViewModel.busqueda = it },
                    enabled = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                        .padding(4.dp),
                    shape = RoundedCornerShape(20.dp),
                    placeholder = {
                        Text(
                            text = stringResource(R.string.buscar),
                            style = MaterialTheme.typography.bodySmall
                        )
                    },
                    leadingIcon = {
                        Icon(
                            painter = painterResource(R.drawable.search),
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    },
                    trailingIcon = {
                        IconButton(
                            onClick = { estudianteCrudViewModel.busqueda = "" }
                        ) {
                            // Clearing sets the search to an empty string rather than null, which
                            // keeps busqueda a plain String.
                            Icon(
                                painter = painterResource(R.drawable.close),
                                contentDescription = stringResource(R.string.close_icon),
                                tint = MaterialTheme.colorScheme.onSurfaceVariant
                            )

                        }

                    },
                    singleLine = true


                )
            }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background)
                    .padding(15.dp),
                contentAlignment = Alignment.TopCenter

            ) {
                // Usamos when para distinguir entre cargar, mostrar vacío o mostrar lista
                when {
                    // Loading is checked first, so the spinner replaces the list even when old
                    // results are still present. The empty-list text appears only after loading
                    // has finished.
                    isLoading -> {
                        CircularProgressIndicator()
                    }

                    // This branch is reached only when loading has finished and the list is empty.
                    // It shows the same text whatever made the list empty.
                    estudiantes.isEmpty() -> {
                        Text(
                            text = stringResource(R.string.no_se_encontraron_estudiantes),
                            style = MaterialTheme.typography.bodyMedium.copy(
                                fontWeight = Bold
                            )
                        )
                    }

                    else -> {
                        // The 80 dp bottom padding lets the last card scroll clear of the floating
                        // add button, which would otherwise cover it.
                        LazyColumn(
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                            modifier = Modifier
                                .align(Alignment.TopCenter)
                                .fillMaxWidth(),
                            contentPadding = PaddingValues(bottom = 80.dp),

                        ) {
                            // Each row is keyed by ci, so ci must be unique within the list.
                            // Duplicate keys make LazyColumn throw. Because of the keys, rows keep
                            // their identity when the list is filtered or reordered. The delete
                            // dialog receives only the ci, not the whole student.
                            items(
                                items = estudiantes,
                                key = { it.ci }) { estudianteSeleccionado ->
                                EstudianteDetalleCard(
                                    estudiante = estudianteSeleccionado,
                                    ClickToen = {
                                        estudianteCrudViewModel.onEstudianteClick(
                                            estudianteSeleccionado,
                                            navController
                                        )
                                    },
                                    EditarClick = {
                                        estudianteCrudViewModel.abrirDialogoEditar(
                                            estudianteSeleccionado
                                        )
                                    },
                                    DesactivarClick = {
                                        estudianteCrudViewModel.abrirDialogoEliminar(
                                            estudianteSeleccionado.ci
                                        )
                                    }
                                )

                            }
                        }
                    }
                }
            }




//insercion de nuevo estudiante

            EstudianteFormDialog(
                mostrarDialogo = estudianteCrudViewModel.mostrarDialogoNuevo,
                estaCargando = isLoading,
                nombreState = estudianteCrudViewModel.nombreNuevoEstudiante,
                paternoState = estudianteCrudViewModel.paternoNuevoEstudiante,
                maternoState = estudianteCrudViewModel.maternoNuevoEstudiante,
                cursoState = estudianteCrudViewModel.cursoSeleccionadoNuevo,
                especialidadState = estudianteCrudViewModel.especialidadSeleccionadoNuevo,
                cursosLista = cursosActuales,
                especialidadesLista = materiasActuales.map { it.nombre },
                onDismiss = { estudianteCrudViewModel.cerrarDialogoNuevo() },
                onConfirm = { estudianteCrudViewModel.guardarNuevoEstudiante() }
            )


            //editar estudiante

            EditarEstudianteDialog(
                mostrarDialogo = estudianteCrudViewModel.mostrarDialogoEditar,
                estaCargando = isLoading,
                nombreState = nombreEditado,
                paternoState = paternoEditado,
                maternoState = maternoEditado,
                celularPapaState = celularPapaEditado,
                celularMamaState = celularMamaEditado,
                cursoState = estudianteCrudViewModel.cursoSeleccionadoEditado,
                especialidadState = estudianteCrudViewModel.especialidadSeleccionadoEditado,
                cursosLista = cursosActuales,
                especialidadesLista = materiasActuales.map { it.nombre },
                onDismiss = { estudianteCrudViewModel.cerrarDialogoEditar() },
                onConfirm = { estudianteCrudViewModel.guardarEdicionEstudiante() }
            )

            //eliminar estudiante
            EliminarEstudianteDialog(
                mostrarDialogo = estudianteCrudViewModel.mostrarDialogoEliminar,
                estaCargando = isLoading,
                onDismiss = { estudianteCrudViewModel.cerrarDialogoEliminar() },
                onConfirm = { estudianteCrudViewModel.confirmarEliminacion() }
            )
            }
        }
    }
