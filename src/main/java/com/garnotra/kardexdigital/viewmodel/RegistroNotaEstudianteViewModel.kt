/*
 * Builds and edits a grade table for the course, trimester and user held by the shared view model,
 * and sends the edited grades back to the API. On creation it fetches the course's students,
 * merges in any grades already saved, and exposes the result as Compose state. The screen edits
 * rows through actualizarAlumno and submits them with registrarNota. After a successful submit the
 * table is reloaded from the server. isLoading, mensaje and esExito report progress and outcome,
 * and mensaje holds a string resource id until limpiarMensaje clears it.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.EstudianteNotaRequest
import com.garnotra.kardexdigital.model.EstudianteNotaResponse
import com.garnotra.kardexdigital.model.EstudianteNotaTabla
import com.garnotra.kardexdigital.model.RegistroEstudianteNotaRequest
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RegistroNotaEstudianteViewModel(
    private val sharedViewModel: SharedViewModel
) : ViewModel() {

    /**
     * One row per student returned by the API; notaFinal is kept as text so the field can be empty
     * or hold partial input while editing.
     */
    var estudiantesNota by mutableStateOf<List<EstudianteNotaTabla>>(emptyList())
        private set

    var estudiantesNotaExistentes by mutableStateOf<List<EstudianteNotaResponse>>(emptyList())
        private set

    var isLoading by mutableStateOf(false)
        private set

    var mensaje by mutableStateOf<Int?>(null)
        private set

    var esExito by mutableStateOf(false)
        private set

    init {
        cargarTodoElCurso()
    }

    /**
     * Returns the launched job so registrarNota can wait for the reload. Returns null when course,
     * user or trimester is missing, in which case nothing is loaded and no message is set.
     */
    private fun cargarTodoElCurso(): Job? {
        val curso = sharedViewModel.curso
        val usuario = sharedViewModel.usuario
        val trimestre = sharedViewModel.trimestre
        val listaGestiones = sharedViewModel.listaGestiones
        if (curso != null && usuario != null && trimestre != null) {
            return viewModelScope.launch {
                isLoading = true
                try {
                    val todosEstudiantes = RetrofitClient.api.estudiantes(curso.id_curso)

                    // Without saved grades the table still lists every student
                    val notasGuardadas = try {
                        // Only the first entry of listaGestiones is used; with an empty list the
                        // id falls back to 3.
                        RetrofitClient.api.notaEstudianteExistentes(
                            tri = trimestre.id_trimestre,
                            us = usuario.id,
                            curso = curso.id_curso,
                            materia = curso.id_materia,
                            id_gestion = listaGestiones.firstOrNull()?.id_gestion ?: 3
                        )
                    } catch (e: Exception) {
                        emptyList()
                    }

                    // Each student is matched to a saved grade by id_estudiante. For example, a
                    // student with no saved row gets notaFinal "" and one with nota_final 85 gets
                    // "85".
                    estudiantesNota = todosEstudiantes.map { est ->
                        val notaGuardada = notasGuardadas.find { it.id_estudiante == est.id_estudiante }
                        EstudianteNotaTabla(
                            id = est.id_estudiante,
                            nombre = est.nombre_estudiante,
                            notaFinal = notaGuardada?.nota_final?.toString() ?: ""
                        )
                    }
                } catch (e:Exception) {
                    esExito = false
                    mensaje = R.string.error_conexion
                } finally {
                    isLoading = false
                }
            }
        }
        return null
    }

    /**
     * Replaces the row with the same id and keeps the row order; an id not in the table changes
     * nothing.
     */
    fun actualizarAlumno(alumnoActualizado: EstudianteNotaTabla) {
        estudiantesNota = estudiantesNota.map {
            if (it.id == alumnoActualizado.id) alumnoActualizado else it
        }
    }

    fun registrarNota() {
        val docente = sharedViewModel.usuario
        val curso = sharedViewModel.curso
        val trimestre = sharedViewModel.trimestre
        val listaGestiones = sharedViewModel.listaGestiones
        if(listaGestiones == null) {
            return
        }

        if (docente != null && curso != null && trimestre != null) {
            viewModelScope.launch {
                isLoading = true
                try {
                    // Blank or non-integer text, such as "" or "8.5", becomes a null nota_final
                    // instead of failing the request.
                    val notasLimpias = estudiantesNota.map {
                        EstudianteNotaRequest(
                            id_estudiante = it.id,
                            nota_final = it.notaFinal.toIntOrNull()
                        )
                    }
                    val request = RegistroEstudianteNotaRequest(
                        id_profesor = docente.id,
                        id_trimestre = trimestre.id_trimestre,
                        id_materia = curso.id_materia,
                        estudiantes = notasLimpias,
                        id_gestion = listaGestiones.firstOrNull()?.id_gestion ?: 3
                    )

                    val response = RetrofitClient.api.registrarNota(request)
                    if (response.isSuccessful) {
                        esExito = true
                        mensaje = R.string.registrado_correctamente
                        // Joining waits for the reloaded table before the outer finally clears
                        // isLoading.
                        cargarTodoElCurso()?.join()
                    } else {
                        esExito = false
                        mensaje = R.string.error_conexion
                    }
                } catch (e: Exception){
                    esExito = false
                    mensaje =  R.string.error_conexion
                } finally {
                    isLoading = false
                }
            }
        } else {
            // Missing selection data reports a connection error without calling the API.
            mensaje = R.string.error_conexion
        }
    }

    fun limpiarMensaje() {
        mensaje = null
    }

    fun prepararDatosDePrueba(listaPrueba: List<EstudianteNotaTabla>) {
        estudiantesNota = listaPrueba
    }
}
