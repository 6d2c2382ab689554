/*
 * Two dialog composables return a formatted date or time as text through a callback. Each returns
 * early while hidden, so its picker state exists only while the dialog is shown. Reopening
 * therefore starts from a fresh state rather than from the last pick. On confirm the dialog sends
 * the value first and then calls onDismiss; it never hides itself, so the caller must turn
 * isVisible off there.
 */
package com.garnotra.kardexdigital.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Diálogo de fecha. Al aceptar entrega la fecha como dd/MM/yyyy y se cierra con onDismiss.
 */
@Composable
fun FechaPicker(
    isVisible: Boolean,
    onDismiss: () -> Unit,
    onFechaSeleccionada: (String) -> Unit
) {
    // The early return comes before the remember call, so the date state is dropped whenever the
    // dialog hides.
    if (!isVisible) return
    // A new state starts with selectedDateMillis set to null until the user taps a day.
    val estado = rememberDatePickerState()
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = {
                    estado.selectedDateMillis?.let { millis ->
                        // El selector da la medianoche UTC del día elegido.
                        val formato = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                        // Formatting in UTC keeps the chosen day. In a zone six hours behind UTC,
                        // the local default would turn midnight UTC into 18:00 of the previous
                        // day.
                        formato.timeZone = TimeZone.getTimeZone("UTC")
                        // This runs only when a day was picked; with no selection, confirm skips
                        // the callback but still closes the dialog through onDismiss.
                        onFechaSeleccionada(formato.format(Date(millis)))
                    }
                    onDismiss()
                },
                content = ComposableSingletonsDateTimePicker.textoAceptarFecha
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsDateTimePicker.textoCancelarFecha)
        }
    ) {
        DatePicker(state = estado)
    }
}

/**
 * Diálogo de hora. Al aceptar entrega la hora como HH:mm y se cierra con onDismiss.
 */
@Composable
fun HoraPicker(
    isVisible: Boolean,
    onDismiss: () -> Unit,
    onHoraSeleccionada: (String) -> Unit
) {
    if (!isVisible) return
    // In 24-hour mode, estado.hour runs from 0 to 23 with no AM/PM, which matches the HH pattern
    // used on confirm.
    val estado = rememberTimePickerState(is24Hour = true)
    // On confirm, the hour and minute are zero-padded to two digits each, so 9 and 5 become
    // "09:05"; then onDismiss runs.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = ComposableSingletonsDateTimePicker.tituloHora,
        text = { TimePicker(state = estado) },
        confirmButton = {
            TextButton(
                onClick = {
                    onHoraSeleccionada(String.format(Locale.getDefault(), "%02d:%02d", estado.hour, estado.minute))
                    onDismiss()
                },
                content = ComposableSingletonsDateTimePicker.textoAceptarHora
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsDateTimePicker.textoCancelarHora)
        }
    )
}
