/*
 * Holds the state of a director-management screen as Compose state and sends list, create, edit,
 * password-reset and attempt-reset calls through RetrofitClient.api. Each action follows the same
 * order: a select or open method fills the dialog state, update methods change single fields, and
 * a submit method checks the required fields and runs the request in viewModelScope. Every request
 * shares isLoading, mensaje and esExito, so the screen shows one result at a time. A successful
 * create or edit reloads the list and waits for it before isLoading is cleared. A nullable
 * selected director or a boolean flag decides whether each dialog is open.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.DirectorCrearRequest
import com.garnotra.kardexdigital.model.DirectorModificarRequest
import com.garnotra.kardexdigital.model.DirectorResponse
import com.garnotra.kardexdigital.model.EstadoOpcion
import com.garnotra.kardexdigital.model.ResetearPasswordRequest
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Every public var is backed by mutableStateOf, so a write from a coroutine or an update method
 * recomposes any composable that reads it.
 */
class DirectorViewModel(private val sharedViewModel: SharedViewModel) : ViewModel() {

    /**
     * cargarDirectores replaces the whole list, and only on success, so a failed load leaves the
     * last list on screen.
     */
    var directores by mutableStateOf<List<DirectorResponse>>(emptyList())
        private set

    /**
     * Each launched request sets this to true at its start and to false after its try/catch,
     * whatever the outcome.
     */
    var isLoading by mutableStateOf(false)
        private set

    /**
     * Holds a string resource id rather than text, and null means there is nothing to show.
     * limpiarMensaje resets it after the screen has shown it.
     */
    var mensaje by mutableStateOf<Int?>(null)
        private set

    /**
     * Read together with mensaje. cargarDirectores sets mensaje on failure and this flag to
     * false.
     */
    var esExito by mutableStateOf(false)
        private set

    /**
     * A non-null value means the edit dialog is open. modificarDirector clears it after any
     * outcome, and cancelarEdicion clears it as well.
     */
    var directorSeleccionado by mutableStateOf<DirectorResponse?>(null)

    // ── Dialog confirmación reset password ────────────────────────────────────────────
    var directorResetearPassword by mutableStateOf<DirectorResponse?>(null)

    // ── Dialog confirmación resetear número de intentos ───────────────────────────────
    var directorResetearNumIntentos by mutableStateOf<DirectorResponse?>(null)

    // ── Campos editables ───────────────────────────────────────────────────────
    var estadoDirectorEditado by mutableStateOf("")

    /**
     * Edit fields are copied from the selected director by seleccionarDirector and changed only
     * through the actualizar methods.
     */
    var ciDirectorEditado by mutableStateOf("")
    var nombreDirectorEditado by mutableStateOf("")
    var paternoDirectorEditado by mutableStateOf("")
    var maternoDirectorEditado by mutableStateOf("")
    var tipoDirectorEditado by mutableStateOf("")

    // ── Dialog confirmación eliminar ───────────────────────────────────────────
    var directorEliminar by mutableStateOf<DirectorResponse?>(null)

    // ── Dialog registro ───────────────────────────────────────────────────────────────────
    var mostrandoDialogoCrear by mutableStateOf(false)
    /**
     * Create fields are emptied both when the dialog opens and when it is cancelled.
     */
    var ciDirectorNuevo by mutableStateOf("")
    var nombreDirectorNuevo by mutableStateOf("")
    var paternoDirectorNuevo by mutableStateOf("")
    var maternoDirectorNuevo by mutableStateOf("")
    var tipoDirectorNuevo by mutableStateOf("")

    // ── Dialog reset password ─────────────────────────────────────────────────────────────
    var ciUsuarioPassword by mutableStateOf("")
    /**
     * Reset-password fields are prefilled from the chosen director and sent as the request body.
     */
    var nombreUsuarioPassword by mutableStateOf("")
    var paternoUsuarioPassword by mutableStateOf("")
    var maternoUsuariorPassword by mutableStateOf("")

