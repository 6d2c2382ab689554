/*
 * Loads the at-risk students of the shared course and lets the teacher record observations about
 * them. Its constructor reads user, trimestre, citation data, course and gestion list from
 * SharedViewModel, asks the API which course the user advises, and fetches the list only when that
 * matches. Compose state fields expose the list, a loading flag, a success flag and a message id,
 * and only this class writes them. registrarObservacion and limpiarMensaje run later against the
 * same state.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.ListaEstudianteRiesgoResponse
import com.garnotra.kardexdigital.model.RegistroObservacionRequest
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.launch

class ListaEstudianteRiesgoViewModel(
    private val sharedViewModel: SharedViewModel
) : ViewModel() {

    /**
     * Stays empty unless both the advisor check and the fetch succeed.
     */
    var estudiantesRiesgo by mutableStateOf<List<ListaEstudianteRiesgoResponse>>(emptyList())
        private set

    var isLoading by mutableStateOf(false)
        private set

    /**
     * Holds an R.string resource id, not text; null means there is no message to show.
     */
    var mensaje by mutableStateOf<Int?>(null)
        private set

    var esExito by mutableStateOf(false)
        private set

    // id del curso del que el profesor es asesor
    var asesor by mutableStateOf<String?>(null)
        private set

    init {
        val usuario = sharedViewModel.usuario
        val trimestre = sharedViewModel.trimestre
        val citacion = sharedViewModel.datosCitacion
        val curso = sharedViewModel.curso
        val listaGestiones = sharedViewModel.listaGestiones

        // If any required shared value is missing, no request is made and only the error message
        // is set.
        if (usuario == null || trimestre == null || citacion == null || curso == null) {
            mensaje = R.string.error_conexion
        } else {
            // solo el asesor del curso puede ver la lista
            viewModelScope.launch {
                isLoading = true
                try {

                    // A null or non-numeric body makes the toInt call below throw, which ends in
                    // the catch with error_conexion.
                    asesor = RetrofitClient.api.obtenerCursoAsesor(
                        id = usuario.id
                    ).body().orEmpty()


                    // A mismatch stops the coroutine before the fetch, while the finally block
                    // still clears isLoading.
                    if (asesor?.toInt() != curso.id_curso) {
                        mensaje = R.string.riesgoestv_asesor
                        return@launch
                    }

                    // The first gestion in the list is used, or 3 if the list is empty; a
                    // non-numeric numMaterias throws and lands in the catch.
                    estudiantesRiesgo = RetrofitClient.api.obtenerEstudianteRiesgo(
                        id = trimestre.id_trimestre,
                        num = citacion.numMaterias.toInt(),
                        curso = curso.id_curso,
                        id_gestion = listaGestiones.firstOrNull()?.id_gestion ?: 3
                    )
                    esExito = true
                } catch (e: Exception) {
                    mensaje = R.string.error_conexion
                } finally {
                    isLoading = false
                }
            }
        }
    }
    // registra una observación del estudiante
    fun registrarObservacion(
        idEstudiante: Int,
        falta: String,
        notificacion: String
    ) {
        // Returns with no request and no state change when no user is stored.
        val usuario = sharedViewModel.usuario ?: return
        val listaGestiones = sharedViewModel.listaGestiones ?: return

        viewModelScope.launch {
            isLoading = true
            try {
                // The gestion id follows the same rule as in init: the first in the list, or 3 if
                // there is none.
                RetrofitClient.api.registroObservacion(
                    RegistroObservacionRequest(
                        id_profesor = usuario.id,
                        id_estudiante = idEstudiante,
                        id_materia = 1,
                        descripcion_observacion = falta,
                        estado_notificacion = notificacion,
                        id_gestion = listaGestiones.firstOrNull()?.id_gestion ?: 3
                    )
                )
                esExito = true
                mensaje = R.string.registrado_correctamente
            } catch (e: Exception) {
                // Clears a success flag left by an earlier call or by the initial load.
                esExito = false
                mensaje = R.string.error_conexion
            } finally {
                isLoading = false
            }
        }
    }

    /**
     * Sets the message back to null, the value meaning nothing to show.
     */
    fun limpiarMensaje() { mensaje = null }
}
