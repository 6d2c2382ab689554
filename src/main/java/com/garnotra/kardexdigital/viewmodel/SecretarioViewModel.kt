/*
 * Holds the state of a screen for managing secretaries: the loaded list, one loading flag shared
 * by every operation, a one-shot message with its success flag, and separate draft fields for the
 * create, edit, password-reset and unlock dialogs. Each dialog follows the same path: a select or
 * show call fills its draft fields, the update calls change them as the user types, and the submit
 * call checks required fields and sends a request through RetrofitClient.api inside
 * viewModelScope. The submit call then sets mensaje and esExito and clears the dialog's selection
 * or visibility flag. Create and edit also reload the list and wait for it before clearing
 * isLoading.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.EstadoOpcion
import com.garnotra.kardexdigital.model.ResetearPasswordRequest
import com.garnotra.kardexdigital.model.SecretarioCrearRequest
import com.garnotra.kardexdigital.model.SecretarioModificarRequest
import com.garnotra.kardexdigital.model.SecretarioResponse
import com.garnotra.kardexdigital.network.RetrofitClient

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SecretarioViewModel(
    private val sharedViewModel: SharedViewModel
) : ViewModel() {

    var secretarios by mutableStateOf<List<SecretarioResponse>>(emptyList())
        private set

    /**
     * Shared by every request below, so whichever coroutine finishes first sets it back to false,
     * even if another is still running.
     */
    var isLoading by mutableStateOf(false)
        private set

    /**
     * Holds a string resource id from R.string, not text; null means there is nothing to show, and
     * it stays set until limpiarMensaje is called.
     */
    var mensaje by mutableStateOf<Int?>(null)
        private set

    /**
     * Set together with mensaje so the UI can tell a success message from an error; limpiarMensaje
     * leaves it at its last value.
     */
    var esExito by mutableStateOf(false)
        private set

    init {
        // Starts loading as soon as the instance is built, so secretarios stays empty until the
        // first response arrives.
        cargarSecretarios()
    }

    /**
     * Returns the Job so callers can join it and know the list has been replaced before they go
     * on.
     */
    private fun cargarSecretarios(): Job {
        return viewModelScope.launch {
            isLoading = true
            try {
                // The list is replaced only when the call succeeds. On an exception it keeps its
                // previous contents, and mensaje is set with esExito false.
                secretarios = RetrofitClient.api.obtenerSecretarios()
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
        }
    }

    // Secretario para editar datos
    var secretarioSeleccionado by mutableStateOf<SecretarioResponse?>(null)

    // Secretario para resetear contraseña
    var secretarioResetearPassword by mutableStateOf<SecretarioResponse?>(null)

    // Secretario para resetear num_intentos
    var secretarioResetearNumIntentos by mutableStateOf<SecretarioResponse?>(null)


    /**
     * Holds the estado value as a string, such as "1" or "0" from opcionesEstado;
     * modificarSecretario converts it with toIntOrNull, so "" or any non-numeric text is sent as
     * null.
     */
    var estadoSecretarioEditado by mutableStateOf("")

    /**
     * Copies the chosen row into the edit drafts; null surnames become "", and estadoSeleccionado
     * is null when no option's valor equals secretario.estado.
     */
    fun seleccionarSecretario(secretario: SecretarioResponse) {
        secretarioSeleccionado = secretario
        estadoSecretarioEditado = secretario.estado
        estadoSeleccionado = opcionesEstado.find { it.valor == secretario.estado }
        ciSecretarioEditado = secretario.usuario
        nombreSecretarioEditado = secretario.nombre_usuario
        paternoSecretarioEditado = secretario.ap_paterno_usuario ?: ""
        maternoSecretarioEditado = secretario.ap_materno_usuario ?: ""
        tipoSecretarioEditado = secretario.tipo_secretario
    }

    /**
     * Keeps the selected option and its string value in step, so the dropdown and the request
     * always agree.
     */
    fun actualizarEstadoSecretario(estado: EstadoOpcion) {
        estadoSeleccionado = estado
        estadoSecretarioEditado = estado.valor
    }

    /**
     * Does nothing when no row is selected; a blank or whitespace-only CI, name, first surname or
     * type only raises mostrarErroresEditar, while the second surname may stay empty.
     */
    fun modificarSecretario() {
        val secretario = secretarioSeleccionado ?: return
        if (ciSecretarioEditado.isBlank() || nombreSecretarioEditado.isBlank() || paternoSecretarioEditado.isBlank() || tipoSecretarioEditado.isBlank()) {
            mostrarErroresEditar = true
            return
        }

        viewModelScope.launch {
            isLoading = true
            try {
                // For example, estado "0" is sent as 0 and "" is sent as null.
                val request = SecretarioModificarRequest(
                    estado = estadoSecretarioEditado.toIntOrNull(),
                    ci_secretario = ciSecretarioEditado,
                    nombre_usuario = nombreSecretarioEditado,
                    ap_paterno_usuario = paternoSecretarioEditado,
                    ap_materno_usuario = maternoSecretarioEditado,
                    tipo_secretario = tipoSecretarioEditado
                )
                val response = RetrofitClient.api.modificarSecretario(secretario.id_usuario, request)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.datos_actualizados
                    mostrarErroresEditar = false
                    // Waits for the reload so that isLoading turns false only after the refreshed
                    // list is in place.
                    cargarSecretarios().join()
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            // Closes the edit dialog whatever the outcome; the draft fields are kept, and the next
            // seleccionarSecretario overwrites them.
            secretarioSeleccionado = null
        }
    }

    /**
     * Clears the selection and every edit draft, so the next edit starts only from
     * seleccionarSecretario.
     */
    fun cancelarEdicion() {
        secretarioSeleccionado = null
        estadoSecretarioEditado = ""
        estadoSeleccionado = null
        ciSecretarioEditado = ""
        nombreSecretarioEditado = ""
        paternoSecretarioEditado = ""
        maternoSecretarioEditado = ""
        tipoSecretarioEditado = ""
    }




    //modificar datos secretario
    var ciSecretarioEditado by mutableStateOf("")
    var nombreSecretarioEditado by mutableStateOf("")
    var paternoSecretarioEditado by mutableStateOf("")
    var maternoSecretarioEditado by mutableStateOf("")
    var tipoSecretarioEditado by mutableStateOf("")

    fun actualizarCiSecretario(ci: String) { ciSecretarioEditado = ci }
    fun actualizarNombreSecretario(nombre: String) { nombreSecretarioEditado = nombre }
    fun actualizarPaternoSecretario(paterno: String) { paternoSecretarioEditado = paterno }
    fun actualizarMaternoSecretario(materno: String) { maternoSecretarioEditado = materno }
    fun actualizarTipoSecretario(tipo: String) { tipoSecretarioEditado = tipo }

    //eliminar secretario
    var secretarioEliminar by mutableStateOf<SecretarioResponse?>(null)

    /**
     * Only stores the row the UI should ask about; cancelarEliminar clears it again.
     */
    fun confirmarEliminar(secretario: SecretarioResponse) {
        secretarioEliminar = secretario
    }

    fun cancelarEliminar() {
        secretarioEliminar = null
    }



    //crear secretario
    var mostrandoDialogoCrear by mutableStateOf(false)
    var ciSecretarioNuevo by mutableStateOf("")
    var nombreSecretarioNuevo by mutableStateOf("")
    var paternoSecretarioNuevo by mutableStateOf("")
    var maternoSecretarioNuevo by mutableStateOf("")
    var tipoSecretarioNuevo by mutableStateOf("")

    fun actualizarCiSecretarioNuevo(ci: String) { ciSecretarioNuevo = ci }
    fun actualizarNombreSecretarioNuevo(nombre: String) { nombreSecretarioNuevo = nombre }
    fun actualizarPaternoSecretarioNuevo(paterno: String) { paternoSecretarioNuevo = paterno }
    fun actualizarMaternoSecretarioNuevo(materno: String) { maternoSecretarioNuevo = materno }
    fun actualizarTipoSecretarioNuevo(tipo: String) { tipoSecretarioNuevo = tipo }

    /**
     * Empties the drafts and the error flag each time the dialog opens, so values from an earlier
     * failed attempt never show up.
     */
    fun mostrarDialogoCrear() {
        mostrarErrores = false
        mostrandoDialogoCrear = true
        ciSecretarioNuevo = ""
        nombreSecretarioNuevo = ""
        paternoSecretarioNuevo = ""
        maternoSecretarioNuevo = ""
        tipoSecretarioNuevo = ""
    }

    fun cancelarCrear() {
        mostrarErrores = false
        mostrandoDialogoCrear = false
        ciSecretarioNuevo = ""
        nombreSecretarioNuevo = ""
        paternoSecretarioNuevo = ""
        maternoSecretarioNuevo = ""
        tipoSecretarioNuevo = ""
    }

    fun crearSecretario() {
        // Verificar campos obligatorios antes de llamar a la API
        if (ciSecretarioNuevo.isBlank() || nombreSecretarioNuevo.isBlank() || paternoSecretarioNuevo.isBlank() || tipoSecretarioNuevo.isBlank()) {
            mostrarErrores = true  //se activa la vista de mensaje de error
            return
        }
        // Reached only when the CI, name, first surname and type are all non-blank.
        viewModelScope.launch {
            isLoading = true
            try {
                val request = SecretarioCrearRequest(
                    ci_secretario = ciSecretarioNuevo,
                    nombre_usuario = nombreSecretarioNuevo,
                    ap_paterno_usuario = paternoSecretarioNuevo,
                    ap_materno_usuario = maternoSecretarioNuevo,
                    tipo_secretario = tipoSecretarioNuevo
                )
                val response = RetrofitClient.api.crearSecretario(request)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.registrado_correctamente
                    mostrarErrores = false
                    // Waits for the reload so the new row is in secretarios before the dialog
                    // closes.
                    cargarSecretarios().join() // recargar la lista
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            // The dialog closes on failure too; the typed values stay in the fields until
            // mostrarDialogoCrear or cancelarCrear clears them.
            mostrandoDialogoCrear = false
        }
    }

    //resetear contraseña
    var ciUsuarioPassword by mutableStateOf("")
    var nombreUsuarioPassword by mutableStateOf("")
    var paternoUsuarioPassword by mutableStateOf("")
    var maternoUsuariorPassword by mutableStateOf("")

    var mostrarErroresResetPassword by mutableStateOf(false)

    /**
     * Prefills the reset form from the chosen row, with null surnames shown as "".
     */
    fun seleccionarSecretarioResetearPassword(secretario: SecretarioResponse) {
        secretarioResetearPassword = secretario
        ciUsuarioPassword = secretario.usuario
        nombreUsuarioPassword = secretario.nombre_usuario
        paternoUsuarioPassword = secretario.ap_paterno_usuario ?: ""
        maternoUsuariorPassword = secretario.ap_materno_usuario ?: ""
    }

    fun cancelarResetearPassword() {
        mostrarErroresResetPassword = false
        secretarioResetearPassword = null
        ciUsuarioPassword = ""
        nombreUsuarioPassword = ""
        paternoUsuarioPassword = ""
        maternoUsuariorPassword = ""
    }

    fun actualizarCiUsuario(ci: String) { ciUsuarioPassword = ci }
    fun actualizarNombreUsuario(nombre: String) { nombreUsuarioPassword = nombre }
    fun actualizarPaternoUsuario(paterno: String) { paternoUsuarioPassword = paterno }
    fun actualizarMaternoUsuario(materno: String) { maternoUsuariorPassword = materno }


    fun resetearPassword() {
        // Raised before any check, so a blank field or a missing selection leaves error hints
        // showing; it goes back to false only on success or through cancelarResetearPassword.
        mostrarErroresResetPassword = true

        // The second surname is optional here, as in the create and edit forms.
        if (ciUsuarioPassword.isBlank() || nombreUsuarioPassword.isBlank() || paternoUsuarioPassword.isBlank())  return
        val secretario = secretarioResetearPassword ?: return
        viewModelScope.launch {
            isLoading = true
            try {
                val request = ResetearPasswordRequest(
                    ci_usuario = ciUsuarioPassword,
                    nombre_usuario = nombreUsuarioPassword,
                    ap_paterno_usuario = paternoUsuarioPassword,
                    ap_materno_usuario = maternoUsuariorPassword
                )
                val response = RetrofitClient.api.resetearPassword(secretario.id_usuario, request)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.contraseña_cambiada
                    mostrarErroresResetPassword = false
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            // Clears the selection on success and on failure; the form fields keep their values
            // until the next select or cancel call.
            secretarioResetearPassword = null
        }
    }

    //Función resetear num_intentos
    fun seleccionarSecretarioResetearNumIntentos(secretario: SecretarioResponse) {
        secretarioResetearNumIntentos = secretario
    }

    fun cancelarResetearNumIntentos() {
        secretarioResetearNumIntentos = null
    }

    /**
     * Sends only the user id, and the list is not reloaded afterwards, so rows keep whatever data
     * they were loaded with.
     */
    fun resetearNumIntentos() {
        val secretario = secretarioResetearNumIntentos ?: return
        viewModelScope.launch {
            isLoading = true
            try {
                val response = RetrofitClient.api.resetearNumIntentos(secretario.id_usuario)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.usuario_desbloqueado
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            secretarioResetearNumIntentos = null
        }
    }

    /**
     * Called by the UI after showing mensaje, so the same message is not shown twice.
     */
    fun limpiarMensaje() { mensaje = null }

    //estado
    val opcionesEstado = listOf(EstadoOpcion("Habilitado", "1"), EstadoOpcion("Inhabilitado", "0"))
    var estadoSeleccionado by mutableStateOf<EstadoOpcion?>(null)

    /**
     * Error-hint flag for the create form, set by crearSecretario when a required field is blank
     * and cleared when the dialog opens, is cancelled or succeeds.
     */
    var mostrarErrores by mutableStateOf(false)

    /**
     * Error-hint flag for the edit form, set by modificarSecretario and cleared only when an edit
     * succeeds.
     */
    var mostrarErroresEditar by mutableStateOf(false)

}