    /**
     * Each option carries a raw string value. estadoDirectorEditado stores that value, and
     * modificarDirector turns it into an Int, so "1" becomes 1 while "" or any non-number becomes
     * null.
     */
    val opcionesEstado = listOf(
        EstadoOpcion("Habilitado", "1"),
        EstadoOpcion("Inhabilitado", "0")
    )
    /**
     * Stays null when the director's estado matches neither option.
     */
    var estadoSeleccionado by mutableStateOf<EstadoOpcion?>(null)

    /**
     * The three error flags are set to true when a submit finds a blank required field. They go
     * back to false on success or when their dialog is reset.
     */
    var mostrarErrores by mutableStateOf(false)
    var mostrarErroresEditar by mutableStateOf(false)
    var mostrarErroresResetPassword by mutableStateOf(false)

    /**
     * Runs the list load once, when the ViewModel is created.
     */
    init { cargarDirectores() }

    /**
     * The Job is returned so that create and edit can join it and keep isLoading true until the
     * new list has arrived.
     */
    private fun cargarDirectores(): Job {
        return viewModelScope.launch {
            isLoading = true
            try { directores = RetrofitClient.api.obtenerDirectores() }
            catch (_: Exception) { esExito = false; mensaje = R.string.error_conexion }
            isLoading = false
        }
    }

    // ── Seleccionar para editar ────────────────────────────────────────────────
    fun seleccionarDirector(director: DirectorResponse) {
        directorSeleccionado    = director
        estadoDirectorEditado = director.estado
        // find returns null when no option's value equals director.estado, for example "2".
        estadoSeleccionado      = opcionesEstado.find { it.valor == director.estado }
        ciDirectorEditado       = director.usuario
        nombreDirectorEditado   = director.nombre_usuario
        // Null surnames become empty strings so the text fields always hold a String.
        paternoDirectorEditado  = director.ap_paterno_usuario ?: ""
        maternoDirectorEditado  = director.ap_materno_usuario ?: ""
        tipoDirectorEditado     = director.tipo_director
    }

    /**
     * Updates the option and its raw value together so the dropdown and the request stay in step.
     */
    fun actualizarEstadoDirector(estado: EstadoOpcion) { estadoSeleccionado = estado; estadoDirectorEditado = estado.valor }
    fun actualizarCiDirector(ci: String) { ciDirectorEditado = ci }
    fun actualizarNombreDirector(nombre: String) { nombreDirectorEditado = nombre }
    fun actualizarPaternoDirector(paterno: String) { paternoDirectorEditado = paterno }
    fun actualizarMaternoDirector(materno: String) { maternoDirectorEditado = materno }

    fun actualizarTipoDirector(tipo: String) {
        tipoDirectorEditado = tipo
    }

    fun modificarDirector() {
        // Returns without any effect when no director is selected.
        val director = directorSeleccionado ?: return
        // The maternal surname and estado are optional here, and whitespace-only input counts as
        // blank.
        if (ciDirectorEditado.isBlank() || nombreDirectorEditado.isBlank() || paternoDirectorEditado.isBlank() || tipoDirectorEditado.isBlank()) {
            mostrarErroresEditar = true
            return
        }
        viewModelScope.launch {
            isLoading = true
            try {
                val request = DirectorModificarRequest(
                    estado                = estadoDirectorEditado.toIntOrNull(),
                    ci_director                 = ciDirectorEditado,
                    nombre_usuario              = nombreDirectorEditado,
                    ap_paterno_usuario          = paternoDirectorEditado,
                    ap_materno_usuario          = maternoDirectorEditado,
                    tipo_director               = tipoDirectorEditado
                )
                // The target is the selected director's id_usuario, so editing the CI field does
                // not change which record is updated.
                val response = RetrofitClient.api.modificarDirector(director.id_usuario, request)
                if (response.isSuccessful) {
                    esExito = true; mensaje = R.string.datos_actualizados
                    mostrarErroresEditar = false
                    // The reload runs in its own coroutine, and this one waits for the new list
                    // before it clears isLoading.
                    cargarDirectores().join()
                } else { esExito = false; mensaje = R.string.error_conexion }
            } catch (_: Exception) { esExito = false; mensaje = R.string.error_conexion }
            // Clearing the selection closes the edit dialog on any outcome, but the edit fields
            // keep their values until the next selection or cancelarEdicion.
            isLoading = false; directorSeleccionado = null
        }
    }

