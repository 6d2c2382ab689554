/*
 * Keeps the Compose-observable state for a screen that marks each student of a course as at risk
 * for a term and then submits the whole table. On creation it reads course, user, term and gestion
 * list from the shared view model, downloads the course's students and any saved risk records, and
 * merges them into one row per student. Edits replace whole rows by id. Submitting turns the table
 * into a single request and, after a successful response, reloads the table before clearing the
 * loading flag. Both coroutines write isLoading, mensaje and esExito, which the UI reads.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.EstudianteRiesgoRequest
import com.garnotra.kardexdigital.model.EstudianteRiesgoResponse
import com.garnotra.kardexdigital.model.EstudianteRiesgoTabla
import com.garnotra.kardexdigital.model.RegistroEstudianteRiesgoRequest
import com.garnotra.kardexdigital.network.RetrofitClient

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RegistroEstudianteRiesgoViewModel(private val sharedViewModel: SharedViewModel) : ViewModel() {

    // Lista que alimentará la tabla
    var estudiantesRiesgo by mutableStateOf(listOf<EstudianteRiesgoTabla>())
        private set

    var estudiantesRiesgoExistentes by mutableStateOf<List<EstudianteRiesgoResponse>>(emptyList())
        private set

    var isLoading by mutableStateOf(false)
        private set

    /**
     * Holds a string resource id to show, or null when there is nothing to show; limpiarMensaje
     * resets it.
     */
    var mensaje by mutableStateOf<Int?>(null)
        private set

    // Indica si la operación salió bien
    var esExito by mutableStateOf(false)
        private set

    init {
        cargarTodoElCurso()
    }

    /**
     * Returns null without starting work when any shared value is missing, which makes a caller's
     * ?.join() do nothing; otherwise it returns the launched job so a caller can wait for the
     * reload.
     */
    private fun cargarTodoElCurso(): Job? {
        val curso = sharedViewModel.curso
        val usuario = sharedViewModel.usuario
        val trimestre = sharedViewModel.trimestre
        val listaGestiones = sharedViewModel.listaGestiones

        if (curso == null || usuario == null || trimestre == null || listaGestiones == null) return null

        return viewModelScope.launch {
            isLoading = true
            try {
                // 1. Traemos la lista base de estudiantes
                val listaEstudiantes = RetrofitClient.api.estudiantes(curso.id_curso)

                // 2. Traemos si existen registros de riesgo previos
                val listaRiesgoBD = try {
                    RetrofitClient.api.riesgoEstudianteExistentes(
                        tri = trimestre.id_trimestre,
                        us = usuario.id,
                        curso = curso.id_curso,
                        materia = curso.id_materia,
                        id_gestion = listaGestiones.firstOrNull()?.id_gestion ?: 3
                    )
                } catch (e: Exception) {
                    emptyList() // Si no hay registros o hay error, lista vacía
                }

                // 3. Cruzamos la información
                val listaCombinada = listaEstudiantes.map { estudianteBase ->
                    val registroExistente = listaRiesgoBD.find { it.id_estudiante == estudianteBase.id_estudiante }

                    EstudianteRiesgoTabla(
                        id = estudianteBase.id_estudiante,
                        nombre = estudianteBase.nombre_estudiante,
                        noAsisteRegularmente = registroExistente?.no_asiste_regularmente == 1,
                        incumpleTareas = registroExistente?.incumple_tareas == 1,
                        notasBajas = registroExistente?.notas_bajas == 1,
                        notaPreliminar = registroExistente?.nota_preliminar?.toString() ?: ""
                    )
                }

                // 4. Actualizamos la tabla UI
                estudiantesRiesgo = listaCombinada

            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            } finally {
                isLoading = false
            }
        }
    }

    // ACTUALIZAR: Modifica una fila entera cuando el usuario cambia la nota o un checkbox
    fun actualizarAlumno(alumnoActualizado: EstudianteRiesgoTabla) {
        // Rows are matched by id; when no row matches, the table keeps the same contents.
        estudiantesRiesgo = estudiantesRiesgo.map { alumno ->
            if (alumno.id == alumnoActualizado.id) alumnoActualizado else alumno
        }
    }

    // REGISTRAR: Envía toda la tabla al backend
    fun registrarRiesgo() {
        val usuario = sharedViewModel.usuario
        val curso = sharedViewModel.curso
        val trimestre = sharedViewModel.trimestre
        val listaGestiones = sharedViewModel.listaGestiones ?: return

        // Reports an error without launching any request.
        if (usuario == null || curso == null || trimestre == null) {
            mensaje = R.string.error_conexion
            return
        }

        viewModelScope.launch {
            isLoading = true
            try {
                // Blank or non-integer grade text is sent as null, e.g. "" or "7.5" give null and
                // "8" gives 8.
                val listaParaBackend = estudiantesRiesgo.map { alumno ->
                    EstudianteRiesgoRequest(
                        id_estudiante = alumno.id,
                        no_asiste_regularmente = alumno.noAsisteRegularmente,
                        incumple_tareas = alumno.incumpleTareas,
                        notas_bajas = alumno.notasBajas,
                        nota_preliminar = alumno.notaPreliminar.toIntOrNull()
                    )
                }

                // 1. ARMAMOS EL PAQUETE
                val request = RegistroEstudianteRiesgoRequest(
                    id_profesor = usuario.id,
                    id_trimestre = trimestre.id_trimestre,
                    id_materia = curso.id_materia,
                    estudiantes = listaParaBackend,
                    id_gestion = listaGestiones.firstOrNull()?.id_gestion ?: 3
                )

                // 2. LLAMAMOS A LA API
                val respuesta = RetrofitClient.api.registrarRiesgo(request)

                // 3. VERIFICAMOS EL RESULTADO REAL
                if (respuesta.isSuccessful) {
                    esExito = true
                    mensaje = R.string.registrado_correctamente
                    // Joining keeps isLoading true until the reload ends; if the reload fails, its
                    // catch overwrites esExito and mensaje with the error.
                    cargarTodoElCurso()?.join() // Volvemos a descargar la tabla
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion // Si el servidor responde con error
                }

            } catch (e: Exception) {
                esExito = false // Error de red u otra excepción
                mensaje = R.string.error_conexion
            } finally {
                isLoading = false
            }
        }
    }

    fun limpiarMensaje() {
        mensaje = null
    }

    /**
     * Replaces the whole table with the given list, without any network call.
     */
    fun prepararDatosDePrueba(listaPrueba: List<EstudianteRiesgoTabla>) { estudiantesRiesgo = listaPrueba }
}
