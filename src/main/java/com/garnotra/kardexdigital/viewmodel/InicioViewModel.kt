/*
 * Loads the list of gestiones once, when the view model is created, passes it to the shared view
 * model and exposes the name of the first entry. On demand, it asks the server whether the app is
 * enabled before navigating. The UI reads Compose state for the loading flag, the message, the
 * dialog flag and the current gestión, and only this class writes to it. Messages are Android
 * string resource ids rather than text.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.launch

class InicioViewModel(private val sharedViewModel: SharedViewModel) : ViewModel() {

    /**
     * Holds a string resource id, or null when there is nothing to show.
     */
    var mensaje by mutableStateOf<Int?>(null)
        private set

    var isLoading by mutableStateOf(false)
        private set

    var showDialog by mutableStateOf(false)
        private set

    var gestionActual by mutableStateOf("")
        private set



    init {
        viewModelScope.launch {
            isLoading = true
            mensaje = null
            try {
                val response = RetrofitClient.api.obtenerGestiones2()

                // Verifica si hay datos
                if (response.isNotEmpty()) {
                    sharedViewModel.setGestiones(response)
                    // The list is non-empty here, so "NINGUNO" appears only when the first entry's
                    // nombre_gestion is null.
                    gestionActual = response.firstOrNull()?.nombre_gestion?.toString() ?: "NINGUNO"
                } else {
                    // An empty list is handled like a failed request, but showDialog is not raised
                    // here, unlike in habilitacion.
                    mensaje = R.string.error_conexion
                }

            } catch (e: Exception) {
                mensaje = R.string.error_conexion
            }

            isLoading = false
        }
    }

    fun actualizarDialog(show: Boolean) {
        showDialog = show
    }

    /**
     * onNavegar runs only when estado_aplicacion is exactly 1. Any other value, or a failed
     * request, puts a message in the dialog instead.
     */
    fun habilitacion(onNavegar: () -> Unit) {
        viewModelScope.launch {
            isLoading = true // Activamos el círculo de carga al iniciar
            try {
                val response = RetrofitClient.api.obtenerHabilitacion()
                if (response.estado_aplicacion == 1) {
                    onNavegar()
                } else {
                    // Mensaje si el servidor no habilita la aplicación
                    mensaje = R.string.habilitacion_app
                    showDialog = true
                }
            } catch (e: Exception) {
                // Mensaje si no hay internet o el servidor no responde
                mensaje = R.string.error_conexion
                showDialog = true
            } finally {
                // Se asegura de apagar el círculo de carga pase lo que pase
                isLoading = false
            }
        }
    }


}