    /**
     * Resets every edit field so the next selection starts from empty.
     */
    fun cancelarEdicion() {
        directorSeleccionado  = null
        estadoDirectorEditado = ""; estadoSeleccionado  = null; ciDirectorEditado     = ""; nombreDirectorEditado = ""
        paternoDirectorEditado = ""; maternoDirectorEditado = ""; tipoDirectorEditado = ""
    }

    /**
     * A non-null directorEliminar opens the delete confirmation, and cancelarEliminar closes it.
     */
    fun confirmarEliminar(director: DirectorResponse) { directorEliminar = director }
    fun cancelarEliminar() { directorEliminar = null }

    fun actualizarCiDirectorNuevo(ci: String) {
        ciDirectorNuevo = ci
    }

    fun actualizarNombreDirectorNuevo(nombre: String) {
        nombreDirectorNuevo = nombre
    }

    fun actualizarPaternoDirectorNuevo(paterno: String) {
        paternoDirectorNuevo = paterno
    }

    fun actualizarMaternoDirectorNuevo(materno: String) {
        maternoDirectorNuevo = materno
    }

    fun actualizarTipoDirectorNuevo(tipo: String) {
        tipoDirectorNuevo = tipo
    }

    /**
     * Clears any earlier entries and error flags before the create dialog is shown.
     */
    fun mostrarDialogoCrear() {
        mostrandoDialogoCrear = true
        ciDirectorNuevo       = ""
        nombreDirectorNuevo            = ""
        paternoDirectorNuevo            = ""
        maternoDirectorNuevo            = ""
        tipoDirectorNuevo = ""
        mostrarErrores           = false
    }

    /**
     * Performs the same reset as mostrarDialogoCrear but closes the dialog instead of opening it.
     */
    fun cancelarCrear() {
        mostrandoDialogoCrear = false
        ciDirectorNuevo       = ""
        nombreDirectorNuevo            = ""
        paternoDirectorNuevo            = ""
        maternoDirectorNuevo            = ""
        tipoDirectorNuevo = ""
        mostrarErrores           = false
    }

    /**
     * Closes the reset dialog and empties its fields and error flag.
     */
    fun cancelarResetearPassword() {
        mostrarErroresResetPassword = false
        directorResetearPassword    = null
        ciUsuarioPassword           = ""
        nombreUsuarioPassword       = ""
        paternoUsuarioPassword      = ""
        maternoUsuariorPassword     = ""
    }

    /**
     * Uses the same required fields as editing: CI, name, paternal surname and type.
     */
    fun crearDirector() {
        if (ciDirectorNuevo.isBlank() || nombreDirectorNuevo.isBlank() || paternoDirectorNuevo.isBlank() || tipoDirectorNuevo.isBlank()) {
            mostrarErrores = true
            return
        }
        viewModelScope.launch {
            isLoading = true
            try {
                // The arguments are passed by position in the order CI, name, paternal surname,
                // maternal surname, type.
                val request = DirectorCrearRequest(
                    ciDirectorNuevo,
                    nombreDirectorNuevo,
                    paternoDirectorNuevo,
                    maternoDirectorNuevo,
                    tipoDirectorNuevo
                )
                val response = RetrofitClient.api.crearDirector(request)
                if (response.isSuccessful) {
                    esExito = true; mensaje = R.string.registrado_correctamente
                    mostrarErrores = false
                    cargarDirectores().join()
                } else { esExito = false; mensaje = R.string.error_conexion }
            } catch (_: Exception) { esExito = false; mensaje = R.string.error_conexion }
            isLoading = false
            // The create dialog closes on any outcome, but the entered values remain until
            // mostrarDialogoCrear or cancelarCrear runs.
            mostrandoDialogoCrear = false
        }
    }


