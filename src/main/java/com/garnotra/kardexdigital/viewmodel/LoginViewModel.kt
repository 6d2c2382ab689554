/*
 * Holds the Compose state for a login screen and runs the login request against the backend. The
 * screen passes trimmed input through onUsuarioChange and onPasswordChange, then calls login.
 * login rejects blank fields, posts the credentials, and ends in one of three outcomes: a lockout
 * dialog when the attempt count is over the limit, an error message for a rejected or failed
 * request, or success. On success it stores the user in the shared view model and the session
 * token in SessionManager, then syncs the device's Firebase messaging token. The screen clears the
 * message with limpiarMensaje and the success state with resetEstatusLogin.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.LoginRequest
import com.garnotra.kardexdigital.model.LoginResponse
import com.garnotra.kardexdigital.model.TokenRequest
import com.garnotra.kardexdigital.network.RetrofitClient
import com.garnotra.kardexdigital.network.SessionManager
import kotlinx.coroutines.launch

class LoginViewModel (private val sharedViewModel: SharedViewModel): ViewModel() {
    /**
     * Only counts above this limit lock the user out: a reply with 4 attempts shows the dialog,
     * but 3 does not.
     */
    private val LIMITE_INTENTOS = 3
    var usuario by mutableStateOf("")
        private set

    var password by mutableStateOf("")
        private set

    // Respuesta del backend, tanto de éxito como de error
    var loginResponse by mutableStateOf<LoginResponse?>(null)
        private set
    /**
     * String resource id of the message to show, or null when none is pending.
     */
    var mensaje by mutableStateOf<Int?>(null)
        internal set

    // Estado para el loading
    var isLoading by mutableStateOf(false)
        private set
    var showDialog by mutableStateOf(false)
        private set
    var showAyudaDialog by mutableStateOf(false)
        private set

    var esExito by mutableStateOf(false)
        private set
    fun onUsuarioChange(newUsuario: String) {
        usuario = newUsuario.trim() }
    fun onPasswordChange(newPassword: String) {
        password = newPassword.trim() }
    fun actualizarDialog(show: Boolean) { showDialog = show }
    fun actualizarAyudaDialog(show: Boolean) { showAyudaDialog = show }
    fun camposNoEstanVacios(usuario: String,password: String): Boolean = usuario.isNotBlank() && password.isNotBlank()
    fun login() {
        if (!camposNoEstanVacios(usuario, password)) {
            mensaje = R.string.loginv_usuario_password_incorrecto
            return
        }
        this.viewModelScope.launch {
            isLoading = true

            try {
                val request = LoginRequest(usuario = usuario, password = password)
                val response = RetrofitClient.api.login(request)
                // The lockout is checked before the role, so a locked account never logs in even
                // if the reply carries a valid role. Only the dialog is shown and the fields are
                // cleared.
                if (verificarBloqueoMatematico(response.num_intentos, LIMITE_INTENTOS)) {
                    loginResponse = null
                    esExito = false
                    isLoading = false
                    showDialog = true
                    limpiarCampos()
                    return@launch
                }
                // The backend reports bad credentials through a role of ERROR rather than through
                // a failed request.
                if(response.rol == "ERROR"){
                    mensaje = R.string.loginv_usuario_password_incorrecto
                    limpiarCampos()
                }else{
                    // The token check finishes later through a Firebase listener, so login success
                    // does not wait for it.
                    verificarToken(response.id, response.token_usuario)
                    esExito = true
                    loginResponse = response
                    sharedViewModel.setUserData(id = response.id, name = response.nombre, role = response.rol, num_intentos = response.num_intentos, token = response.token, token_usuario = response.token_usuario)
                    SessionManager.setToken(response.token)
                    limpiarCampos()
                }
            } catch (e: Exception) {
                // Any exception, including a network failure, is shown as the incorrect-user
                // message.
                mensaje = R.string.loginv_usuario_incorrecto
            } finally {
                isLoading = false
            }
        }
    }
    private fun verificarToken(userId: Int, tokenEnBaseDatos: String?) {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val tokenLocal = task.result
                // A null stored token also differs from the local one, so it triggers an update.
                if (tokenLocal != tokenEnBaseDatos) {
                    actualizarToken(userId, tokenLocal)
                }
            }
        }
    }
    private fun actualizarToken(userId: Int, nuevoToken: String) {
        this.viewModelScope.launch{
            try {
                RetrofitClient.api.actualizarToken(userId, TokenRequest(nuevoToken))
            } catch (e: Exception) {
                // This sets a connection error message even though the login itself has already
                // succeeded.
                mensaje = R.string.error_conexion
            }
        }
    }
    fun limpiarCampos() {
        usuario = ""
        password = ""
    }
    fun limpiarMensaje(){
        mensaje = null
    }

    fun resetEstatusLogin() {
        esExito = false
        loginResponse = null
    }

    fun verificarBloqueoMatematico(intentosActuales: Int, limiteMaximo: Int): Boolean {
        return intentosActuales > limiteMaximo
    }
}
