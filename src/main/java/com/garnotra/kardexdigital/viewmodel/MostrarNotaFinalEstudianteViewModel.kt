package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.NotaFinalEstudianteResponse
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.launch

class MostrarNotaFinalEstudianteViewModel (private val sharedViewModel: SharedViewModel): ViewModel() {
    var notasFinales by mutableStateOf<List<NotaFinalEstudianteResponse>>(emptyList())
        private set

    var mensaje by mutableStateOf<Int?>(null)
        private set

    var isLoading by mutableStateOf(false)
        private set

    /**
     * Las notas se leen una vez, al crear el ViewModel, para el estudiante y trimestre elegidos.
     */
    init {
        val estudiante = sharedViewModel.estudiante
        val trimestres = sharedViewModel.trimestre
        val gestion = sharedViewModel.listaGestiones
        if (estudiante != null && trimestres != null) {
            viewModelScope.launch {
                isLoading = true
                mensaje = null
                try {
                    // Se usa la primera gestión; con la lista vacía se envía 3, como al guardar.
                    notasFinales = RetrofitClient.api.notaFinalEstudiante(estudiante.id_estudiante, trimestres.id_trimestre, gestion.firstOrNull()?.id_gestion ?: 3)
                } catch (e: Exception) {
                    mensaje = R.string.error_conexion
                }
                isLoading = false
            }
        } else {
            // Sin estudiante o trimestre no se hace la consulta.
            mensaje = R.string.error_conexion
        }
    }
}
