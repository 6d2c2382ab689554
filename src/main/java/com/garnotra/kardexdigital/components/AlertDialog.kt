package com.garnotra.kardexdigital.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * Composable que muestra un diálogo de carga con una animación giratoria
 * y un mensaje personalizado.
 *
 * @param visible Controla si el diálogo está visible.
 * @param mensaje Texto descriptivo a mostrar (por ejemplo: "Procesando...").
 */
@Composable
fun LoadingDialog(
    visible: Boolean,
    mensaje: String = "Procesando..."
) {
    // Returning early removes the dialog from composition entirely. The caller's flag is the only
    // thing that shows or hides it.
    if (!visible) return

    // The dismiss request is ignored, so the back button and taps outside the dialog cannot close
    // it. It disappears only when the caller sets visible to false.
    AlertDialog(
        onDismissRequest = { /* No se puede cerrar manualmente */ },
        // El botón Confirmar normalmente se deja vacío en un diálogo de carga
        confirmButton = {},
        text = {
            Column(
                modifier = Modifier
                    .width(250.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // ✅ Progreso circular
                CircularProgressIndicator(
                    modifier = Modifier.size(36.dp),
                    color = Color(0xF20A1F44),
                    strokeWidth = 4.dp
                )

                // This adds the vertical gap between the spinner and the message; the column is
                // centered on a fixed 250 dp width.
                Spacer(modifier = Modifier.height(12.dp))

                // ✅ Texto explicativo
                Text(
                    text = mensaje,
                    color = Color.Black,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
                )
            }
        },
        shape = RoundedCornerShape(20.dp),
    )
}

/**
 * Diálogo genérico para mostrar formularios dentro de un diálogo emergente.
 *
 * @param visible Controla la visibilidad del diálogo.
 * @param titulo Título del formulario.
 * @param textoBotonConfirmar Texto del botón de confirmación.
 * @param textoBotonCancelar Texto del botón de cancelación.
 * @param confirmEnabled Indica si el botón de confirmación está habilitado.
 * @param onConfirm Acción al confirmar.
 * @param onDismiss Acción al cancelar o cerrar.
 * @param contenido Campos del formulario o contenido interno del diálogo.
 */
@Composable
fun FormularioDialog(
    visible: Boolean,
    titulo: String,
    textoBotonConfirmar: String = "Aceptar",
    textoBotonCancelar: String = "Cancelar",
    confirmEnabled: Boolean = true,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    contenido: @Composable ColumnScope.() -> Unit
) {
    // This composable keeps no open or closed state of its own. onConfirm and onDismiss do not
    // hide it; the caller must clear visible.
    if (visible) {
        // The scroll state is remembered only while the dialog is shown. Hiding and reopening it
        // starts the form back at the top.
        val scrollState = rememberScrollState()
        // Back press, outside tap and the cancel button all call the same onDismiss. The caller
        // cannot tell them apart.
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                Button(
                    onClick = onConfirm,
                    enabled = confirmEnabled,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xF20A1F44),
                        contentColor = Color.White
                    ),
                    shape = RoundedCornerShape(10.dp)
                ) {
                    // The label is shown even when confirmEnabled is false; only the click is
                    // blocked.
                    Text(text = textoBotonConfirmar)
                }
            },
            dismissButton = {
                OutlinedButton(
                    onClick = onDismiss,
                    shape = RoundedCornerShape(10.dp)
                ) {
                    // The cancel button is always enabled, so the form can always be closed.
                    Text(text = textoBotonCancelar)
                }
            },
            title = { Text(titulo) },
            text = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(scrollState)
                        .padding(vertical = 8.dp)
                ) {
                    // The content sits inside a vertically scrolling column and is measured with
                    // unbounded height. A nested vertical scroll inside it would fail to measure.
                    contenido()
                }
            }
        )
    }
}


/**
 * Diálogo que permite resetear el número de intentos de un usuario específico.
 *
 * @param visible Controla la visibilidad del diálogo.
 * @param onConfirm Acción ejecutada al confirmar el reseteo.
 * @param onDismiss Acción ejecutada al cancelar o cerrar el diálogo.
 */
@Composable
fun ResetearNumIntentosDialog(
    visible: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    // The dialog stays open after either button until the caller sets visible to false.
    if (visible) {
        AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text("Resetear el número de intentos") },
            text = { Text("Deseas resetear el número de intentos de este usuario?") },
            confirmButton = {
                Button(
                    onClick = onConfirm,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xF20A1F44),
                        contentColor = Color.White
                    ),
                    shape = RoundedCornerShape(10.dp)
                )
                {
                    // Unlike FormularioDialog, this button has no enabled flag, so it can always
                    // be pressed.
                    Text("Confirmar")
                }
            },
            dismissButton = {
                OutlinedButton(
                    onClick = onDismiss,
                    shape = RoundedCornerShape(10.dp)
                ) {
                    Text("Cancelar")
                }
            }
        )
    }
}


