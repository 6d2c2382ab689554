/*
 * Loads the subjects at risk for the student and trimester selected in the shared view model. The
 * load runs once, when this view model is created. The list, a loading flag and an error message
 * resource are exposed as Compose state.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.MateriaRiesgoEstudianteResponse
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.launch

class MateriaRiesgoEstudianteViewModel (private val sharedViewModel: SharedViewModel): ViewModel() {
    var materiasRiesgo by mutableStateOf<List<MateriaRiesgoEstudianteResponse>>(emptyList())
        private set

    var mensaje by mutableStateOf<Int?>(null)
        private set

    var isLoading by mutableStateOf(false)
        private set

    init {
        val estudiante = sharedViewModel.estudiante
        val trimestres = sharedViewModel.trimestre
        val gestion = sharedViewModel.listaGestiones
        // Without a selected student or trimester, no request is made and the connection error
        // message is shown at once.
        if (estudiante != null && trimestres != null) {
            viewModelScope.launch {
                isLoading = true
                mensaje = null
                try {
                    // Only the first gestion is used; an empty list sends 3, as the saves do.
                    materiasRiesgo = RetrofitClient.api.materiaRiesgoEstudiante(estudiante.id_estudiante,trimestres.id_trimestre, gestion.firstOrNull()?.id_gestion ?: 3)
                } catch (e: Exception) {
                    mensaje = R.string.error_conexion
                }
                // The flag is reset after both success and failure, because the catch does not
                // rethrow.
                isLoading = false
            }
        } else {
            mensaje = R.string.error_conexion
        }
    }
}
