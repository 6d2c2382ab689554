/*
 * Shows a screen where the user types a final grade for each student and submits them all at once.
 * The list, loading flag, message and success flag are read from registroEstudianteNotaViewModel,
 * which is built by a factory that receives sharedViewModel. Each edit is sent back as a copied
 * row through actualizarAlumno, and the button calls registrarNota. When the view model sets a
 * message, a snackbar shows it and limpiarMensaje clears it. The snackbar is colored by esExito.
 */
package com.garnotra.kardexdigital.screen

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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.viewmodel.RegistroNotaEstudianteViewModel
import com.garnotra.kardexdigital.viewmodel.RegistroNotaEstudianteViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel

/**
 * Esta clase compone la interfaz de registrar notas, llama a los diferentes componentes y presenta
 * los datos que se necesitan, valida nada más del lado del cliente que las notas sean enteras.
 *
 * @param navController Se utiliza para regresar a la pantalla anterior.
 * @param sharedViewModel Se utiliza para obtener los datos.
 * @param registroEstudianteNotaViewModel Se utiliza para hacer el registro de las notas.
 */
@Composable
fun RegistroEstudianteNotaScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    registroEstudianteNotaViewModel: RegistroNotaEstudianteViewModel = viewModel(factory = RegistroNotaEstudianteViewModelFactory(sharedViewModel)),
) {
    // Each row has an id, a nombre and a string notaFinal. Rows are replaced with copies instead
    // of being changed in place.
    val estudiantesNota = registroEstudianteNotaViewModel.estudiantesNota
    val loading = registroEstudianteNotaViewModel.isLoading
    // mensaje holds a nullable string resource id, not text. It is resolved through the context
    // when the snackbar is shown.
    val mensaje = registroEstudianteNotaViewModel.mensaje
    val esExito = registroEstudianteNotaViewModel.esExito
    val context = LocalContext.current
    val state = remember { SnackbarHostState() }
    // The effect restarts whenever mensaje changes. Clearing it afterwards sets the key back to
    // null, so the same resource id set again later counts as a change and shows the snackbar once
    // more.
    LaunchedEffect(mensaje) {
        mensaje?.let {
            // showSnackbar suspends until the snackbar is dismissed or times out, so
            // limpiarMensaje runs only after that. getString is used because stringResource can
            // only be called from composable code, not inside a coroutine.
            state.showSnackbar(context.getString(it))
            registroEstudianteNotaViewModel.limpiarMensaje()
        }
    }
    // The snackbar's container color reads esExito when it is drawn, not when the message was set.
    // Green means success and red means failure.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(stringResource(R.string.mostrar_nota_final_est))
                },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack()}) {
                        // The icon is tinted white to match the title text on the dark blue bar.
                        // Tapping it pops the back stack.
                        Icon(
                            painter = painterResource(R.drawable.baseline_keyboard_backspace_24),
                            contentDescription = stringResource(R.string.desc_icono_atras),
                            tint = Color.White
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF013176),
                    titleContentColor = Color.White,    // Color.White para el texto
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
            // LoadingDialog is given the same loading flag that disables the register button,
            // together with a localized loading text.
            LoadingDialog(loading, stringResource(R.string.mensaje_cargando))
            Column(
                modifier = Modifier
                    .fillMaxSize()
            ) {
                // Adaptive(300.dp) fits as many columns of at least 300 dp as the width allows. At
                // the 900 dp cap, 868 dp remain after 16 dp of padding on each side. (868 + 16) /
                // (300 + 16) rounds down to 2 columns. The test tags are used to find elements in
                // UI tests.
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
                    // Keying by id ties each card, and its text field state, to the same student
                    // when the list changes. Ids must be unique, because a lazy grid throws an
                    // exception on duplicate keys.
                    items(
                        items = estudiantesNota,
                        key = { it.id }
                    ){ tabla ->
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(8.dp)
                                .testTag("card_${tabla.id}"),
                            shape = MaterialTheme.shapes.medium,
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            elevation = CardDefaults.cardElevation(defaultElevation = 10.dp)
                        ) {
                            Column(
                                modifier = Modifier
                                    .padding(12.dp)
                            ) {
                                // The student's name is shown as the card title above the grade
                                // field.
                                Text(
                                    text = tabla.nombre,
                                    color = Color(0xFF013176),
                                    style = MaterialTheme.typography.titleMedium,
                                )
                                Spacer(Modifier.height(8.dp))
                                // The field only ever shows the notaFinal stored in the view
                                // model. Input that is rejected below is never stored, so it never
                                // appears on screen.
                                OutlinedTextField(
                                    value = tabla.notaFinal,
                                    onValueChange = { nuevoDato ->
                                        if (nuevoDato.all { it.isDigit() }){
                                            // Only notaFinal differs in the copy. The view model
                                            // receives the whole replacement row.
                                            registroEstudianteNotaViewModel.actualizarAlumno(
                                                tabla.copy(notaFinal = nuevoDato)
                                            )
                                        }
                                    },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .testTag("nota_${tabla.id}"),
                                    label = {
                                        Text("Nota final")
                                    },
                                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                                    singleLine = true
                                )
                            }

                        }
                    }
                    // The button is one more grid item after the cards. With no span set, it takes
                    // a single cell, not a full row, when there are two columns.
                    item {
                        // Disabling the button while loading stops registrarNota from being
                        // started again before the current request finishes.
                        Button(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp)
                                .testTag("btn_registrar"),
                            onClick = { registroEstudianteNotaViewModel.registrarNota() },
                            enabled = !loading,
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF013176)),
                        ) {
                            // The button text comes from string resources, while the field label
                            // above is a fixed string.
                            Text(stringResource(R.string.registrar))
                        }
                    }
                }
            }
        }
    }
}