    /**
     * Prefills the form from the chosen director, and a non-null directorResetearPassword opens
     * the dialog.
     */
    fun seleccionarDirectorResetearPassword(director: DirectorResponse) {
        directorResetearPassword = director
        ciUsuarioPassword     = director.usuario
        nombreUsuarioPassword = director.nombre_usuario
        paternoUsuarioPassword   = director.ap_paterno_usuario ?: ""
        maternoUsuariorPassword      = director.ap_materno_usuario ?: ""
    }

    fun actualizarCiUsuario(ci: String) { ciUsuarioPassword = ci }
    fun actualizarNombreUsuario(nombre: String) { nombreUsuarioPassword = nombre }
    fun actualizarPaternoUsuario(paterno: String) { paternoUsuarioPassword = paterno }
    fun actualizarMaternoUsuario(materno: String) { maternoUsuariorPassword = materno }

    fun resetearPassword() {
        // Validation runs before the selection check, so blank fields show errors even when no
        // director is chosen.
        if (ciUsuarioPassword.isBlank() || nombreUsuarioPassword.isBlank() || paternoUsuarioPassword.isBlank()) {
            mostrarErroresResetPassword = true
            return
        }
        val director = directorResetearPassword ?: return
        viewModelScope.launch {
            isLoading = true
            try {
                val request = ResetearPasswordRequest(
                    ci_usuario = ciUsuarioPassword,
                    nombre_usuario = nombreUsuarioPassword,
                    ap_paterno_usuario = paternoUsuarioPassword,
                    ap_materno_usuario = maternoUsuariorPassword
                )
                // The request targets id_usuario, which the edited identity fields cannot change.
                val response = RetrofitClient.api.resetearPassword(director.id_usuario, request)
                if (response.isSuccessful) {
                    // The list is not reloaded after a password reset.
                    esExito = true; mensaje = R.string.contraseña_cambiada
                    mostrarErroresResetPassword = false
                }
                else { esExito = false; mensaje = R.string.error_conexion }
            } catch (_: Exception) { esExito = false; mensaje = R.string.error_conexion }
            // Clearing the selection closes the reset dialog on any outcome. The entered values
            // stay until cancelarResetearPassword or the next seleccionarDirectorResetearPassword.
            isLoading = false; directorResetearPassword = null
        }
    }

    /**
     * Opening the attempt-reset confirmation needs only the director, because no fields are
     * edited.
     */
    fun seleccionarDirectorResetearNumIntentos(director: DirectorResponse) {
        directorResetearNumIntentos = director
    }

    fun cancelarResetearNumIntentos() { directorResetearNumIntentos = null }

    fun resetearNumIntentos() {
        val director = directorResetearNumIntentos ?: return
        viewModelScope.launch {
            isLoading = true
            try {
                // The call sends only id_usuario and no request body.
                val response = RetrofitClient.api.resetearNumIntentos(director.id_usuario)
                if (response.isSuccessful) { esExito = true; mensaje = R.string.usuario_desbloqueado }
                else { esExito = false; mensaje = R.string.error_conexion }
            } catch (_: Exception) { esExito = false; mensaje = R.string.error_conexion }
            // Clearing the selection closes the confirmation on any outcome.
            isLoading = false; directorResetearNumIntentos = null
        }
    }

    /**
     * Called after the message has been shown so the same message is not shown again.
     */
    fun limpiarMensaje() { mensaje = null }
}
