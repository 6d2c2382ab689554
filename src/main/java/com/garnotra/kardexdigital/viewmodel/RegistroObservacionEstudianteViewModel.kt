/*
 * Loads the students of the current course once at creation, picking the endpoint by the role of
 * the user held in SharedViewModel, and exposes them with loading and message state as Compose
 * state. registrarObservacion posts an observation for one student, keeps the response and subject
 * name, and resets that student's row. actualizarNotificacion sends a notification status for an
 * observation id. mensaje holds a string resource id, esExito tells whether the last operation
 * succeeded, and limpiarMensaje clears the message.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.EstudianteEspecialidadTecnicaRequest
import com.garnotra.kardexdigital.model.EstudianteUiState
import com.garnotra.kardexdigital.model.RegistroObservacionNotificacionRequest
import com.garnotra.kardexdigital.model.RegistroObservacionRequest
import com.garnotra.kardexdigital.model.RegistroObservacionResponse
import com.garnotra.kardexdigital.network.RetrofitClient

import kotlinx.coroutines.launch

/**
 * usuario, curso and listaGestiones are read from sharedViewModel when each call runs, so they
 * must be set before creation for the list to load.
 */
class RegistroObservacionEstudianteViewModel(
    private val sharedViewModel: SharedViewModel
) : ViewModel() {

    /**
     * The list is always replaced as a whole, never changed in place, so Compose sees every
     * update.
     */
    var estudiantes by mutableStateOf<List<EstudianteUiState>>(emptyList())
        private set

    var isLoading by mutableStateOf(false)
        private set

    /**
     * A string resource id, or null when no message is pending.
     */
    var mensaje by mutableStateOf<Int?>(null)
        internal set

    var esExito by mutableStateOf(false)
        private set

    /**
     * Only written on a successful registration, so a failed attempt leaves the previous response
     * in place.
     */
    var observacionResponse by mutableStateOf<RegistroObservacionResponse?>(null)
        private set

    var nombreMateria by mutableStateOf<String?>(null)
        private set


    init {
        val usuario = sharedViewModel.usuario
        val curso = sharedViewModel.curso

        // With either value missing no request is made and isLoading stays false.
        if (usuario == null || curso == null) {

            mensaje = R.string.error_conexion
        } else {

            viewModelScope.launch {
                isLoading = true
                try {
                    //MOSTRAR PROFESOR AREA HUMANIDADES, DIRECTOR, SECRETARIO
                    if (usuario.rol == "PROFESOR-AREA:HUMANIDADES" ||
                        usuario.rol == "DIRECTOR" ||
                        usuario.rol == "SECRETARIO"
                    ) {
                        estudiantes = RetrofitClient.api
                            .estudiantes(curso.id_curso)
                            .map { EstudianteUiState(it) }
                    }

                    //MOSTRAR PROFESOR AREA TECNICA
                    if (usuario.rol == "PROFESOR-AREA:TECNICA") {
                        val request = EstudianteEspecialidadTecnicaRequest(
                            nombre_curso = curso.nombre_curso,
                            id_especialidad_materia = curso.id_curso
                        )
                        estudiantes = RetrofitClient.api
                            .estudiantesEspecialidadTecnica(request)
                            .map { EstudianteUiState(it) }
                    }
                    //FIN LOGICA

                } catch (e: Exception) {
                    // A failure in either fetch leaves estudiantes as it was and shows the
                    // connection error.
                    mensaje = R.string.error_conexion
                }
                // Reached after both success and a caught failure, so the loading state always
                // ends.
                isLoading = false
            }
        }
    }
    //REGISTRAR LA OBSERVCION
    fun registrarObservacion(idEstudiante: Int, faltas: String, comentario: String) {
        // Missing data returns silently, with no message and no loading change.
        val usuario = sharedViewModel.usuario ?: return
        val curso = sharedViewModel.curso ?: return
        val listaGestiones = sharedViewModel.listaGestiones ?: return

        viewModelScope.launch {
            isLoading = true
            try {
                // For example faltas "A" and comentario "B" give "A, B"; an empty comentario still
                // leaves the trailing comma and space.
                val descripcion = "$faltas, $comentario"


                // id_gestion comes from the first entry of listaGestiones and falls back to 3 when
                // the list is empty.
                val request = RegistroObservacionRequest(
                    id_profesor = usuario.id,
                    id_estudiante = idEstudiante,
                    id_materia = curso.id_materia,
                    descripcion_observacion = descripcion,
                    estado_notificacion = "",
                    id_gestion = listaGestiones.firstOrNull()?.id_gestion ?: 3
                )

                // If this call throws, nombreMateria, esExito and the rows stay unchanged.
                observacionResponse = RetrofitClient.api.registroObservacion(request)

                nombreMateria = curso.descripcion

                esExito = true
                mensaje = R.string.registrado_correctamente


                // LIMPIAR INPUTS POR COMPLETO
                estudiantes = estudiantes.map {
                    // Only the row of the registered student is reset and its dialog closed.
                    // Every other row keeps its checks and comentario.
                    if (it.estudiante.id_estudiante == idEstudiante) {
                        it.copy(
                            selectedOptions = mutableMapOf(),
                            comentario = "",
                            showDialog = false
                        )
                    } else it
                }
                //FIN LIMPIAR INPUTS

            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
        }
    }


    /**
     * Does not touch isLoading; both a non-successful response and an exception end in the
     * connection error message.
     */
    fun actualizarNotificacion(idObservacion: Int, mensajeEnviar: String) {
        viewModelScope.launch {
            try {
                //MENSAJE SE ENVIA A BACKEND
                val request = RegistroObservacionNotificacionRequest(
                    estado_notificacion = mensajeEnviar
                )

                val response = RetrofitClient.api.actualizarNotificacion(
                    idObservacion,
                    request)

                esExito = response.isSuccessful
                if (response.isSuccessful) {
                    mensaje = R.string.regobservacionv_notificacion
                } else {
                    mensaje = R.string.error_conexion
                }

            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
        }
    }

    // Reemplaza la fila del estudiante por su copia editada
    fun actualizarAlumno(alumnoActualizado: EstudianteUiState) {
        // Rows are matched by id_estudiante; with no match the list is unchanged, and every
        // matching row is replaced.
        estudiantes = estudiantes.map { if (it.estudiante.id_estudiante == alumnoActualizado.estudiante.id_estudiante) alumnoActualizado else it }
    }

    fun limpiarMensaje() {
        mensaje = null
    }

    // El envío no se pudo abrir: el aviso se muestra como error
    fun notificacionFallida() {
        // Leaves mensaje as it is and only switches the outcome to failure.
        esExito = false
    }

    /**
     * Sets the list without any request; a fetch from init that finishes later still overwrites
     * it.
     */
    fun prepararDatosDePrueba(listaPrueba: List<EstudianteUiState>) {
        this.estudiantes = listaPrueba
    }
}
