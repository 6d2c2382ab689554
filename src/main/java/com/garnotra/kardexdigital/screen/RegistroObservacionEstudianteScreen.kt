/*
 * Shows each student in the view model's estudiantes list as a card with checkboxes for a fixed
 * set of faults, a comment field, a save button and WhatsApp and SMS buttons. A card changes its
 * EstudianteUiState row by copying it and passing the copy to actualizarAlumno. The view model's
 * list therefore holds the checks, the comment, the chosen date and time, and the flags for which
 * dialog is open. Saving calls registrarObservacion with the student id, the checked faults as
 * text and the comment. The notification buttons only set a flag on the row. After the Scaffold,
 * each flagged row gets a NotificacionDialog whose parent buttons send the message and clear the
 * flag.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.FechaPicker
import com.garnotra.kardexdigital.components.HoraPicker
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.components.enviarMensajeSMS
import com.garnotra.kardexdigital.components.enviarMensajeWhatsApp
import com.garnotra.kardexdigital.model.EstudianteUiState
import com.garnotra.kardexdigital.viewmodel.RegistroObservacionEstudianteViewModel
import com.garnotra.kardexdigital.viewmodel.RegistroObservacionEstudianteViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel
import kotlinx.coroutines.launch

/**
 * Registro de observaciones: por cada estudiante se marcan las faltas y se escribe un comentario,
 * se guarda la observación y luego se notifica al papá o a la mamá por WhatsApp o por SMS.
 *
 * @param navController Se utiliza para regresar a la pantalla anterior.
 * @param sharedViewModel Se utiliza para obtener los datos.
 * @param registroObservacionEstudianteViewModel Se utiliza para registrar y notificar la observación.
 */
