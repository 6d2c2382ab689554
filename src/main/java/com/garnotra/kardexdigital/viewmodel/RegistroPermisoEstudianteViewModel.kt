/*
 * Holds the Compose-observable state for picking a student of the shared course and filing a
 * permission request for them. On creation it loads the course's students through RetrofitClient,
 * or sets an error if SharedViewModel has no course. The UI selects a student with
 * seleccionarEstudiante, fills the form through the actualizar setters, then calls
 * registrarPermisoEstudiante, which combines those fields with the shared user and gestion data.
 * mensaje holds a string resource id that stays shown until limpiarMensaje clears it, and busqueda
 * drives the name filter in getEstudiantesFiltrados.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.EstudianteResponse
import com.garnotra.kardexdigital.model.RegistroPermisoRequest
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.launch

class RegistroPermisoEstudianteViewModel(
    private val sharedViewModel: SharedViewModel
) : ViewModel() {
    var estudiantes by mutableStateOf<List<EstudianteResponse>>(emptyList())
        private set
    var isLoading by mutableStateOf(false)
        private set
    var mensaje by mutableStateOf<Int?>(null)
        private set
    /**
     * Set true only after a successful response, so it is read together with a non-null mensaje to
     * tell success from failure.
     */
    var esExito by mutableStateOf(false)
        private set
    /**
     * A non-null value means the form is open, and registration needs it.
     */
    var estudianteSeleccionado by mutableStateOf<EstudianteResponse?>(null)
    var nombreFamiliar by mutableStateOf("")
    var areaPermiso by mutableStateOf("")
    /**
     * Days and dates stay raw strings and are sent exactly as typed, with no parsing here.
     */
    var numDias by mutableStateOf("")
    var fechaInicio by mutableStateOf("")
    var fechaFinal by mutableStateOf("")
    var motivo by mutableStateOf("")
    var busqueda by mutableStateOf("")


    fun actualizarNombreFamiliarEstudiante(nombreFamilia : String) { nombreFamiliar = nombreFamilia }
    fun actualizarAreaPermisoEstudiante(aPermiso : String) { areaPermiso = aPermiso }
    fun actualizarNumDiasEstudiante(nDias : String) { numDias = nDias}
    fun actualizarFechaInicioEstudiante(fInicio : String) {fechaInicio = fInicio}
    fun actualizarFechaFinalEstudiante(fFinal : String) {fechaFinal = fFinal}
    fun actualizarMotivoEstudiante(motivoE : String) {motivo = motivoE}


    /**
     * Runs once per instance, so sharedViewModel.curso must already be set when the factory builds
     * this.
     */
    init {
        val curso = sharedViewModel.curso
        if (curso != null) {
            viewModelScope.launch {
                isLoading = true
                mensaje = null
                try {
                    // Cargar estudiantes del curso desde el backend
                    estudiantes = RetrofitClient.api.estudiantes(curso.id_curso)
                } catch (e: Exception) {
                    // On failure estudiantes keeps its previous value, which is the empty list on
                    // first load.
                    mensaje = R.string.error_conexion
                }
                isLoading = false
            }
        } else {
            mensaje = R.string.error_conexion
        }
    }

    /**
     * Clears the form so values typed for one student never carry over to another.
     */
    fun seleccionarEstudiante(estudiante: EstudianteResponse) {
        estudianteSeleccionado = estudiante
        nombreFamiliar = ""
        areaPermiso = ""
        numDias = ""
        fechaInicio = ""
        fechaFinal = ""
        motivo = ""
    }

    fun cancelarEdicion() {
        estudianteSeleccionado = null
        nombreFamiliar = ""
        areaPermiso = ""
        numDias = ""
        fechaInicio = ""
        fechaFinal = ""
        motivo = ""
    }


    fun registrarPermisoEstudiante() {
        val secretario = sharedViewModel.usuario
        val estudiante = estudianteSeleccionado
        val gestionActual = sharedViewModel.listaGestiones

        // Any missing piece ends the call with no request, no message and no loading change.
        if (secretario == null || estudiante == null || gestionActual == null) return

        viewModelScope.launch {
            isLoading = true
            try {
                val request = RegistroPermisoRequest(
                    nombreFamiliar,
                    areaPermiso,
                    numDias,
                    fechaInicio,
                    fechaFinal,
                    motivo,
                    secretario.id,
                    estudiante.id_estudiante,
                    // Sin gestiones cargadas se usa la gestión 3 por defecto
                    gestionActual.firstOrNull()?.id_gestion ?: 3
                )
                // isSuccessful is true only for 2xx statuses; any other status reports the same
                // error as a thrown exception.
                val response = RetrofitClient.api.registrarPermisoEstudiante(request)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.registrado_correctamente
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            // Runs after both outcomes; the form fields are not cleared here but are reset on the
            // next selection.
            isLoading = false
            // Volver a la lista de estudiantes
            estudianteSeleccionado = null
        }
    }

    fun limpiarMensaje() { mensaje = null }

    /**
     * Replaces the list directly, without the network load.
     */
    fun prepararDatosDePrueba(listaPrueba: List<EstudianteResponse>) {
        estudiantes = listaPrueba
    }

    fun onBusquedaChange(nuevoTexto : String){
        busqueda = nuevoTexto
    }

    /**
     * Recomputed on every call from the current list and busqueda, case-insensitive substring
     * match; e.g. busqueda " Ana " becomes "ana" and matches "Mariana". A blank search returns the
     * full list.
     */
    fun getEstudiantesFiltrados(): List<EstudianteResponse> {
        if (busqueda.isBlank()) {
            return estudiantes
        }

        val textoBusqueda = busqueda.lowercase().trim()

        return estudiantes.filter {
            it.nombre_estudiante.lowercase().contains(textoBusqueda)
        }
    }
}
