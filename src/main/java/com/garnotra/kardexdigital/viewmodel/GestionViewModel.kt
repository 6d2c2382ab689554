/*
 * Holds the screen state for listing, creating, editing and deleting gestion records as Compose
 * state, and talks to the server through RetrofitClient.api. Building the view model starts a load
 * of the list. Each create, modify or delete call runs in viewModelScope and sets isLoading. It
 * stores a string resource id in mensaje, with esExito marking success, and after a successful
 * response waits for the list to reload. Editing goes seleccionarGestion, the update functions,
 * then modificarGestion or cancelarEdicion. Deleting goes confirmarEliminar, then eliminarGestion
 * or cancelarEliminar.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.EstadoOpcion
import com.garnotra.kardexdigital.model.GestionCrearRequest
import com.garnotra.kardexdigital.model.GestionModificarRequest
import com.garnotra.kardexdigital.model.GestionResponse
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class GestionViewModel(private val sharedViewModel: SharedViewModel) : ViewModel() {

    // Lista de gestiones
    var gestiones by mutableStateOf<List<GestionResponse>>(emptyList())
        private set

    var isLoading by mutableStateOf(false)
        private set

    /**
     * Holds an Android string resource id rather than text; null means there is no message to
     * show, and limpiarMensaje sets it back to null.
     */
    var mensaje by mutableStateOf<Int?>(null)
        private set

    var esExito by mutableStateOf(false)
        private set

    // Gestion seleccionado para modificar
    var gestionSeleccionado by mutableStateOf<GestionResponse?>(null)

    // Campos editables del Gestion
    var nombreGestionEditado by mutableStateOf("")
    var estadoGestionEditado by mutableStateOf("")

    // Gestion pendiente de eliminar
    var gestionAEliminar by mutableStateOf<GestionResponse?>(null)

    // Para crear nuevo gestion
    var mostrandoDialogoCrear by mutableStateOf(false)

    var nombreGestionNuevo by mutableStateOf("")

    /**
     * The valor strings match estado_gestion written as text, so seleccionarGestion can find the
     * matching option with toString.
     */
    val opcionesEstado = listOf(
        EstadoOpcion("Habilitado", "1"),
        EstadoOpcion("Inhabilitado", "0")
    )

    var estadoSeleccionado by mutableStateOf<EstadoOpcion?>(null)

    // Dialogo nuevo Gestion
    var mostrarErrores by mutableStateOf(false)

    //Dialogo modificar Gestion
    var mostrarErroresEditar by mutableStateOf(false)

    init {
        cargarGestiones()
    }

    /**
     * Returns the launched Job so a caller already inside a coroutine can join it and keep
     * isLoading true until the refreshed list arrives. A failed load keeps the previous list and
     * only sets the error message.
     */
    private fun cargarGestiones(): Job {
        return viewModelScope.launch {
            isLoading = true
            try {
                gestiones = RetrofitClient.api.obtenerGestiones()
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
        }
    }

    fun seleccionarGestion(gestion: GestionResponse) {
        gestionSeleccionado = gestion
        nombreGestionEditado = gestion.nombre_gestion.toString()
        estadoGestionEditado = gestion.estado_gestion.toString()
        // If the stored state is neither "1" nor "0", find returns null and no option shows as
        // selected.
        estadoSeleccionado = opcionesEstado.find { it.valor == gestion.estado_gestion.toString() }
    }

    fun actualizarNombreGestion(nombre: String) {
        nombreGestionEditado = nombre
    }

    fun actualizarEstadoGestion(opcion: EstadoOpcion) {
        estadoSeleccionado = opcion
        estadoGestionEditado = opcion.valor
    }

    fun modificarGestion() {
        // With nothing selected there is no id to send, so the call does nothing.
        val gestion = gestionSeleccionado ?: return

        if (nombreGestionEditado.isBlank()) {
            mostrarErroresEditar = true
            return
        }

        viewModelScope.launch {
            isLoading = true
            try {
                // Both edited fields are parsed as integers, so text that is not a number is sent
                // as null.
                val request = GestionModificarRequest(
                    nombre_gestion = nombreGestionEditado.toIntOrNull(),
                    estado_gestion = estadoGestionEditado.toIntOrNull()
                )
                val response = RetrofitClient.api.modificarGestion(gestion.id_gestion, request)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.datos_actualizados
                    mostrarErroresEditar = false
                    // Joining suspends this coroutine until the reload finishes, so isLoading
                    // stays true and the selection stays set until the new list is in place.
                    cargarGestiones().join()
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            // The selection is cleared on success and on failure alike, which ends the edit state;
            // the edited text fields keep their values until the next seleccionarGestion or
            // cancelarEdicion.
            gestionSeleccionado = null
        }
    }

    fun cancelarEdicion() {
        gestionSeleccionado = null
        nombreGestionEditado = ""
        estadoGestionEditado = ""
        estadoSeleccionado = null
    }

    fun confirmarEliminar(gestion: GestionResponse) {
        gestionAEliminar = gestion
    }

    fun cancelarEliminar() {
        gestionAEliminar = null
    }

    fun eliminarGestion() {
        // Acts only after confirmarEliminar has stored a record; otherwise the call does nothing.
        val gestion = gestionAEliminar ?: return
        viewModelScope.launch {
            isLoading = true
            try {
                val response = RetrofitClient.api.eliminarGestion(gestion.id_gestion)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.gestionv_eliminar
                    cargarGestiones().join()
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            // The pending record is cleared whatever the outcome, so a failed delete must be
            // confirmed again.
            gestionAEliminar = null
        }
    }

    fun actualizarNombreGestionNuevo(nombre: String) {
        nombreGestionNuevo = nombre
    }

    fun mostrarDialogoCrearGestion() {
        mostrandoDialogoCrear = true
        // Clearing on open keeps an unfinished earlier entry from showing up again.
        nombreGestionNuevo = ""
    }

    fun cancelarCrearGestion() {
        mostrandoDialogoCrear = false
        nombreGestionNuevo = ""
    }

    fun crearGestion() {
        // Blank names never reach the server, and mostrarErrores stays true until a create
        // succeeds.
        if (nombreGestionNuevo.isBlank()) {
            mostrarErrores = true
            return
        }

        viewModelScope.launch {
            isLoading = true
            try {
                val request = GestionCrearRequest(
                    nombre_gestion = nombreGestionNuevo.toIntOrNull()
                )
                val response = RetrofitClient.api.crearGestion(request)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.registrado_correctamente
                    mostrarErrores = false
                    cargarGestiones().join()
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            // The dialog closes even after a failure, and the typed name is only reset the next
            // time the dialog opens.
            mostrandoDialogoCrear = false
        }
    }

    fun limpiarMensaje() {
        mensaje = null
    }
}