@Composable
fun RegistroObservacionEstudianteScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    registroObservacionEstudianteViewModel: RegistroObservacionEstudianteViewModel = viewModel(factory = RegistroObservacionEstudianteViewModelFactory(sharedViewModel)),
) {
    val estudiantes = registroObservacionEstudianteViewModel.estudiantes
    val loading = registroObservacionEstudianteViewModel.isLoading
    val mensaje = registroObservacionEstudianteViewModel.mensaje
    val esExito = registroObservacionEstudianteViewModel.esExito
    // The context resolves string ids inside the effect and is also handed to the WhatsApp and SMS
    // helpers.
    val context = LocalContext.current
    val state = remember { SnackbarHostState() }
    // This scope exists for onError. The error callbacks run outside composition, where
    // showSnackbar can only be reached by launching a coroutine.
    val scope = rememberCoroutineScope()
    // The text is resolved here during composition because the onUpdateNotification callback that
    // uses it is not composable and cannot call stringResource.
    val notificadoWhatsapp = stringResource(R.string.envio_notificacion)
    // Faltas que se pueden marcar en cada estudiante
    val faltas = listOf("Atraso", "Falta sin licencia", "Indisciplina", "No presenta tareas", "Uniforme incompleto")

    // The effect restarts for each new mensaje and waits for the snackbar to close before calling
    // limpiarMensaje. Clearing the id lets a later identical message restart the effect.
    LaunchedEffect(mensaje) {
        mensaje?.let {
            state.showSnackbar(context.getString(it))
            registroObservacionEstudianteViewModel.limpiarMensaje()
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsRegistroObservacionEstudianteScreen.titleText,
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }, content = ComposableSingletonsRegistroObservacionEstudianteScreen.backIcon)
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF013176),
                    titleContentColor = Color.White,
                ),
            )
        },
        snackbarHost = {
            SnackbarHost(hostState = state) { data ->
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
        ) {
            LoadingDialog(loading, stringResource(R.string.mensaje_cargando))
            // The sizing is the same as on the risk registration screen: the 900dp cap with 16dp
            // padding and spacing allows at most two 300dp columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(300.dp),
                modifier = Modifier
                    .widthIn(max = 900.dp)
                    .fillMaxSize()
                    .testTag("lista_estudiantes_observacion"),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Cards are keyed by id_estudiante, so each card's composition stays with its
                // student when actualizarAlumno replaces a row. The ids must be unique, because a
                // lazy grid rejects duplicate keys.
                items(
                    items = estudiantes,
                    key = { it.estudiante.id_estudiante }
                ) { fila ->
                    val id = fila.estudiante.id_estudiante
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp)
                            .testTag("card_$id"),
                        shape = MaterialTheme.shapes.medium,
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        elevation = CardDefaults.cardElevation(defaultElevation = 10.dp)
                    ) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Text(
                                text = fila.estudiante.nombre_estudiante,
                                color = Color(0xFF013176),
                                style = MaterialTheme.typography.titleMedium,
                            )
                            Spacer(Modifier.height(8.dp))
                            // Each fault label is both the key in selectedOptions and the text
                            // that is saved. Renaming a label loses the checks stored under the
                            // old name.
                            faltas.forEach { falta ->
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    // Comparing with true makes a missing key count as unchecked.
                                    // Unchecking stores false instead of removing the key:
                                    // {"Atraso" to true} becomes {"Atraso" to false}.
                                    Checkbox(
                                        checked = fila.selectedOptions[falta] == true,
                                        onCheckedChange = {
                                            registroObservacionEstudianteViewModel.actualizarAlumno(
                                                fila.copy(selectedOptions = fila.selectedOptions + (falta to it))
                                            )
                                        },
                                        modifier = Modifier.testTag("falta_${id}_$falta")
                                    )
                                    Text(falta)
                                }
                            }
                            // The field is controlled, so typed text appears only after
                            // actualizarAlumno has replaced the row with the new comentario.
                            OutlinedTextField(
                                value = fila.comentario,
                                onValueChange = { registroObservacionEstudianteViewModel.actualizarAlumno(fila.copy(comentario = it)) },
                                label = ComposableSingletonsRegistroObservacionEstudianteScreen.observacionLabel,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .testTag("comentario_$id"),
                            )
                            // If "Indisciplina" and then "Atraso" are checked, the save button
                            // sends "Atraso, Indisciplina" because it follows the order of faltas,
                            // not the click order. With nothing checked it sends an empty string.
                            Spacer(Modifier.height(8.dp))
                            // Las faltas marcadas van separadas por comas, en el orden de la lista
                            Button(
                                onClick = {
                                    registroObservacionEstudianteViewModel.registrarObservacion(
                                        id,
                                        faltas.filter { fila.selectedOptions[it] == true }.joinToString(", "),
                                        fila.comentario
                                    )
                                },
                                enabled = !loading,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .testTag("btn_guardar_$id"),
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF013176)),
                                content = ComposableSingletonsRegistroObservacionEstudianteScreen.guardarButton
                            )
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceEvenly
                            ) {
                                // Opening the WhatsApp dialog only sets showWhatsappDialog on a
                                // copy of the row through actualizarAlumno. The dialog itself is
                                // drawn further down from that flag.
                                Button(
                                    onClick = { registroObservacionEstudianteViewModel.actualizarAlumno(fila.copy(showWhatsappDialog = true)) },
                                    modifier = Modifier.testTag("btn_whatsapp_$id"),
                                    shape = RoundedCornerShape(10.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xF225D366), contentColor = Color.Black),
                                    content = ComposableSingletonsRegistroObservacionEstudianteScreen.whatsappButton
                                )
                                // SMS uses a separate flag, showDialog. If both flags of one row
                                // are set, both dialogs are emitted.
                                Button(
                                    onClick = { registroObservacionEstudianteViewModel.actualizarAlumno(fila.copy(showDialog = true)) },
                                    modifier = Modifier.testTag("btn_sms_$id"),
                                    shape = RoundedCornerShape(10.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF013176)),
                                    content = ComposableSingletonsRegistroObservacionEstudianteScreen.smsButton
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Notificación de la última observación guardada; el mensaje lleva la materia, la fecha y la hora
    estudiantes.forEach { fila ->
        val idObservacion = registroObservacionEstudianteViewModel.observacionResponse?.id_observacion
        // The message is rebuilt for every row on each composition from the row's fecha and hora
        // and the view model's nombreMateria; a null materia leaves the subject empty.
        // idObservacion comes from the single observacionResponse for the whole screen, so every
        // row's dialog gets the same id.
        val mensajeEnviar = "U.E. Colegio Modelo informa que su hijo(a) ${fila.estudiante.nombre_estudiante} " +
                "recibió una observación en la materia ${registroObservacionEstudianteViewModel.nombreMateria ?: ""} " +
                "el día ${fila.fecha} a horas ${fila.hora}."
        // A send failure is reported to notificacionFallida, and its text is shown straight in the
        // snackbar rather than through mensaje, so it bypasses the LaunchedEffect.
        val onError: (String) -> Unit = { error ->
            registroObservacionEstudianteViewModel.notificacionFallida()
            scope.launch { state.showSnackbar(error) }
        }
        // The dialogs are emitted after the Scaffold, once per flagged row, so they depend only on
        // the row flags and not on the grid's scroll position.
        if (fila.showWhatsappDialog) {
            // enviar passes the chosen number, the message and the observation id to the WhatsApp
            // helper. onUpdateNotification records notificadoWhatsapp only when an id exists. The
            // row's flag is cleared right after the helper call, without waiting for either
            // callback.
            NotificacionDialog(
                fila = fila,
                vm = registroObservacionEstudianteViewModel,
                fechaLabel = ComposableSingletonsRegistroObservacionEstudianteScreen.fechaLabel,
                horaLabel = ComposableSingletonsRegistroObservacionEstudianteScreen.horaLabel,
                papaButton = ComposableSingletonsRegistroObservacionEstudianteScreen.papaButton,
                mamaButton = ComposableSingletonsRegistroObservacionEstudianteScreen.mamaButton,
                onDismiss = { registroObservacionEstudianteViewModel.actualizarAlumno(fila.copy(showWhatsappDialog = false)) },
                enviar = { numero ->
                    enviarMensajeWhatsApp(context, numero, mensajeEnviar, idObservacion,
                        onUpdateNotification = { idObservacion?.let { registroObservacionEstudianteViewModel.actualizarNotificacion(it, notificadoWhatsapp) } },
                        onError = onError)
                    registroObservacionEstudianteViewModel.actualizarAlumno(fila.copy(showWhatsappDialog = false))
                }
            )
        }
        if (fila.showDialog) {
            // The SMS path matches the WhatsApp path, except that the helper gets no observation
            // id and the recorded text is the fixed "Notificado por SMS" instead of a string
            // resource.
            NotificacionDialog(
                fila = fila,
                vm = registroObservacionEstudianteViewModel,
                fechaLabel = ComposableSingletonsRegistroObservacionEstudianteScreen.fechaLabelSms,
                horaLabel = ComposableSingletonsRegistroObservacionEstudianteScreen.horaLabelSms,
                papaButton = ComposableSingletonsRegistroObservacionEstudianteScreen.papaButtonSms,
                mamaButton = ComposableSingletonsRegistroObservacionEstudianteScreen.mamaButtonSms,
                onDismiss = { registroObservacionEstudianteViewModel.actualizarAlumno(fila.copy(showDialog = false)) },
                enviar = { numero ->
                    enviarMensajeSMS(context, numero, mensajeEnviar,
                        onUpdateNotification = { idObservacion?.let { registroObservacionEstudianteViewModel.actualizarNotificacion(it, "Notificado por SMS") } },
                        onError = onError)
                    registroObservacionEstudianteViewModel.actualizarAlumno(fila.copy(showDialog = false))
                }
            )
        }
    }
}