/**
 * Diálogo que gestiona el proceso de reseteo de contraseña mediante la solicitud de identificación.
 *
 * @param visible Controla la visibilidad del diálogo.
 * @param ciValue Valor actual del carnet de identidad.
 * @param onCiChange Callback al modificar el CI.
 * @param nombreValue Valor actual del nombre.
 * @param onNombreChange Callback al modificar el nombre.
 * @param paternoValue Valor actual del apellido paterno.
 * @param onPaternoChange Callback al modificar el apellido paterno.
 * @param maternoValue Valor actual del apellido materno (opcional).
 * @param onMaternoChange Callback al modificar el apellido materno.
 * @param mostrarErrores Si es true, muestra los mensajes de error en campos obligatorios vacíos.
 * @param onConfirm Acción ejecutada al confirmar el reseteo.
 * @param onDismiss Acción ejecutada al cancelar o cerrar el diálogo.
 */

@Composable
fun ResetPasswordDialog(
    visible: Boolean,
    ciValue: String,
    onCiChange: (String) -> Unit,
    nombreValue: String,
    onNombreChange: (String) -> Unit,
    paternoValue: String,
    onPaternoChange: (String) -> Unit,
    maternoValue: String,
    onMaternoChange: (String) -> Unit,
    mostrarErrores : Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    if (visible) {
        // The scroll position resets each time the dialog reopens, because the state leaves
        // composition with it.
        val scrollState = rememberScrollState()
        AlertDialog(
            onDismissRequest = onDismiss,
            title = { Text("¿Desbloquear o resetear clave?") },
            text = {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(scrollState)
                        .padding(vertical = 8.dp)
                ) {
                    // The error look and the supporting text share one condition. Nothing is
                    // flagged until mostrarErrores is true, and a value of only spaces counts as
                    // empty.
                    OutlinedTextField(
                        value = ciValue,
                        onValueChange = onCiChange,
                        label = { Text("Carnet de identidad") },
                        isError = mostrarErrores && ciValue.isBlank(),
                        supportingText = {
                            if (mostrarErrores && ciValue.isBlank())
                                Text("Este campo es obligatorio")
                        },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                    // Same rule as the CI field: an error appears only after mostrarErrores is set
                    // and the name is blank.
                    OutlinedTextField(
                        value = nombreValue,
                        onValueChange = onNombreChange,
                        label = { Text("Nombre") },
                        isError = mostrarErrores && nombreValue.isBlank(),
                        supportingText = {
                            if (mostrarErrores && nombreValue.isBlank())
                                Text("Este campo es obligatorio")
                        },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                    // Same rule as the CI field, applied to the paternal surname.
                    OutlinedTextField(
                        value = paternoValue,
                        onValueChange = onPaternoChange,
                        label = { Text("Apellido paterno") },
                        isError = mostrarErrores && paternoValue.isBlank(),
                        supportingText = {
                            if (mostrarErrores && paternoValue.isBlank())
                                Text("Este campo es obligatorio")
                        },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                    // This field has no error state, so a blank maternal surname is always
                    // accepted.
                    OutlinedTextField(
                        value = maternoValue,
                        onValueChange = onMaternoChange,
                        label = { Text("Apellido materno (opcional)") },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = onConfirm,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xF20A1F44),
                        contentColor = Color.White
                    ),
                    shape = RoundedCornerShape(10.dp)
                )
                {
                    // The confirm button is always enabled. Whether the required fields are filled
                    // is decided by whoever handles onConfirm, usually by setting mostrarErrores.
                    Text("Confirmar")
                }
            },
            dismissButton = {
                OutlinedButton(
                    onClick = onDismiss,
                    shape = RoundedCornerShape(10.dp)
                ) {
                    // Cancel and dismissal share onDismiss, so the field values entered so far
                    // live on in the caller's state.
                    Text("Cancelar")
                }
            }
        )
    }
}

/**
 * Componente reutilizable que muestra un cuadro de diálogo de alerta con un mensaje modificable.
 *
 * @param showDialog Controla si el cuadro de diálogo se muestra o no.
 * @param onDismiss Función que se ejecuta cuando el usuario presiona "Aceptar" o cierra el diálogo.
 * @param mensaje Mensaje principal que se mostrará en el cuerpo del diálogo.
 */
@Composable
fun MensajeAlertDialog(
    showDialog: Boolean,
    onDismiss: () -> Unit,
    mensaje: String = ""
){
    // Both the Aceptar button and an outside dismissal call onDismiss. The caller must set
    // showDialog to false there, or the dialog stays on screen.
    if (showDialog) {
        // With the default empty mensaje, the dialog shows only the title and the button.
        AlertDialog(
            onDismissRequest = { onDismiss() },
            confirmButton = {
                TextButton(
                    onClick = { onDismiss()}
                ) {
                    // The label follows the theme's primary color, while the other dialogs use a
                    // fixed button color.
                    Text(text = "Aceptar", color = MaterialTheme.colorScheme.primary)
                }
            },
            title = { Text(text = "Mensaje") },
            text = { Text(text = mensaje) },
        )
    }
}
