/*
 * Holds the Compose-observable state and network actions for a professor management screen. It
 * loads the professor list and supports editing, creating, password resets and resetting the
 * attempt counter, and it filters the list by name. Each flow has its own group of fields. A
 * select or show method fills them, update methods mirror user input into them, and an action
 * method validates them and then launches a coroutine against RetrofitClient.api. Every action
 * sets esExito and a string-resource mensaje, and creating or editing also reloads the list before
 * finishing. The gestión id sent with creates and edits comes from the shared listaGestiones.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.EstadoOpcion
import com.garnotra.kardexdigital.model.ProfesorCrearRequest
import com.garnotra.kardexdigital.model.ProfesorModificarRequest
import com.garnotra.kardexdigital.model.ProfesorResponse
import com.garnotra.kardexdigital.model.ResetearPasswordRequest
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * sharedViewModel is read only for listaGestiones. While that is null, creating and modifying
 * return without a request or an error flag.
 */
class ProfesorViewModel(
    private val sharedViewModel: SharedViewModel
): ViewModel() {
    /**
     * Replaced only by a successful load, so a failed reload leaves the previous list on screen.
     * The private setters mean screens can only change this state through the methods below.
     */
    var profesores by mutableStateOf<List<ProfesorResponse>>(emptyList())
        private set
    var isLoading by mutableStateOf(false)
        private set
    /**
     * An Android string resource id, with null meaning there is no message. esExito tells whether
     * it reports success or failure. It stays set until limpiarMensaje is called.
     */
    var mensaje by mutableStateOf<Int?>(null)
        private set
    var esExito by mutableStateOf(false)
        private set

    /**
     * A non-null value marks the professor that the matching dialog acts on. The edit, password
     * and attempt actions clear it once their request finishes, whether it succeeded or failed.
     */
    var profesorSelecionado by mutableStateOf<ProfesorResponse?>(null)
    var profesorResetearPassword by mutableStateOf<ProfesorResponse?>(null)
    var profesorResetearNumIntentos by mutableStateOf<ProfesorResponse?>(null)

    // estado, datos de usuario y area del profesor en edicion
    var estadoProfesoEditado by mutableStateOf("")
    var ciProfesorEditado by mutableStateOf("")
    var nombreProfesorEditado by mutableStateOf("")
    var paternoProfesorEditado by mutableStateOf("")
    var maternoProfesorEditado by mutableStateOf("")
    var areaProfesorEditado by mutableStateOf("")

    // mostrar el dialogo de eliminar y crear profesor
    var profesorEliminar by mutableStateOf<ProfesorResponse?>(null)
    var mostrandoDialogoCrear by mutableStateOf(false)

    // parametros para crear un profesor
    var ciProfesorNuevo by mutableStateOf("")
    var nombreProfesorNuevo by mutableStateOf("")
    var paternoProfesorNuevo by mutableStateOf("")
    var maternoProfesorNuevo by mutableStateOf("")
    var areaProfesorNuevo by mutableStateOf("")

    // parametros para resetear password
    var ciUsuarioPassword by mutableStateOf("")
    var nombreUsuarioPassword by mutableStateOf("")
    var paternoUsuarioPassword by mutableStateOf("")
    var maternoUsuariorPassword by mutableStateOf("")

    val areas = listOf("HUMANIDADES", "TECNICA")

    /**
     * Each valor is the string form of the estado field. It is matched against profesor.estado
     * when selecting, and it is turned into an Int when the request is sent.
     */
    val opcionesEstado = listOf(
        EstadoOpcion("Habilitado", "1"),
        EstadoOpcion("Inhabilitado", "0")
    )

    /**
     * Stays null when the selected professor's estado is neither "1" nor "0".
     */
    var estadoSeleccionado by mutableStateOf<EstadoOpcion?>(null)
    /**
     * Each flag is raised when its form fails validation, so the form can mark its blank required
     * fields.
     */
    var mostrarErrores by mutableStateOf(false)
    var mostrarErroresEditar by mutableStateOf(false)
    var mostrarErroresResetPassword by mutableStateOf(false)

    /**
     * Starts the first load as soon as the ViewModel is created, so the list fills without any
     * call from the screen.
     */
    init {
        cargarProfesores()
    }

    var busqueda by mutableStateOf("")
        private set

    /**
     * Returns the Job so that create and modify can join it and keep their own loading state until
     * the refreshed list has arrived. isLoading is cleared after the try/catch, so it resets on
     * both success and failure.
     */
    private fun cargarProfesores(): Job {
        return viewModelScope.launch {
            isLoading = true
            try {
                profesores = RetrofitClient.api.obtenerProfesores()
            } catch (e: Exception) {
                // On failure the previous list is kept and esExito turns false.
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
        }
    }

    /**
     * Copies the professor into the edit buffers and turns missing surnames into "". For example,
     * estado "1" selects the Habilitado option and sets estadoProfesoEditado to "1".
     */
    fun seleccionarProfesor(profesor: ProfesorResponse) {
        profesorSelecionado = profesor
        estadoProfesoEditado = profesor.estado
        estadoSeleccionado = opcionesEstado.firstOrNull { it.valor == profesor.estado }
        ciProfesorEditado = profesor.usuario
        nombreProfesorEditado = profesor.nombre_usuario
        paternoProfesorEditado = profesor.ap_paterno_usuario ?: ""
        maternoProfesorEditado = profesor.ap_materno_usuario ?: ""
        areaProfesorEditado = profesor.area_profesor
    }

    /**
     * Keeps the dropdown selection and the raw estado string in step, because the request is built
     * from the string.
     */
    fun actualizarEstadoProfesor(estado: EstadoOpcion) {
        estadoSeleccionado = estado
        estadoProfesoEditado = estado.valor
    }
    fun actualizarCiProfesor (ci: String) {
        ciProfesorEditado = ci
    }
    fun actualizarNombreProfesor(nombre: String) {
        nombreProfesorEditado = nombre
    }
    fun actualizarPaternoProfesor (paterno: String) {
        paternoProfesorEditado = paterno
    }
    fun actualizarMaternoProfesor (materno: String) {
        maternoProfesorEditado = materno
    }
    fun actualizarAreaProfesor (area: String) {
        areaProfesorEditado = area
    }

    /**
     * Returns silently when no professor is selected or no gestiones are loaded. A blank CI, name,
     * paternal surname or area only raises mostrarErroresEditar and keeps the dialog open. The
     * maternal surname may be blank.
     */
    fun modificarProfesor() {
        val profesor = profesorSelecionado ?: return
        val listaGestiones = sharedViewModel.listaGestiones ?: return

        if (ciProfesorEditado.isBlank() ||
            nombreProfesorEditado.isBlank() ||
            paternoProfesorEditado.isBlank() ||
            areaProfesorEditado.isBlank()
        ) {
            mostrarErroresEditar = true
            return
        }

        viewModelScope.launch {
            isLoading = true
            try {
                // An estado of "" or any other non-numeric value becomes null through toIntOrNull.
                // id_gestion is taken from the first gestión in the shared list, and it is 3 when
                // that list is empty.
                val request = ProfesorModificarRequest(
                    estado = estadoProfesoEditado.toIntOrNull(),
                    ci_profesor = ciProfesorEditado,
                    nombre_usuario = nombreProfesorEditado,
                    ap_paterno_usuario = paternoProfesorEditado,
                    ap_materno_usuario = maternoProfesorEditado,
                    area_profesor = areaProfesorEditado,
                    id_gestion = listaGestiones.firstOrNull()?.id_gestion ?: 3
                )
                val response = RetrofitClient.api.modificarProfesor(
                    profesor.id_usuario,
                    request
                )
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.datos_actualizados
                    mostrarErroresEditar = false
                    // The join keeps this coroutine waiting until the list has reloaded, so
                    // clearing the selection below happens after the new data is in place.
                    cargarProfesores().join()
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }

            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            profesorSelecionado = null
        }
    }
    /**
     * Clears the selection and every edit buffer but leaves mostrarErroresEditar as it was.
     */
    fun cancelarEdicion () {
        profesorSelecionado = null
        estadoProfesoEditado = ""
        estadoSeleccionado = null
        ciProfesorEditado = ""
        nombreProfesorEditado = ""
        paternoProfesorEditado = ""
        maternoProfesorEditado = ""
        areaProfesorEditado = ""
    }

    /**
     * Sets the professor that the delete confirmation dialog refers to. cancelarEliminar clears
     * it.
     */
    fun confirmarEliminar(profesor: ProfesorResponse) {
        profesorEliminar = profesor
    }
    fun cancelarEliminar () {
        profesorEliminar = null
    }

    fun actualizarCiProfesorNuevo(ci: String) {
        ciProfesorNuevo = ci
    }
    fun actualizarNombreProfesorNuevo(nombre: String) {
        nombreProfesorNuevo = nombre
    }
    fun actualizarPaternoProfesorNuevo(paterno: String) {
        paternoProfesorNuevo = paterno
    }
    fun actualizarMaternoProfesorNuevo(materno: String) {
        maternoProfesorNuevo = materno
    }
    fun actualizarAreaProfesorNuevo(area: String) {
        areaProfesorNuevo = area
    }

    /**
     * Clears the buffers and the error flag before showing the dialog, so input from an earlier
     * attempt does not reappear.
     */
    fun mostrarDialogoCrear() {
        mostrarErrores = false
        mostrandoDialogoCrear = true
        ciProfesorNuevo = ""
        nombreProfesorNuevo = ""
        paternoProfesorNuevo = ""
        maternoProfesorNuevo = ""
        areaProfesorNuevo = ""

    }
    fun cancelarCrear() {
        mostrarErrores = false
        mostrandoDialogoCrear = false
        ciProfesorNuevo = ""
        nombreProfesorNuevo = ""
        paternoProfesorNuevo = ""
        maternoProfesorNuevo = ""
        areaProfesorNuevo = ""
    }

    /**
     * Follows the same flow as modificarProfesor. It needs listaGestiones, and it requires CI,
     * name, paternal surname and area. On a validation failure the dialog stays open with errors
     * shown, while any finished request closes it.
     */
    fun crearProfesor () {
        val listaGestiones = sharedViewModel.listaGestiones ?: return

        if (ciProfesorNuevo.isBlank() ||
            nombreProfesorNuevo.isBlank() ||
            paternoProfesorNuevo.isBlank() ||
            areaProfesorNuevo.isBlank()
            ){
            mostrarErrores = true
            return
        }

        viewModelScope.launch {
            isLoading = true
            try {
                val request = ProfesorCrearRequest(
                    ci_profesor = ciProfesorNuevo,
                    nombre_usuario = nombreProfesorNuevo,
                    ap_paterno_usuario = paternoProfesorNuevo,
                    ap_materno_usuario = maternoProfesorNuevo,
                    area_profesor = areaProfesorNuevo,
                    id_gestion = listaGestiones.firstOrNull()?.id_gestion ?: 3
                )
                val response = RetrofitClient.api.crearProfesor(request)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.registrado_correctamente
                    mostrarErrores = false
                    // Waits for the refreshed list before the dialog closes below.
                    cargarProfesores().join()
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            mostrandoDialogoCrear = false
        }

    }

    /**
     * Fills the password form from the professor and turns null surnames into "".
     */
    fun seleccionarProfesorResetearPassword(profesor: ProfesorResponse) {
        profesorResetearPassword = profesor
        ciUsuarioPassword = profesor.usuario
        nombreUsuarioPassword = profesor.nombre_usuario
        paternoUsuarioPassword = profesor.ap_paterno_usuario ?:""
        maternoUsuariorPassword = profesor.ap_materno_usuario ?:""
    }
    /**
     * Clears the error flag, the target and the form fields.
     */
    fun cancelarResetearPassword() {
        mostrarErroresResetPassword = false
        profesorResetearPassword = null
        ciUsuarioPassword = ""
        nombreUsuarioPassword = ""
        paternoUsuarioPassword = ""
        maternoUsuariorPassword = ""
    }
    fun actualizarCiUsuario(ci: String) {
        ciUsuarioPassword = ci
    }
    fun actualizarNombreUsuario(nombre: String) {
        nombreUsuarioPassword = nombre
    }
    fun actualizarPaternoUsuario(paterno: String) {
        paternoUsuarioPassword = paterno
    }
    fun actualizarMaternoUsuario(materno: String) {
        maternoUsuariorPassword = materno
    }

    /**
     * The error flag is raised before validation, so blank fields are marked at once. Only a
     * successful reset lowers it again, and a failed request leaves it up. Validation runs before
     * the null check on the target.
     */
    fun resetearPassword () {
        mostrarErroresResetPassword = true
        if (ciUsuarioPassword.isBlank() ||
            nombreUsuarioPassword.isBlank() ||
            paternoUsuarioPassword.isBlank()
            ) return
        val profesor = profesorResetearPassword ?: return
        viewModelScope.launch {
            isLoading = true
            try {

                val request = ResetearPasswordRequest(
                    ci_usuario = ciUsuarioPassword,
                    nombre_usuario = nombreUsuarioPassword,
                    ap_paterno_usuario = paternoUsuarioPassword,
                    ap_materno_usuario = maternoUsuariorPassword
                )
                // The request carries the edited identity fields, and the professor's id_usuario
                // selects the account in the path.
                val response = RetrofitClient.api.resetearPassword(
                    profesor.id_usuario,
                    request
                )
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
            profesorResetearPassword = null
        }
    }

    fun seleccionarProfesorResetearNumIntentos(profesor: ProfesorResponse) {
        profesorResetearNumIntentos = profesor
    }

    fun cancelarResetearNumIntentos() {
        profesorResetearNumIntentos = null
    }
    /**
     * Sends only the professor's id_usuario. It returns without doing anything when no professor
     * was chosen through seleccionarProfesorResetearNumIntentos.
     */
    fun resetearNumIntentos() {
        val profesor = profesorResetearNumIntentos ?: return
        viewModelScope.launch {
            isLoading = true
            try {

                val response = RetrofitClient.api.resetearNumIntentos(profesor.id_usuario)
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
            profesorResetearNumIntentos = null
        }
    }


    /**
     * Called by the screen after it shows mensaje, so the same message is not shown again.
     */
    fun limpiarMensaje () {
        mensaje = null
    }
    fun onBusquedaChange(nuevoTexto: String) {
        busqueda = nuevoTexto
    }
    /**
     * Recomputed on every read from the busqueda and profesores state, so a composable that reads
     * it updates when either one changes.
     */
    val profesoresFiltrados: List<ProfesorResponse>
        get() {
            // A blank or whitespace-only query returns the full list as it is.
            if (busqueda.isBlank()) return profesores
            return profesores.filter { profesor ->
                val nombreCompleto = "${profesor.nombre_usuario ?: ""} ${profesor.ap_paterno_usuario ?: ""} ${profesor.ap_materno_usuario ?: ""}"
                nombreCompleto.lowercase().contains(busqueda.lowercase().trim())
            }

        }
}
