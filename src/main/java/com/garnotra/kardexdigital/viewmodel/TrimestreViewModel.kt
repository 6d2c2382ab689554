/*
 * Holds the screen state for listing, creating, editing and deleting trimestres, and sends each
 * change to the backend through RetrofitClient.api. The list is fetched once on construction, and
 * every successful create, edit or delete fetches it again, waiting for that reload before
 * finishing. isLoading, mensaje and esExito are shared by all operations, so the call that
 * finishes last decides what the UI shows. Editing and deleting take two steps: a selection method
 * stores the target, and a later call sends the request for it.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.EstadoOpcion
import com.garnotra.kardexdigital.model.TrimestreCrearRequest
import com.garnotra.kardexdigital.model.TrimestreModificarRequest
import com.garnotra.kardexdigital.model.TrimestreResponse
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class TrimestreViewModel(
    private val sharedViewModel: SharedViewModel
) : ViewModel() {

    // Lista de trimestres
    var trimestres by mutableStateOf<List<TrimestreResponse>>(emptyList())
        private set

    /**
     * True while a request runs; a joined reload already sets it false before the calling
     * operation resets it itself.
     */
    var isLoading by mutableStateOf(false)
        private set

    /**
     * Holds the string resource id of the last result, or null when there is no message to show.
     */
    var mensaje by mutableStateOf<Int?>(null)
        private set

    var esExito by mutableStateOf(false)
        private set
    /**
     * Maps the display labels to the "1"/"0" values kept in a trimestre's habilitar fields.
     */
    val opcionesEstado = listOf(
        EstadoOpcion("Habilitado", "1"),
        EstadoOpcion("Inhabilitado", "0")
    )
    // Trimestre seleccionado para modificar
    var trimestreSeleccionado by mutableStateOf<TrimestreResponse?>(null)

    // Campos editables
    var nombreTrimestreEditado by mutableStateOf("")
    /**
     * Hold the raw "1"/"0" text sent on modification, kept in step with the two selected options
     * below.
     */
    var habiitarLlenadoTrimestreEditado by mutableStateOf("")
    var habiitarCitacionTrimestreEditado by mutableStateOf("")
    var estadoLlenadoSeleccionado by mutableStateOf<EstadoOpcion?>(null)
    var estadoCitacionSeleccionado by mutableStateOf<EstadoOpcion?>(null)

    // Trimestre seleccionado para eliminar
    var trimestreEliminar by mutableStateOf<TrimestreResponse?>(null)

    // Crear trimestre
    var mostrandoDialogoCrear by mutableStateOf(false)
    var nombreTrimestreNuevo by mutableStateOf("")
    var mostrarErrores by mutableStateOf(false)

    /**
     * Set when an edit is submitted with a blank name, and cleared only after a successful
     * modification.
     */
    var mostrarErroresEditar by mutableStateOf(false)

    /**
     * Loads the list as soon as the ViewModel is created.
     */
    init {
        cargarTrimestres()
    }

    /**
     * On failure the previous list stays as it was, and mensaje is set with esExito false.
     */
    private fun cargarTrimestres(): Job {
        // Returns the Job so the mutating methods can join it and keep their loading state until
        // the refreshed list is in place.
        return viewModelScope.launch {
            isLoading = true
            try {
                trimestres = RetrofitClient.api.obtenerTrimestres()
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
        }
    }

    // --- MODIFICAR ---
    fun seleccionarTrimestre(trimestre: TrimestreResponse) {
        trimestreSeleccionado = trimestre
        nombreTrimestreEditado = trimestre.nombre_trimestre
        habiitarLlenadoTrimestreEditado = trimestre.habilitar_llenado
        habiitarCitacionTrimestreEditado = trimestre.habilitar_citacion
        // If the stored value is neither "1" nor "0", find returns null and no option appears
        // selected, while the raw text above is still kept.
        estadoLlenadoSeleccionado = opcionesEstado.find {
            it.valor == trimestre.habilitar_llenado
        }

        estadoCitacionSeleccionado = opcionesEstado.find {
            it.valor == trimestre.habilitar_citacion
        }
    }

    fun actualizarNombreTrimestre(nombre: String) {
        nombreTrimestreEditado = nombre
    }
    fun actualizarHabilitarLlenadoTrimestre(opcion: EstadoOpcion) {
        estadoLlenadoSeleccionado = opcion
        habiitarLlenadoTrimestreEditado = opcion.valor
    }

    fun actualizarHabilitarCitacionTrimestre(opcion: EstadoOpcion) {
        estadoCitacionSeleccionado = opcion
        habiitarCitacionTrimestreEditado = opcion.valor
    }

    fun modificarTrimestre() {
        // Without a prior seleccionarTrimestre there is no target, so the call does nothing.
        val trimestre = trimestreSeleccionado ?: return
        // A blank name such as "   " stops here and only raises the error flag, with no request
        // sent.
        if (nombreTrimestreEditado.isBlank()) {
            mostrarErroresEditar = true
            return
        }
        viewModelScope.launch {
            isLoading = true
            try {
                // toIntOrNull turns "1" into 1 and an empty or non-numeric value into null, so an
                // unmatched state is sent as null.
                val request = TrimestreModificarRequest(
                    nombre_trimestre = nombreTrimestreEditado,
                    habilitar_llenado = habiitarLlenadoTrimestreEditado.toIntOrNull(),
                    habilitar_citacion = habiitarCitacionTrimestreEditado.toIntOrNull()
                )
              val response = RetrofitClient.api.modificarTrimestre(
                    trimestre.id_trimestre,
                    request
                )
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.datos_actualizados
                    mostrarErroresEditar = false
                    // Joining the reload means the list already reflects the change when isLoading
                    // is reset below.
                    cargarTrimestres().join()
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            // The selection is cleared on success and failure alike; the edited text fields keep
            // their values until cancelarEdicion or the next selection overwrites them.
            trimestreSeleccionado = null
        }
    }

    fun cancelarEdicion() {
        trimestreSeleccionado = null
        nombreTrimestreEditado = ""
        habiitarLlenadoTrimestreEditado = ""
        habiitarCitacionTrimestreEditado = ""
        estadoLlenadoSeleccionado = null
        estadoCitacionSeleccionado = null
    }

    // --- ELIMINAR ---
    fun confirmarEliminar(trimestre: TrimestreResponse) {
        // Only records the target; nothing is deleted until eliminarTrimestre runs.
        trimestreEliminar = trimestre
    }

    fun cancelarEliminar() {
        trimestreEliminar = null
    }

    fun eliminarTrimestre() {
        val trimestre = trimestreEliminar ?: return
        viewModelScope.launch {
            isLoading = true
            try {
                val response = RetrofitClient.api.eliminarTrimestre(
                    trimestre.id_trimestre
                )
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.trimestrev_eliminar
                    cargarTrimestres().join()
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            // Cleared whatever the outcome, so a failed delete must be confirmed again before it
            // is retried.
            trimestreEliminar = null
        }
    }

    // --- CREAR ---
    fun mostrarDialogoCrearTrimestre() {
        // The name is reset each time the dialog opens, so an earlier entry does not carry over.
        mostrandoDialogoCrear = true
        nombreTrimestreNuevo = ""
    }

    fun actualizarNombreTrimestreNuevo(nombre: String) {
        nombreTrimestreNuevo = nombre
    }

    fun cancelarCrearTrimestre() {
        mostrandoDialogoCrear = false
        nombreTrimestreNuevo = ""
    }

    fun crearTrimestre() {
        // A blank name only raises mostrarErrores; the dialog stays open and no request is sent.
        if (nombreTrimestreNuevo.isBlank()) {
            mostrarErrores = true
            return
        }
        viewModelScope.launch {
            isLoading = true
            try {
                val request = TrimestreCrearRequest(
                    nombre_trimestre = nombreTrimestreNuevo
                )
                val response = RetrofitClient.api.crearTrimestre(request)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.registrado_correctamente
                    mostrarErrores = false
                    cargarTrimestres().join()
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            // The dialog closes after the request even when it failed; the outcome is reported
            // through mensaje.
            mostrandoDialogoCrear = false
        }
    }


    /**
     * Setting mensaje to null marks the message as handled; until then it keeps the last result.
     */
    fun limpiarMensaje() {
        mensaje = null
    }
}
