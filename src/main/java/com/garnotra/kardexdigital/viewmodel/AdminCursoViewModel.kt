/*
 * Loads the administrator's course list once, when the view model is built, and exposes it as
 * Compose state with a loading flag and an error resource id that only this class writes. The user
 * and the gestión list are read from the SharedViewModel in init, so they must be set before the
 * factory creates this instance; later changes there trigger no reload. guardarCurso writes the
 * chosen course back into that same SharedViewModel and only then runs the caller's navigation
 * callback.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.HomeRequest
import com.garnotra.kardexdigital.model.HomeResponse
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.launch

class AdminCursoViewModel(private val sharedViewModel: SharedViewModel) : ViewModel() {
    var cursos by mutableStateOf<List<HomeResponse>>(emptyList())
        private set
    var isLoading by mutableStateOf(false)
        private set
    /**
     * Holds a string resource id; null means there is no error to show.
     */
    var errorMensaje by mutableStateOf<Int?>(null)
        private set

    init {
        val usuario = sharedViewModel.usuario
        val listaGestiones = sharedViewModel.listaGestiones

        // Without a user no request is sent and the error is set at once, so isLoading never turns
        // true and cursos stays empty.
        if (usuario != null) {
            viewModelScope.launch {
                isLoading = true
                try {
                    // Los cursos del administrador en la gestión actual, como en HomeViewModel.
                    val request = HomeRequest(
                        id_usuario = usuario.id,
                        rol_usuario = usuario.rol,
                        id_gestion = listaGestiones.firstOrNull()?.id_gestion ?: 3
                    )
                    // If the call throws, cursos keeps its empty list and only errorMensaje tells
                    // a failure apart from an empty result.
                    cursos = RetrofitClient.api.cursos(request)
                } catch (e: Exception) {
                    errorMensaje = R.string.error_conexion
                } finally {
                    // Runs after both success and failure, so the loading flag cannot stay on.
                    isLoading = false
                }
            }
        } else {
            errorMensaje = R.string.error_conexion
        }
    }

    /**
     * Guarda el curso elegido en el SharedViewModel y después navega con onNavegar.
     */
    fun guardarCurso(
        id_curso: Int,
        nombre_curso: String,
        id_materia: Int,
        descripcion: String,
        estado: String,
        onNavegar: () -> Unit
    ) {
        sharedViewModel.setCursoData(
            id_curso,
            nombre_curso,
            id_materia,
            descripcion,
            estado
        )
        // Called after setCursoData so the next screen already finds the new course in the
        // SharedViewModel.
        onNavegar()
    }
}
