/*
 * Shows one card per student in estudiantesRiesgo in an adaptive grid and ends with a single
 * register button that calls registrarRiesgo. RegistroEstudianteRiesgoCardContent draws each
 * card's content and receives the same view model as the screen. Results come back as a string
 * resource id in mensaje together with the esExito flag. A LaunchedEffect shows the message in a
 * snackbar and then clears it in the view model, and esExito picks the snackbar colour. The
 * loading flag both shows the loading dialog and disables the register button.
 */
package com.garnotra.kardexdigital.screen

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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.viewmodel.RegistroEstudianteRiesgoViewModel
import com.garnotra.kardexdigital.viewmodel.RegistroEstudianteRiesgoViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel

/**
 * Registro de estudiantes en riesgo: por cada estudiante del curso, tres indicadores y una nota
 * preliminar; los valores ya registrados se cargan al abrir la pantalla.
 *
 * @param navController Se utiliza para regresar a la pantalla anterior.
 * @param sharedViewModel Se utiliza para obtener los datos.
 * @param registroEstudianteRiesgoViewModel Se utiliza para hacer el registro del riesgo.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegistroEstudianteRiesgoScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    registroEstudianteRiesgoViewModel: RegistroEstudianteRiesgoViewModel = viewModel(factory = RegistroEstudianteRiesgoViewModelFactory(sharedViewModel)),
) {
    val estudiantesRiesgo = registroEstudianteRiesgoViewModel.estudiantesRiesgo
    val loading = registroEstudianteRiesgoViewModel.isLoading
    val mensaje = registroEstudianteRiesgoViewModel.mensaje
    // esExito is read when the screen composes and is used only to choose the snackbar colour. The
    // message text itself always comes from mensaje.
    val esExito = registroEstudianteRiesgoViewModel.esExito
    val context = LocalContext.current
    // The host state is remembered, so a visible or queued snackbar survives recomposition.
    // Creating a new SnackbarHostState on each pass would lose it.
    val state = remember { SnackbarHostState() }
    // Se limpia el mensaje después de mostrarlo, para que el mismo mensaje pueda volver a salir.
    LaunchedEffect(mensaje) {
        // The effect is keyed on mensaje, so it restarts whenever the id changes. showSnackbar
        // suspends until the snackbar is dismissed or times out, so limpiarMensaje runs only after
        // the message has been shown. If the id changes while a snackbar is showing, the old
        // effect is cancelled before it clears anything.
        mensaje?.let {
            // stringResource is not available inside the coroutine, so the id is resolved with the
            // Context captured during composition.
            state.showSnackbar(context.getString(it))
            registroEstudianteRiesgoViewModel.limpiarMensaje()
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text("Registro Estudiantes Riesgo")
                },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack()}) {
                        Icon(
                            painter = painterResource(R.drawable.baseline_keyboard_backspace_24),
                            contentDescription = stringResource(R.string.desc_icono_atras),
                            tint = Color.White
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF013176),
                    titleContentColor = Color.White,
                ),
            )
        },
        snackbarHost = {
            SnackbarHost(
                hostState = state
            ) { data ->
                Snackbar(
                    snackbarData = data,
                    containerColor = if (esExito) Color(0xFF2E7D32) else Color(0xFFC62828),
                    contentColor = Color.White
                )
            }
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.TopStart
        ){
            // The loading dialog's visibility follows the same loading value that disables the
            // register button below.
            LoadingDialog(loading, stringResource(R.string.mensaje_cargando))
            Column(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                // Adaptive(300.dp) fits as many columns of at least 300dp as the width allows.
                // With the 900dp cap, 32dp of content padding leaves 868dp. Three columns would
                // need 3 × 300 + 2 × 16 = 932dp, so the grid shows at most two columns.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(300.dp),
                    modifier = Modifier
                        .widthIn(max = 900.dp)
                        .fillMaxSize()
                        .testTag("lista_estudiantes"),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // Cada tarjeta se identifica por el id del estudiante.
                    items(
                        items = estudiantesRiesgo,
                        key = { it.id }
                    ){ estudiante ->
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(8.dp)
                                .testTag("card_${estudiante.id}"),
                            shape = MaterialTheme.shapes.medium,
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            elevation = CardDefaults.cardElevation(defaultElevation = 10.dp)
                        ) {
                            // The card content receives the student row and the screen's view
                            // model instance, so it reads and writes the same state that
                            // registrarRiesgo uses.
                            RegistroEstudianteRiesgoCardContent(estudiante, registroEstudianteRiesgoViewModel)
                        }
                    }
                    // The register button is a grid item placed after all student cards. It only
                    // appears after scrolling past them, and with no span set it takes one cell
                    // rather than a full row.
                    item {
                        // enabled is tied to loading, so the button cannot be pressed while a
                        // request is running. An empty estudiantesRiesgo list still shows the
                        // button.
                        Button(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp)
                                .testTag("btn_registrar"),
                            onClick = { registroEstudianteRiesgoViewModel.registrarRiesgo() },
                            enabled = !loading,
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF013176)),
                        ) {
                            Text(stringResource(R.string.registrar))
                        }
                    }
                }
            }
        }
    }
}
