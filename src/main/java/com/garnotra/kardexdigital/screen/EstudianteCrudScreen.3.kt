package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.FormularioDialog
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.components.ResetPasswordDialog
import com.garnotra.kardexdigital.components.ResetearNumIntentosDialog
import com.garnotra.kardexdigital.model.Estudiante2Response
import com.garnotra.kardexdigital.viewmodel.EstudianteCrudViewModel
import kotlin.jvm.internal.Ref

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
    contrasenaActual: String,
    contrasenaNueva: String,
    confirmarContrasena: String,
    respuestaSeguridad: String,
    estudianteIntentos: Estudiante2Response?,
    opciones1: List<String>,
    opciones2: List<String>,
    fechaRef: Ref.ObjectRef<String?>,
    nivelRef: Ref.ObjectRef<String?>,
    diagnosticoRef: Ref.ObjectRef<String?>,
    apoyoRef: Ref.ObjectRef<String?>,
    observacionesRef: Ref.ObjectRef<String?>,
    padding: androidx.compose.foundation.layout.PaddingValues
) {

    // Padding comes before background, so the gray tint fills only the area inside the scaffold
    // padding.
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
            // The Card's ColumnScope is passed on so the header can use column-only modifiers.
            cabeceraTarjeta(busqueda, model, this)
        }

        // The weight gives this box the height left below the header card, so the grid scrolls
        // inside it instead of running past the screen.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f),
            contentAlignment = Alignment.TopStart
        ) {
            // The loading dialog is always composed, and the cargando flag alone decides whether
            // it shows.
            LoadingDialog(cargando, "Cargando\nPor Favor Espere...")

            // The message is held back while loading so it does not flash before the first results
            // arrive. The empty grid is still drawn beneath it in the same Box.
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
                    .fillMaxSize()
                    .widthIn(max = 900.dp)
                    .testTag("lista_estudiantes"),
                contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // The grid scope is passed on so the helper can add the student cards as grid
                // items.
                filtrosGrilla(estudiantes, model, navController, this)
            }

            // ─── Diálogo Crear ───────────────────────────────────────────────
            FormularioDialog(
                mostrando      = model.mostrandoDialogoCrear,
                titulo         = stringResource(R.string.estudiantesc_crear),
                textoConfirmar = stringResource(R.string.registrar),
                textoCancelar  = stringResource(R.string.cancelar),
                mostrarBotones = true,
                onCancelar     = { cerrarCrear(model) },
                onConfirmar    = { registrarEstudiante(model) },
            ) { formularioCrear(model, opciones1, opciones2, this) }

            // ─── Diálogo Modificar ───────────────────────────────────────────
            FormularioDialog(
                mostrando      = estudianteEditar != null,
                titulo         = stringResource(R.string.estudiantesc_modificar),
                textoConfirmar = stringResource(R.string.modificar),
                textoCancelar  = stringResource(R.string.cancelar),
                mostrarBotones = true,
                onCancelar     = { cancelarModificar(model) },
                onConfirmar    = { modificarEstudiante(model) },
            ) { contenidoModificar(fechaRef, model, nivelRef, diagnosticoRef, apoyoRef, observacionesRef, opciones1, opciones2, this) }

            // This dialog opens whenever estudianteReset is non-null. The field values come from
            // parameters rather than the model, so each edit only appears after the caller
            // recomposes with the updated strings.
            ResetPasswordDialog(
                estudianteReset != null,
                contrasenaActual = contrasenaActual,
                onContrasenaActualCambio = { onContrasenaActualCambio(model, it) },
                contrasenaNueva = contrasenaNueva,
                onContrasenaNuevaCambio = { onContrasenaNuevaCambio(model, it) },
                confirmarContrasena = confirmarContrasena,
                onConfirmarCambio = { onConfirmarCambio(model, it) },
                respuestaSeguridad = respuestaSeguridad,
                onRespuestaCambio = { onRespuestaCambio(model, it) },
                mostrarErrores = model.mostrarErroresResetPassword,
                onDismiss = { cerrarReset(model) },
                onConfirm = { confirmarReset(model) }
            )

            // Like the reset dialog, this one opens whenever estudianteIntentos is non-null.
            // Closing and confirming both go through the model.
            ResetearNumIntentosDialog(
                estudianteIntentos != null,
                onDismiss = { cerrarIntentos(model) },
                onConfirm = { confirmarIntentos(model) }
            )

            // ─── Diálogo ficha NEAE ──────────────────────────────────────────
            FormularioDialog(
                mostrando      = model.estudianteFichaSeleccionado != null,
                titulo         = "Ficha de Detección de Necesidades Específicas de Apoyo Educativo (NEAE)",
                textoConfirmar = stringResource(R.string.guardar_ficha),
                textoCancelar  = stringResource(R.string.cancelar),
                mostrarBotones = true,
                onCancelar     = { cerrarFicha(model) },
                onConfirmar    = { guardarFicha(model) },
            ) { contenidoFicha(model, this) }

        }
    }
}
