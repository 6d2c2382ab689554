/*
 * Holds the Compose-observable state for a course screen and runs the create, modify and delete
 * actions against the API through RetrofitClient. The course list loads once, when the view model
 * is constructed. Each action first checks its own input, then launches a coroutine in
 * viewModelScope and sets isLoading. On success it sets esExito and a string resource id in
 * mensaje, then reloads the list and waits for the reload. An exception or a non-successful
 * response sets esExito to false and mensaje to the connection-error string. cursoSeleccionado,
 * cursoAEliminar and mostrandoDialogoCrear drive the edit, delete and create dialogs, and each
 * action clears its own one when its coroutine ends.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.CursoCrearRequest
import com.garnotra.kardexdigital.model.CursoModificarRequest
import com.garnotra.kardexdigital.model.CursoResponse
import com.garnotra.kardexdigital.model.EstadoOpcion
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CursoViewModel(private val sharedViewModel: SharedViewModel) : ViewModel() {

    var cursos by mutableStateOf<List<CursoResponse>>(emptyList())
        private set

    var isLoading by mutableStateOf(false)
        private set

    /**
     * Holds a string resource id rather than text, and null means no message is pending; it stays
     * set until limpiarMensaje runs.
     */
    var mensaje by mutableStateOf<Int?>(null)
        private set

    /**
     * Tells whether the current mensaje reports a success or an error, so it only matters while
     * mensaje is non-null.
     */
    var esExito by mutableStateOf(false)
        private set

    // ============ EDICIÓN DE CURSO ============
    var cursoSeleccionado by mutableStateOf<CursoResponse?>(null)
    /**
     * Edit buffers that seleccionarCurso fills from the chosen course; estadoCursoEditado keeps
     * the string value of an EstadoOpcion, such as "1".
     */
    var nombreCursoEditado by mutableStateOf("")
    var estadoCursoEditado by mutableStateOf("")

    // ============ ELIMINAR CURSO ============
    var cursoAEliminar by mutableStateOf<CursoResponse?>(null)

    // ============ CREAR CURSO ============
    var mostrandoDialogoCrear by mutableStateOf(false)
    var nombreCursoNuevo by mutableStateOf("")

    val opcionesEstado = listOf(
        EstadoOpcion("Habilitado", "1"),
        EstadoOpcion("Inhabilitado", "0")
    )
    /**
     * Used only by the edit flow; it is null when the course's estado matches neither option.
     */
    var estadoSeleccionado by mutableStateOf<EstadoOpcion?>(null)

    var mostrarErrores by mutableStateOf(false)
    var mostrarErroresEditar by mutableStateOf(false)

    init {
        cargarCursos()
    }

    /**
     * Returns the Job so the action methods can join it and clear isLoading only after the new
     * list arrives; on failure cursos keeps its previous contents.
     */
    private fun cargarCursos(): Job {
        return viewModelScope.launch {
            isLoading = true
            try {
                cursos = RetrofitClient.api.obtenerCursos()
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
        }
    }

    // ============ EDICIÓN ============

    fun seleccionarCurso(curso: CursoResponse) {
        cursoSeleccionado = curso
        nombreCursoEditado = curso.nombre_curso
        estadoCursoEditado = curso.estado_curso
        // find returns null for an estado other than "1" or "0", which leaves no option chosen.
        estadoSeleccionado = opcionesEstado.find { it.valor == curso.estado_curso }
    }

    fun actualizarNombreCurso(nombre: String) {
        nombreCursoEditado = nombre
    }

    fun actualizarEstadoCurso(opcion: EstadoOpcion) {
        estadoSeleccionado = opcion
        estadoCursoEditado = opcion.valor
    }

    fun modificarCurso() {
        // Does nothing when no course is selected for editing.
        val curso = cursoSeleccionado ?: return

        if (nombreCursoEditado.isBlank()) {
            mostrarErroresEditar = true
            return
        }
        viewModelScope.launch {
            isLoading = true
            try {
                val request = CursoModificarRequest(
                    nombre_curso = nombreCursoEditado,
                    estado_curso = estadoCursoEditado.toIntOrNull()
                )
                val response = RetrofitClient.api.modificarCurso(curso.id_curso, request)

                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.datos_actualizados
                    mostrarErroresEditar = false
                    // The reload runs in its own coroutine, and this one waits for the new list
                    // before it clears isLoading.
                    cargarCursos().join()
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            // Runs after success and failure alike, so the edit dialog closes either way; the edit
            // buffers are not reset here, unlike in cancelarEdicion.
            cursoSeleccionado = null
        }
    }

    fun cancelarEdicion() {
        cursoSeleccionado = null
        nombreCursoEditado = ""
        estadoCursoEditado = ""
        estadoSeleccionado = null
    }

    // ============ ELIMINAR ============

    fun confirmarEliminar(curso: CursoResponse) {
        cursoAEliminar = curso
    }

    fun cancelarEliminar() {
        cursoAEliminar = null
    }

    fun eliminarCurso() {
        // Does nothing unless confirmarEliminar has chosen a course first.
        val curso = cursoAEliminar ?: return
        viewModelScope.launch {
            isLoading = true
            try {
                val response = RetrofitClient.api.eliminarCurso(curso.id_curso)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.cursov_eliminar
                    cargarCursos().join()
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            // Clears the pending deletion whatever the result, which closes the confirmation
            // dialog.
            cursoAEliminar = null
        }
    }

    // ============ CREAR ============

    fun actualizarNombreCursoNuevo(nombre: String) {
        nombreCursoNuevo = nombre
    }

    fun mostrarDialogoCrearCurso() {
        mostrandoDialogoCrear = true
        nombreCursoNuevo = ""
    }

    fun cancelarCrearCurso() {
        mostrandoDialogoCrear = false
        nombreCursoNuevo = ""
    }

    fun crearCurso() {
        // A blank name never reaches the API; the dialog stays open and mostrarErrores lets the UI
        // mark the field.
        if (nombreCursoNuevo.isBlank()) {
            mostrarErrores = true
            return
        }
        viewModelScope.launch {
            isLoading = true
            try {
                val request = CursoCrearRequest(nombre_curso = nombreCursoNuevo)
                val response = RetrofitClient.api.crearCurso(request)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.registrado_correctamente
                    mostrarErrores = false
                    cargarCursos().join()
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            // The create dialog closes even when the request fails, while nombreCursoNuevo keeps
            // its text until the dialog is opened or cancelled again.
            mostrandoDialogoCrear = false
        }
    }

    /**
     * Call this after the UI has shown mensaje so that the same message is not shown again.
     */
    fun limpiarMensaje() {
        mensaje = null
    }
}
