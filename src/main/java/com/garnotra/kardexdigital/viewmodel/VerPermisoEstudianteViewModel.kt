/*
 * Fetches one student's permission records once, when this ViewModel is created. It exposes them
 * with a loading flag and an error message as Compose state. The student and gestion list are read
 * from SharedViewModel only at that moment, so later changes there are not picked up.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.PermisoEstudianteResponse
import com.garnotra.kardexdigital.network.RetrofitClient

import kotlinx.coroutines.launch

class VerPermisoEstudianteViewModel(private val sharedViewModel: SharedViewModel) : ViewModel() {
    var permisos by mutableStateOf<List<PermisoEstudianteResponse>>(emptyList())
        private set

    /**
     * Holds a string resource id for the screen to show; null means no error.
     */
    var mensaje by mutableStateOf<Int?> (null)
        private set

    var isLoading by mutableStateOf(false)
        private set

    init {
        val estudiante=sharedViewModel.estudiante
        val listaGestiones=sharedViewModel.listaGestiones

        // Without a selected student no request is sent, and only the error message is set.
        if (estudiante!=null){
            viewModelScope.launch {
                isLoading=true
                mensaje=null

                try {
                    // Sends 3 as the gestion id when listaGestiones is empty, as the save does.
                    permisos=RetrofitClient.api.permisoEstudiante(estudiante.id_estudiante, listaGestiones.firstOrNull()?.id_gestion ?:3)
                }
                catch (e: Exception){
                    // Any failure leaves permisos as it was, empty on first load.
                    mensaje=R.string.error_conexion
                }
                // Runs after both success and failure, so the loading flag always clears.
                isLoading=false
            }

        } else{
            mensaje=R.string.error_conexion
        }
    }
}
