/*
 * Builds the home screen as a Scaffold with a top bar, a snackbar host and a grid of cards. It
 * reads the signed-in user from SharedViewModel, and reads the loading flag, message, success
 * flag, course list and NEAE form data from HomeViewModel, which is created through a factory that
 * receives the shared model. A LaunchedEffect turns each new message resource id into a snackbar
 * and then calls limpiarMensaje. The grid shows a welcome card first, then a management card for
 * two roles only, then one cell per course. The form dialog is visible while HomeViewModel has a
 * selected student, and it writes every answer straight into respuestasFicha, keyed by question
 * id.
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.CursoCardItem
import com.garnotra.kardexdigital.components.DatosUsuariosCard
import com.garnotra.kardexdigital.components.FormularioDialog
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.components.MensajeAlertDialog
import com.garnotra.kardexdigital.model.HomeResponse
import com.garnotra.kardexdigital.navigation.Routes
import com.garnotra.kardexdigital.viewmodel.HomeViewModel
import com.garnotra.kardexdigital.viewmodel.HomeViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The homeViewModel default passes sharedViewModel into HomeViewModelFactory, which works because
 * Kotlin default values may use earlier parameters. drawerState and scope come from the caller, so
 * the caller owns the drawer, and the coroutine that opens it runs in the caller's scope.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(navController: NavController,
               drawerState: DrawerState,
               scope: CoroutineScope,
               sharedViewModel: SharedViewModel = viewModel<SharedViewModel>(),
               homeViewModel: HomeViewModel = viewModel<HomeViewModel>(
                   factory = HomeViewModelFactory(sharedViewModel)
               )) {


    // usuario may be null; every use below goes through ?., so a null user gives empty card values
    // and no management card.
    val usuario = sharedViewModel.usuario
    val loading = homeViewModel.isLoading
    val mensaje = homeViewModel.mensaje
    val esExito = homeViewModel.esExito
    val cursos = homeViewModel.cursos

    // Remembered so it survives recomposition; it is handed to CursoGridItemContent, and the
    // alert's onDismiss resets it to false.
    val showMessageDialog = remember { mutableStateOf(false) }
    val context = LocalContext.current
    // One SnackbarHostState is kept across recompositions, so a snackbar already on screen is not
    // lost when the screen redraws.
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on mensaje, so the effect restarts whenever the id changes and cancels any snackbar
    // still showing for the old id. showSnackbar suspends until the snackbar goes away, so
    // limpiarMensaje runs only after it has been seen.
    LaunchedEffect(mensaje) {
        mensaje?.let { resId ->
            snackbarHostState.showSnackbar(context.getString(resId))
            homeViewModel.limpiarMensaje()
        }
    }

    // The snackbar container color is picked from esExito each time the host composes, so it
    // follows the flag's current value.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { appTitle() },
                navigationIcon = {
                    IconButton(
                        onClick = {
                            scope.launch { openDrawer(drawerState) }
                        }
                    ) {
                        menuIcon()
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
        }
    ) { innerPadding ->

        Box(modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)) {

            // Visibility is driven only by isLoading; the dialog is declared before the grid
            // inside the same Box.
            LoadingDialog(visible = loading,
                mensaje = stringResource(R.string.mensaje_cargando))

            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Adaptive(300.dp) fits as many columns of at least 300 dp as the width allows,
                // and widthIn caps the width at 900 dp. For example, 900 minus 32 dp of padding
                // leaves 868 dp. Two columns need 616 dp (2×300+16) and three need 932 dp
                // (3×300+2×16), so at most two columns appear.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(300.dp),
                    modifier = Modifier
                        .widthIn(max = 900.dp)
                        .fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // The welcome card is always the first cell; it gets empty labels paired with
                    // the user's name and role.
                    item {
                        val title =         stringResource(R.string.homes_bienvenido)

                        DatosUsuariosCard(title,
                            listOf(
                                "" to usuario?.nombre.orEmpty(),
                                "" to usuario?.rol.orEmpty()
                            ))
                    }


                    //Secretario o director pueden administrar la aplicacion.
                    if(usuario?.rol == "SECRETARIO" || usuario?.rol == "DIRECTOR")
                        // This cell is added only when rol equals one of these two strings
                        // exactly, compared case-sensitively.
                        item {

                            CursoCardItem(stringResource(R.string.homes_gestion),
                                stringResource(R.string.homes_gestion_contenido),
                                R.drawable.gestion,
                                onClick = {
                                    navController.navigate(Routes.adminHome.route)
                                })
                        }

                    // Course cells come after the welcome card and the optional management card.
                    // Each cell receives the whole list with its index, plus the shared dialog
                    // flag.
                    items(cursos.size) { index ->
                        CursoGridItemContent(cursos, homeViewModel, usuario, navController, showMessageDialog, index)
                    }

                }

                // The alert is composed only while the flag is true.
                if (showMessageDialog.value) {
                    MensajeAlertDialog(
                        showDialog = showMessageDialog.value,
                        onDismiss = { showMessageDialog.value = false },
                        mensaje = stringResource(R.string.homes_curso_deshabilitado)
                    )
                }

                // These are resolved here in composable scope so that FormularioDialog receives
                // plain strings.
                val guardarText = stringResource(R.string.guardar_ficha)
                val cancelarText = stringResource(R.string.cancelar)
                // confirmEnabled is fixed at true, so this screen lets the user confirm without
                // any answers. onDismiss goes through cerrarFicha, and onConfirm hands
                // guardarFichaPedagogica a callback.
                FormularioDialog(
                    visible = homeViewModel.estudianteFichaSeleccionado != null,
                    titulo = "Ficha de Detección de Necesidades Específicas de Apoyo Educativo (NEAE)",
                    textoBotonConfirmar = guardarText,
                    textoBotonCancelar = cancelarText,
                    confirmEnabled = true,
                    onConfirm = {
                        homeViewModel.guardarFichaPedagogica {
                            // This navigation runs only if guardarFichaPedagogica invokes the
                            // callback it was given.
                            navController.navigate(Routes.estudiante.route)
                        }
                    },
                    onDismiss = { homeViewModel.cerrarFicha() },
                    contenido = {
                        homeViewModel.preguntasFicha.forEach { seccion ->
                            Text(
                                text = seccion.nombre_seccion,
                                modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
                                color = Color(0xFF013176)
                            )

                            // Each question shows its stored answer, or an empty string when the
                            // map has no entry for its id.
                            seccion.preguntas.forEach { pregunta ->
                                // Respuesta actual guardada para esta pregunta
                                val respuestaLocal = homeViewModel.respuestasFicha[pregunta.id_pregunta] ?: ""

                                // The when has no else branch, so any other tipo_control value
                                // renders nothing but the spacer below.
                                when (pregunta.tipo_control) {
                                    "SI_NO" -> {
                                        Column(modifier = Modifier.padding(vertical = 4.dp)) {
                                            Text(pregunta.enunciado)
                                            Row {
                                                // The stored answer is the literal option text. A
                                                // radio button shows as selected only on an exact
                                                // match, so any other stored value leaves both
                                                // buttons unselected.
                                                listOf("SÍ", "NO").forEach { opcion ->
                                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                                        RadioButton(
                                                            selected = respuestaLocal == opcion,
                                                            onClick = {
                                                                // Actualizamos el state del ViewModel
                                                                homeViewModel.respuestasFicha[pregunta.id_pregunta] = opcion
                                                            }
                                                        )
                                                        Text(opcion, modifier = Modifier.padding(end = 12.dp))
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    "TEXTO" -> {
                                        // Every keystroke writes the full text into the map, so
                                        // the field's value always comes from respuestasFicha.
                                        OutlinedTextField(
                                            value = respuestaLocal,
                                            onValueChange = {
                                                homeViewModel.respuestasFicha[pregunta.id_pregunta] = it
                                            },
                                            modifier = Modifier.fillMaxWidth(),
                                            label = { Text(pregunta.enunciado) }
                                        )
                                    }

                                    "MULTIPLE" -> {
                                        Column(modifier = Modifier.padding(vertical = 4.dp)) {
                                            Text(pregunta.enunciado, fontWeight = FontWeight.Bold)
                                            // opciones is split on commas without trimming, so "A,
                                            // B" yields "A" and " B"; a null value yields no
                                            // checkboxes.
                                            val listaOpciones = pregunta.opciones?.split(",") ?: emptyList()
                                            listaOpciones.forEach { opcionTexto ->
                                                Row(verticalAlignment = Alignment.CenterVertically) {
                                                    // The answer is stored as a comma-joined list of
                                                    // checked options. Starting from "", "".split(",")
                                                    // gives [""], which the filter empties, so checking
                                                    // C stores "C" with no leading comma. Unchecking B
                                                    // from "A,B" stores "A".
                                                    Checkbox(
                                                        checked = respuestaLocal.split(",").contains(opcionTexto),
                                                        onCheckedChange = { checked ->
                                                            val actuales = respuestaLocal.split(",").filter { it.isNotEmpty() }.toMutableList()
                                                            if (checked) actuales.add(opcionTexto) else actuales.remove(opcionTexto)
                                                            homeViewModel.respuestasFicha[pregunta.id_pregunta] = actuales.joinToString(",")
                                                        }
                                                    )
                                                    Text(opcionTexto)
                                                }
                                            }
                                        }
                                    }
                                }
                                // Every question gets the same gap after it, whatever its type.
                                Spacer(Modifier.height(12.dp))
                            }
                        }
                    }
                )
            }
        }
    }
}

// Título de la barra superior
@Composable
fun appTitle() {
    // Fixed text shown in HomeScreen's TopAppBar.
    Text("Kardex Digital", fontWeight = FontWeight.Bold)
}

// Icono del menú que abre el drawer
@Composable
fun menuIcon() {
    // contentDescription is the label read out by accessibility services for this button.
    Icon(Icons.Default.Menu, contentDescription = "Abrir menú", tint = Color.White)
}

/**
 * Maps a course's name and description onto CursoCardItem; every course shares the same drawable,
 * unlike the management card.
 */
@Composable
fun CursoItem(course: HomeResponse, onClick: () -> Unit) {

    CursoCardItem(course.nombre_curso,
        course.descripcion,
        R.drawable.curso,
        onClick = onClick)
}
