package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.MateriaRequest
import com.garnotra.kardexdigital.model.MateriaResponse
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * ViewModel para la pantalla de gestión de materias.
 * Permite listar, crear, editar y eliminar materias.
 * Se obtienen todas las materias del backend y el administrador
 * puede modificarlas individualmente.
 *
 * @property sharedViewModel ViewModel compartido.
 */
class MateriaViewModel(
    private val sharedViewModel: SharedViewModel
) : ViewModel() {

    /** Lista de todas las materias disponibles en el sistema. */
    var materias by mutableStateOf<List<MateriaResponse>>(emptyList())
        private set

    /** Indica si hay una petición de red en curso. */
    var isLoading by mutableStateOf(false)
        private set

    /** Mensaje de resultado a mostrar en pantalla. */
    var mensaje by mutableStateOf<Int?>(null)
        private set

    /** Si es true el mensaje indica una operación exitosa.*/
    var esExito by mutableStateOf(false)
        private set

    /**
     * Materia seleccionada para editar.
     * Es null cuando no hay ninguna materia en proceso de edición.
     */
    var materiaSeleccionado by mutableStateOf<MateriaResponse?>(null)

    /** Nombre editado de la materia seleccionada. */
    var nombreMateriaEditado by mutableStateOf("")

    /** Área editada de la materia seleccionada. */
    var areaMateriaEditado by mutableStateOf("")

    /**
     * Materia seleccionada para eliminar.
     * Es null cuando no hay ninguna materia pendiente de ser eliminada.
     */
    var materiaEliminar by mutableStateOf<MateriaResponse?>(null)

    /** Controla si se muestra el diálogo de crear materia. */
    var mostrandoDialogoCrear by mutableStateOf(false)

    /** Nombre de la nueva materia a crear. */
    var nombreMateriaNuevo by mutableStateOf("")

    /** Área de la nueva materia ("HUMANIDADES" o "TECNICA"). */
    var areaMateriaNuevo by mutableStateOf("")

    /** Áreas disponibles para seleccionar al crear o editar una materia. */
    val areas = listOf("HUMANIDADES", "TECNICA")

    /** Si es true se muestran los errores de validación en el formulario de crear. */
    var mostrarErrores by mutableStateOf(false)

    /** Si es true se muestran los errores de validación en el formulario de editar. */
    var mostrarErroresEditar by mutableStateOf(false)

    /**
     * The list loads once on creation. Afterwards it reloads only after a successful create,
     * modify or delete.
     */
    init {
        cargarMaterias()
    }

    /**
     * Obtiene la lista completa de materias desde el backend.
     */
    private fun cargarMaterias(): Job {
        return viewModelScope.launch {
            isLoading = true
            try {
                materias = RetrofitClient.api.obtenerMaterias()
            } catch (e: Exception) {
                // On failure materias keeps its previous contents and esExito turns false.
                esExito = false
                mensaje = R.string.error_conexion
            }
            // This runs after both success and failure, so loading never stays stuck on.
            isLoading = false
        }
    }

    /**
     * Selecciona una materia para editarla y precarga sus datos en los campos.
     *
     * @param materia Materia que se desea editar.
     */
    fun seleccionarMateria(materia: MateriaResponse) {
        materiaSeleccionado = materia
        nombreMateriaEditado = materia.nombre_materia
        areaMateriaEditado = materia.area_materia
    }

    /**
     * Actualiza el nombre de la materia editada según el texto del campo.
     *
     * @param nombre Nuevo nombre introducido.
     */
    fun actualizarNombreMateria(nombre: String) {
        nombreMateriaEditado = nombre
    }

    /**
     * Actualiza el área de la materia editada según la opción seleccionada.
     *
     * @param area Nueva área introducida.
     */
    fun actualizarAreaMateria(area: String) {
        areaMateriaEditado = area
    }

    /**
     * Guarda las modificaciones de una materia existente en el backend.
     */
    fun modificarMateria() {
        // Without a selected materia there is nothing to update, so the call does nothing.
        val materia = materiaSeleccionado ?: return
        // Whitespace-only values count as empty. Accepted values are sent as typed, without
        // trimming.
        if (nombreMateriaEditado.isNotBlank() && areaMateriaEditado.isNotBlank()) {
            viewModelScope.launch {
                isLoading = true
                try {
                    val request = MateriaRequest(nombreMateriaEditado, areaMateriaEditado)
                    val response = RetrofitClient.api.modificarMateria(materia.id_materia, request)
                    if (response.isSuccessful) {
                        esExito = true
                        mensaje = R.string.datos_actualizados
                        mostrarErroresEditar = false
                        // The reload runs as its own coroutine and is awaited. If it fails it
                        // replaces mensaje with error_conexion and esExito with false.
                        cargarMaterias().join()
                    } else {
                        esExito = false
                        mensaje = R.string.error_conexion
                    }
                } catch (e: Exception) {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
                isLoading = false
                // The selection is cleared after success and failure alike. The edited texts
                // remain until the next seleccionarMateria overwrites them.
                materiaSeleccionado = null
            }
        } else {
            // No request is made; the flag only makes the edit form show its validation errors.
            mostrarErroresEditar = true
        }
    }

    /**
     * Cancela la edición de la materia actual y descarta los cambios pendientes.
     */
    fun cancelarEdicion() {
        materiaSeleccionado = null
        nombreMateriaEditado = ""
        areaMateriaEditado = ""
    }

    /**
     * Abre el diálogo de confirmación para eliminar la materia indicada.
     *
     * @param materia Materia que se desea eliminar.
     */
    fun confirmarEliminar(materia: MateriaResponse) {
        materiaEliminar = materia
    }

    /**
     * Cancela la operación de eliminación y cierra el diálogo.
     */
    fun cancelarEliminar() {
        materiaEliminar = null
    }

    /**
     * Elimina la materia seleccionada en el backend.
     */
    fun eliminarMateria() {
        // Without a pending materia the call does nothing.
        val materia = materiaEliminar ?: return
        viewModelScope.launch {
            isLoading = true
            try {
                val response = RetrofitClient.api.eliminarMateria(materia.id_materia)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.materiav_eliminar
                    // Materias is refreshed from the backend rather than the deleted item being
                    // removed locally.
                    cargarMaterias().join()
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            // The pending deletion is cleared whatever the outcome, which closes the confirmation
            // dialog.
            materiaEliminar = null
        }
    }

    /**
     * Actualiza el nombre de la nueva materia según el texto introducido en el
     * campo del diálogo de creación.
     *
     * @param nombre Nuevo nombre escrito por el administrador.
     */
    fun actualizarNombreMateriaNuevo(nombre: String) {
        nombreMateriaNuevo = nombre
    }

    /**
     * Actualiza el área de la nueva materia según la opción seleccionada.
     *
     * @param area Área seleccionada.
     */
    fun actualizarAreaMateriaNuevo(area: String) {
        areaMateriaNuevo = area
    }


    /** Muestra el diálogo de crear materia y reinicia los campos. */
    fun mostrarDialogoCrear() {
        // The fields are reset so earlier input does not carry over. mostrarErrores is not reset,
        // so errors from an earlier failed attempt still show.
        mostrandoDialogoCrear = true
        nombreMateriaNuevo = ""
        areaMateriaNuevo = ""
    }

    /** Oculta el diálogo de crear materia y reinicia los campos. */
    fun cancelarCrear() {
        mostrandoDialogoCrear = false
        nombreMateriaNuevo = ""
        areaMateriaNuevo = ""
    }

    /**
     * Registra una nueva materia en el backend.
     */
    fun crearMateria() {
        // areaMateriaNuevo starts empty, so creation is blocked until an area is chosen.
        if (nombreMateriaNuevo.isNotBlank() && areaMateriaNuevo.isNotBlank()) {
            viewModelScope.launch {
                isLoading = true
                try {
                    val request = MateriaRequest(nombreMateriaNuevo, areaMateriaNuevo)
                    val response = RetrofitClient.api.crearMateria(request)
                    if (response.isSuccessful) {
                        esExito = true
                        mensaje = R.string.registrado_correctamente
                        mostrarErrores = false
                        cargarMaterias().join()
                    } else {
                        esExito = false
                        mensaje = R.string.error_conexion
                    }
                } catch (e: Exception) {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
                isLoading = false
                // The dialog closes even when the backend rejects the request or the call throws.
                // The entered values are cleared only when the dialog is next opened.
                mostrandoDialogoCrear = false
            }
        } else {
            mostrarErrores = true
        }
    }


    /**
     * Limpia el mensaje de resultado de la pantalla.
     */
    fun limpiarMensaje() {
        // mensaje holds a string resource id; null means there is no message to show.
        mensaje = null
    }
}
