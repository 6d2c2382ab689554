/*
 * Holds the screen state for assigning profesores as asesores to cursos within a gestion, loading
 * lists from RetrofitClient.api and sending create, modify and delete requests. Each request reads
 * the gestion from sharedViewModel.listaGestiones, using its first entry's id_gestion or 3 when
 * the list is empty, and each action stops early when that list is null. Each write runs in
 * viewModelScope, sets isLoading, records a string resource in mensaje with esExito, and on
 * success waits for a full reload before it clears its dialog or selection. Compose reads every
 * field as observable state.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.AsignacionAsesorProfesorEliminarRequest
import com.garnotra.kardexdigital.model.AsignacionAsesorProfesorRequest
import com.garnotra.kardexdigital.model.AsignacionAsesorProfesorResponse
import com.garnotra.kardexdigital.model.CursoResponse
import com.garnotra.kardexdigital.model.ProfesorResponse
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AsignacionAsesorProfesorViewModel(private val sharedViewModel: SharedViewModel) : ViewModel() {

    var asignaciones by mutableStateOf<List<AsignacionAsesorProfesorResponse>>(emptyList())
        private set
    var profesores by mutableStateOf<List<ProfesorResponse>>(emptyList())
        private set
    var cursos by mutableStateOf<List<CursoResponse>>(emptyList())
        private set

    var isLoading by mutableStateOf(false)
        private set
    /**
     * Holds an Android string resource id, not text; null means nothing to show, and
     * limpiarMensaje sets it back to null. esExito is set alongside it on every outcome to tell
     * success from failure.
     */
    var mensaje by mutableStateOf<Int?>(null)
        private set
    var esExito by mutableStateOf(false)
        private set

    var mostrandoDialogoCrear by mutableStateOf(false)
    var profesorSeleccionadoNuevo by mutableStateOf<ProfesorResponse?>(null)
    var cursoSeleccionadoNuevo by mutableStateOf<CursoResponse?>(null)

    var asignacionSeleccionada by mutableStateOf<AsignacionAsesorProfesorResponse?>(null)

    /**
     * Draft course for the edit dialog, seeded from the selected assignment by
     * seleccionarAsignacion and replaced by actualizarCurso.
     */
    var cursoAsignacionEditado by mutableStateOf<CursoResponse?>(null)

    /**
     * Both validation flags turn true when a save is tried with a missing choice and turn false
     * only after a successful request.
     */
    var mostrarErrores by mutableStateOf(false)
    var mostrarErroresEditar by mutableStateOf(false)


    /**
     * When listaGestiones is still null at construction, the load returns null at once and nothing
     * is fetched.
     */
    init {
        cargarAsigancionAsesor()
    }

    /**
     * Returns the launched Job so the write methods can join it; a null return makes their
     * ?.join() skip the wait.
     */
    private fun cargarAsigancionAsesor(): Job? {
        val gestionActual = sharedViewModel.listaGestiones ?: return null
        return viewModelScope.launch {
            isLoading = true
            try {
                // The three fetches run one after another; if one throws, lists assigned before it
                // keep their new values and the later ones keep their old values.
                profesores = RetrofitClient.api.obtenerProfesores()
                cursos = RetrofitClient.api.obtenerCursos()
                val gestionId = gestionActual.firstOrNull()?.id_gestion ?: 3
                asignaciones = RetrofitClient.api.obtenerAsignacionesAsesor(gestionId)
            } catch (_: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            // Reached on both paths because the catch swallows the exception, so the spinner never
            // stays on.
            isLoading = false
        }
    }

    fun actualizarCurso(curso: CursoResponse) {
        cursoAsignacionEditado = curso
    }

    fun cancelarEdicion() {
        asignacionSeleccionada = null
        cursoAsignacionEditado = null
    }

    fun seleccionarAsignacion(asignacion: AsignacionAsesorProfesorResponse) {
        asignacionSeleccionada = asignacion
        cursoAsignacionEditado = asignacion.curso
    }

    fun modificarAsignacion() {
        val asignacion = asignacionSeleccionada ?: return
        val gestionActual = sharedViewModel.listaGestiones ?: return

        // Nothing is sent without a course; the flag lets the dialog show its error.
        if (cursoAsignacionEditado == null) {
            mostrarErroresEditar = true
            return
        }

        viewModelScope.launch {
            isLoading = true
            try {
                // The profesor comes from the existing assignment and cannot change here; only the
                // course is taken from the edit draft.
                val request = AsignacionAsesorProfesorRequest(
                    id_profesor = asignacion.profesor.id_usuario,
                    id_curso = cursoAsignacionEditado?.id_curso ?: 0,
                    id_gestion = gestionActual.firstOrNull()?.id_gestion ?: 3
                )
                val response = RetrofitClient.api.modificarAsignacionAsesor(request)

                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.asigmv_modificar
                    mostrarErroresEditar = false
                    // The reload runs in its own coroutine. This one waits for it before it
                    // clears isLoading and the selection.
                    cargarAsigancionAsesor()?.join()
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (_: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            // The selection is cleared on failure as well, so the edit dialog closes either way.
            isLoading = false
            asignacionSeleccionada = null
        }
    }

    fun actualizarProfesorNuevo(profesor: ProfesorResponse?) {
        profesorSeleccionadoNuevo = profesor
    }

    fun actualizarCursoNuevo(curso: CursoResponse) {
        cursoSeleccionadoNuevo = curso
    }

    /**
     * Resets both picks each time the dialog opens so earlier choices do not carry over.
     */
    fun mostrarDialogoCrear() {
        mostrandoDialogoCrear = true
        profesorSeleccionadoNuevo = null
        cursoSeleccionadoNuevo = null
    }

    fun cancelarCrear() {
        mostrandoDialogoCrear = false
        profesorSeleccionadoNuevo = null
        cursoSeleccionadoNuevo = null
    }

    fun crearAsignacion() {
        val gestionActual = sharedViewModel.listaGestiones ?: return
        val profesor = profesorSeleccionadoNuevo
        val curso = cursoSeleccionadoNuevo

        // Both a profesor and a course must be chosen before any request is sent.
        if (profesor == null || curso == null) {
            mostrarErrores = true
            return
        }

        viewModelScope.launch {
            isLoading = true
            try {
                val request = AsignacionAsesorProfesorRequest(
                    id_profesor = profesor.id_usuario,
                    id_curso = cursoSeleccionadoNuevo!!.id_curso,
                    id_gestion = gestionActual.firstOrNull()?.id_gestion ?: 3
                )
                val response = RetrofitClient.api.crearAsignacionAsesor(request)

                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.asigmv_crear
                    mostrarErrores = false
                    // The dialog stays open with the spinner until the reloaded list has arrived.
                    cargarAsigancionAsesor()?.join()
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            // The dialog closes after success and failure alike; on failure mostrarErrores keeps
            // its value.
            mostrandoDialogoCrear = false
        }
    }



    var asignacionAEliminar by mutableStateOf<AsignacionAsesorProfesorResponse?>(null)

    /**
     * Deleting takes two steps: this stores the target for a confirmation, and eliminarAsignacion
     * acts on it.
     */
    fun confirmarEliminar(asignacion: AsignacionAsesorProfesorResponse) {
        asignacionAEliminar = asignacion
    }

    fun cancelarEliminar() {
        asignacionAEliminar = null
    }

    fun eliminarAsignacion() {
        val asignacion = asignacionAEliminar ?: return
        val gestionActual = sharedViewModel.listaGestiones ?: return

        viewModelScope.launch {
            isLoading = true
            try {
                // The delete request names only the profesor and the gestion, not the course. An
                // empty gestion list sends id_gestion 3, as the create does.
                val request = AsignacionAsesorProfesorEliminarRequest(
                    id_profesor = asignacion.profesor.id_usuario,
                    id_gestion = gestionActual.firstOrNull()?.id_gestion ?: 3
                )
                val response = RetrofitClient.api.eliminarAsignacionAsesor(request)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.asigmv_eliminar
                    cargarAsigancionAsesor()?.join()
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            // Clearing the target after every outcome closes the confirmation.
            asignacionAEliminar = null
        }
    }

    fun limpiarMensaje() {
        mensaje = null
    }

    var busqueda by mutableStateOf("")
        private set

    fun onBusquedaChange(nuevoTexto: String) {
        busqueda = nuevoTexto
    }

    /**
     * Matches the trimmed, lowercased query as a substring of "nombre apPaterno apMaterno", with
     * null parts as empty strings. Example: nombre "Ana", ap_paterno null, ap_materno "Ruiz" gives
     * "ana  ruiz", so the query " RUIZ " becomes "ruiz" and matches. A blank query returns the
     * full list unfiltered.
     */
    fun getAsignacionesFiltradas(): List<AsignacionAsesorProfesorResponse> {
        if (busqueda.isBlank())
            return asignaciones

        return asignaciones.filter { asignacion ->
            val nombre = asignacion.profesor.nombre_usuario ?: ""
            val apPaterno = asignacion.profesor.ap_paterno_usuario ?: ""
            val apMaterno = asignacion.profesor.ap_materno_usuario ?: ""
            "$nombre $apPaterno $apMaterno".lowercase()
                .contains(busqueda.lowercase().trim())
        }
    }
}
