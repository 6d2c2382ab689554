/*
 * Loads the observations and the gestiones list for the student held in the shared view model. It
 * lets the UI delete one observation in two steps: confirmarEliminar stores the candidate, then
 * eliminarObservacion sends the delete, while cancelarEliminar drops it. errorMensaje carries
 * literal text for load failures. For deletions, mensaje holds a string resource id and esExito
 * the outcome, and limpiarMensaje clears the message.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.GestionResponse
import com.garnotra.kardexdigital.model.ObservacionEstudianteResponse
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.launch

class KardexEstudianteViewModel(private val sharedViewModel: SharedViewModel) : ViewModel() {

    var observaciones by mutableStateOf<List<ObservacionEstudianteResponse>>(emptyList())
        private set
    var errorMensaje by mutableStateOf<String?>(null)
        private set
    var isLoading by mutableStateOf(false)
        private set
    var mensaje: Int? by mutableStateOf(null)
        private set
    var esExito by mutableStateOf(false)
        private set
    var gestiones by mutableStateOf<List<GestionResponse>>(emptyList())
        private set
    /**
     * Its setter is public, unlike the other fields. Null means no deletion is pending.
     */
    var observacionAEliminar by mutableStateOf<ObservacionEstudianteResponse?>(null)

    init {
        // With no student, no request is made and both lists stay empty.
        sharedViewModel.estudiante?.let { estudiante ->
            viewModelScope.launch {
                isLoading = true
                errorMensaje = null
                try {
                    // The two calls run one after the other, and assignment happens only after
                    // both return, so if either throws, neither list changes.
                    val respuestaObservaciones = RetrofitClient.api.obsEstudiante(estudiante.id_estudiante)
                    val respuestaGestiones = RetrofitClient.api.obtenerGestiones()
                    observaciones = respuestaObservaciones
                    gestiones=respuestaGestiones
                } catch (e: Exception) {
                    errorMensaje = "Error Internet"
                }
                isLoading = false
            }
        } ?: run {
            errorMensaje = "Usuario o contraseña incorrectos"
        }
    }

    fun confirmarEliminar(observacion: ObservacionEstudianteResponse) {
        observacionAEliminar = observacion
    }

    fun cancelarEliminar() {
        observacionAEliminar = null
    }

    fun eliminarObservacion() {
        // Does nothing unless confirmarEliminar was called first.
        val observacion = observacionAEliminar ?: return
        viewModelScope.launch {
            isLoading = true
            try {
                val response = RetrofitClient.api.eliminarObservacion(observacion.id_observacion)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.kardexv_observacion
                    // Only a successful response changes the list. The entry is removed locally
                    // instead of reloading from the server.
                    observaciones = observaciones.filter { it.id_observacion != observacion.id_observacion }
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            // Cleared on every outcome, so another deletion needs a new confirmarEliminar.
            observacionAEliminar = null
        }
    }

    fun limpiarMensaje() {
        mensaje = null
    }
}
