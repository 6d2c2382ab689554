package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.CambiarPasswordRequest
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.launch

class CambiarPasswordViewModel(
    private val sharedViewModel: SharedViewModel
) : ViewModel() {

    //observar los cambios en el campo de password
    var password by mutableStateOf("")
        private set

    //observar los cambios en el campo de repetir password
    var password2 by mutableStateOf("")
        private set

    //observar los cambios en el campo de mensaje
    var mensaje by mutableStateOf<Int?>(null)
        private set

    //observar los cambios en el campo de cargando, usado para mostrar la animación de carga
    var isLoading by mutableStateOf(false)
        private set

    //observar los cambios en el campo de exito, usado para saber si se actualizo el password
    var esExito by mutableStateOf(false)
        private set

    //observar los cambios en el campo de hasMinLength, usado para saber si tiene al menos 8 caracteres
    var hasMinLength by mutableStateOf(false)
        private set

    //observar los cambios en el campo de hasNumber, usado para saber si tiene numeros
    var hasNumber by mutableStateOf(false)
        private set

    //observar los cambios en el campo de hasLowercase, usado para saber si tiene minusculas
    var hasLowercase by mutableStateOf(false)
        private set

    //observar los cambios en el campo de passwordsMatch, usado para saber si coinciden
    val passwordsMatch by derivedStateOf {
        // Both fields must be non-blank, so two empty fields never count as matching.
        password.isNotBlank() && password2.isNotBlank() && password == password2
    }

    fun onPasswordChange(newPassword: String) {
        // Trimming happens before the checks, so edge spaces never count toward the minimum; "
        // abc12345 " becomes "abc12345", length 8.
        password = newPassword.trim()
        hasMinLength = password.length >= 8
        hasNumber = password.any { it.isDigit() }
        hasLowercase = password.any { it.isLowerCase() }
    }

    fun onPassword2Change(newPassword2: String){
        password2 = newPassword2.trim()
    }

    //metodo para cambiar el password
    fun cambiarPassword(){
        if (password.isBlank() && password2.isBlank()) return
        // Without a user in the shared state the call ends silently, with no message.
        val usuario = sharedViewModel.usuario ?: return
        // On a mismatch both fields are emptied, so the user must retype both.
        if (password != password2) {
            mensaje = R.string.cpasswordv_incorrecto
            password = ""
            password2 = ""
            return
        }

        //iniciar corrutina para la actualización
        viewModelScope.launch {
            isLoading = true
            try {
                val request = CambiarPasswordRequest(password)
                // Sends the trimmed password for the id read before the coroutine started.
                val response = RetrofitClient.api.cambiarPassword(usuario.id, request)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.cpasswordv_actualizado
                } else {
                    // A non-successful HTTP response gets the same message as a thrown exception.
                    esExito = false
                    mensaje = R.string.error_password
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_password
            }
            // Reached after both success and failure, because every Exception is caught above.
            isLoading = false
        }
    }

    //metodo para limpiar el mensaje
    fun limpiarMensaje() {
        mensaje = null
    }
}