/**
 * Diálogo de notificación de un estudiante: fecha, hora y el botón del papá o de la mamá, que
 * entrega el celular elegido a enviar.
 */
@Composable
private fun NotificacionDialog(
    fila: EstudianteUiState,
    vm: RegistroObservacionEstudianteViewModel,
    fechaLabel: @Composable () -> Unit,
    horaLabel: @Composable () -> Unit,
    papaButton: @Composable RowScope.() -> Unit,
    mamaButton: @Composable RowScope.() -> Unit,
    onDismiss: () -> Unit,
    enviar: (String?) -> Unit,
) {
    // The student id is used here only to build test tags for the fields and buttons.
    val id = fila.estudiante.id_estudiante
    // Campos de solo lectura: al pulsarlos se abre el selector de fecha o de hora
    val openDialogFecha = remember { mutableStateOf(false) }
    // Presses on the read-only field reach this interaction source. Typing has no effect, because
    // readOnly is set and onValueChange is empty, so a press is the only way to open the picker.
    val interaccionFecha = remember { MutableInteractionSource() }
    // The flag is set during composition while the field is pressed. It stays true after release
    // until the picker's onDismiss sets it back to false.
    if (interaccionFecha.collectIsPressedAsState().value) {
        openDialogFecha.value = true
    }
    val openDialogHora = remember { mutableStateOf(false) }
    val interaccionHora = remember { MutableInteractionSource() }
    // Opening the time picker works the same way as opening the date picker.
    if (interaccionHora.collectIsPressedAsState().value) {
        openDialogHora.value = true
    }
    // The outside-tap dismiss and the cancel button both call onDismiss, which clears only this
    // dialog's flag on the row.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(fila.estudiante.nombre_estudiante) },
        text = {
            Column {
                // The field shows fila.fecha, which changes only when FechaPicker returns a date
                // and the row is replaced in the view model.
                OutlinedTextField(
                    value = fila.fecha,
                    onValueChange = { },
                    readOnly = true,
                    label = fechaLabel,
                    modifier = Modifier.fillMaxWidth().testTag("fecha_$id"),
                    singleLine = true,
                    interactionSource = interaccionFecha
                )
                OutlinedTextField(
                    value = fila.hora,
                    onValueChange = { },
                    readOnly = true,
                    label = horaLabel,
                    modifier = Modifier.fillMaxWidth().testTag("hora_$id"),
                    singleLine = true,
                    interactionSource = interaccionHora
                )
            }
        },
        confirmButton = {
            Row {
                // celular_papa is passed as it is, possibly null, because enviar accepts String?.
                // Handling of a null number is left to the send helper.
                Button(
                    onClick = { enviar(fila.estudiante.celular_papa) },
                    modifier = Modifier.testTag("btn_papa_$id"),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF013176)),
                    content = papaButton
                )
                Spacer(Modifier.width(8.dp))
                // celular_mama goes through the same enviar call, so both buttons share the
                // message, the callbacks and the flag clearing.
                Button(
                    onClick = { enviar(fila.estudiante.celular_mama) },
                    modifier = Modifier.testTag("btn_mama_$id"),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF013176)),
                    content = mamaButton
                )
            }
        },
        dismissButton = {
            OutlinedButton(
                onClick = onDismiss,
                shape = RoundedCornerShape(10.dp),
                content = ComposableSingletonsRegistroObservacionEstudianteScreen.cancelarButton
            )
        }
    )
    // The pickers are emitted outside the AlertDialog, each with its own remembered flag. Those
    // flags belong to this dialog's composition, so reopening the dialog starts with both pickers
    // closed. Choosing a date copies the row with the new fecha and hands it to the view model.
    FechaPicker(
        isVisible = openDialogFecha.value,
        onDismiss = { openDialogFecha.value = false },
        onFechaSeleccionada = { vm.actualizarAlumno(fila.copy(fecha = it)) }
    )
    // Choosing a time copies the row with the new hora. The chosen fecha and hora then appear in
    // the message built for this row.
    HoraPicker(
        isVisible = openDialogHora.value,
        onDismiss = { openDialogHora.value = false },
        onHoraSeleccionada = { vm.actualizarAlumno(fila.copy(hora = it)) }
    )
}
