/*
 * Fetches the student's form sections once, at construction, and exposes them with loading and
 * message flags as Compose state. The student is read from SharedViewModel at that moment and must
 * already be set, since nothing reloads it later.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.SeccionFicha
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.launch

class FichaEstudianteViewModel(private val sharedViewModel: SharedViewModel) : ViewModel() {

    var preguntas by mutableStateOf<List<SeccionFicha>>(emptyList())

    var mensaje by mutableStateOf<Int?>(null)
        private set

    var isLoading by mutableStateOf(false)
        private set

    init {
        val estudiante = sharedViewModel.estudiante
        if (estudiante != null) {
            viewModelScope.launch {
                isLoading = true
                mensaje = null
                try {
                    preguntas = RetrofitClient.api.obtenerFichaEstudiante(
                        estudiante.id_estudiante
                    )
                } catch (e: Exception) {
                    mensaje = R.string.error_conexion
                }
                // This line runs after both success and a caught exception, so the loading flag is
                // always cleared.
                isLoading = false
            }
        } else {
            // With no student, the same message is shown and no request is made.
            mensaje = R.string.error_conexion
        }
    }
}
