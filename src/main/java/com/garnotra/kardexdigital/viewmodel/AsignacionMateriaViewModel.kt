/*
 * Holds the Compose state for a screen that links a professor to a subject across one or more
 * courses. On construction it loads the professor, subject and course catalogs and the assignments
 * of the first gestion held by the shared view model. Separate groups of fields track the create
 * dialog, the row being edited and the row pending deletion. Each create, edit or delete call
 * validates its fields, sends one request, sets mensaje and esExito from the outcome, and reloads
 * everything before clearing isLoading. Callers must first fill a selection
 * (seleccionarAsignacion, confirmarEliminar or the actualizar setters) or the action silently
 * returns.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.AsignacionMateriaEliminarRequest
import com.garnotra.kardexdigital.model.AsignacionMateriaRequest
import com.garnotra.kardexdigital.model.AsignacionMateriaResponse
import com.garnotra.kardexdigital.model.CursoResponse
import com.garnotra.kardexdigital.model.MateriaResponse
import com.garnotra.kardexdigital.model.ProfesorResponse
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/* Estado de las asignaciones profesor - materia */
class AsignacionMateriaViewModel(
    private val sharedViewModel: SharedViewModel
) : ViewModel() {

    /**
     * Full list from the last successful load; the UI should show getAsignacionesFiltradas
     * instead, which applies busqueda on top of it.
     */
    var asignaciones by mutableStateOf<List<AsignacionMateriaResponse>>(emptyList())
        private set

    var profesores by mutableStateOf<List<ProfesorResponse>>(emptyList())
        private set

    var materias by mutableStateOf(listOf<MateriaResponse>())
        private set

    var cursos by mutableStateOf(listOf<CursoResponse>())
        private set

    var isLoading by mutableStateOf(false)
        private set

    /**
     * String resource id of the last outcome, or null when nothing is pending; it stays set until
     * limpiarMensaje is called.
     */
    var mensaje by mutableStateOf<Int?>(null)
        private set

    /**
     * Read together with mensaje to tell success from failure, since both cases set a resource id.
     */
    var esExito by mutableStateOf(false)
        private set

    /**
     * Public setter, but mostrarDialogoCrear and cancelarCrear also reset the three "Nuevo"
     * fields, so changing it directly skips that reset.
     */
    var mostrandoDialogoCrear by mutableStateOf(false)

    /* Variables de estado para crear asignacion */
    var profesorSeleccionadoNuevo by mutableStateOf<ProfesorResponse?>(null)

    var materiaSeleccionadaNueva by mutableStateOf<MateriaResponse?>(null)

    /**
     * An empty list counts as incomplete and blocks crearAsignacion.
     */
    var cursosSeleccionadosNuevos by mutableStateOf(listOf<CursoResponse>())

    /**
     * Non-null while the edit modal is open; the edit fields below start as copies of its materia
     * and cursos.
     */
    var asignacionSeleccionada by mutableStateOf<AsignacionMateriaResponse?>(null)

    var materiaAsignacionEditado by mutableStateOf<MateriaResponse?>(null)

    var cursosAsignacionEditado by mutableStateOf(listOf<CursoResponse>())

    /**
     * Stays true after a failed validation until a create succeeds, so error hints remain visible
     * while the user corrects the form.
     */
    var mostrarErrores by mutableStateOf(false)

    var mostrarErroresEditar by mutableStateOf(false)

    /* Iniicia con la carga de asignaciones - materias */
    init {
        // Runs once at construction; if listaGestiones is null at that moment nothing is fetched,
        // and every later action also returns early for the same reason.
        cargarAsigancionMaterias()
    }

    var asignacionAEliminar by mutableStateOf<AsignacionMateriaResponse?>(null)


    var busqueda by mutableStateOf("")
        private set

    /* Carga de asignacion - materias desde la API */
    private fun cargarAsigancionMaterias(): Job? {
        // Obtiene la gestionActual
        val listaGestion = sharedViewModel.listaGestiones ?: return null
        // The Job is returned so callers inside a coroutine can join it and keep their own
        // isLoading true until the reload finishes.
        return viewModelScope.launch {
            isLoading = true
            try {
                // The four calls run in sequence; if one throws, the later ones are skipped and
                // lists already assigned keep their new values.
                profesores = RetrofitClient.api.obtenerProfesores()
                materias = RetrofitClient.api.obtenerMaterias()
                cursos = RetrofitClient.api.obtenerCursos()
                // Uses the first gestion in the list, falling back to 3 when the list is empty;
                // every request in this class uses the same rule.
                asignaciones = RetrofitClient.api.obtenerAsignaciones(
                    listaGestion.firstOrNull()?.id_gestion ?: 3
                )
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
        }
    }


    /* Actualiza los estados de asignacion modificar */
    fun actualizarMateria(materia: MateriaResponse?){
        materiaAsignacionEditado = materia
    }

    fun actualizarCursos(listaCursos: List<CursoResponse>){
        cursosAsignacionEditado = listaCursos
    }

    /**
     * Clears the edit fields along with the selection so a later seleccionarAsignacion starts from
     * the row's own data, not leftovers.
     */
    fun cancelarEdicion() {
        asignacionSeleccionada = null
        cursosAsignacionEditado = emptyList()
        materiaAsignacionEditado = null
    }

    /* carga los datos del modal a editar asignacion */
    fun seleccionarAsignacion(asignacion: AsignacionMateriaResponse){
        asignacionSeleccionada = asignacion
        materiaAsignacionEditado = asignacion.materia
        cursosAsignacionEditado = asignacion.cursos
    }

    fun modificarAsignacion(){
        // Does nothing unless seleccionarAsignacion was called first.
        val asignacion = asignacionSeleccionada ?: return
        val listaGestion = sharedViewModel.listaGestiones ?: return

        /* Validar campos completos */
        if(materiaAsignacionEditado == null || cursosAsignacionEditado.isEmpty()){
            // Flags the form and returns before any network call; the flag is cleared only on a
            // successful save.
            mostrarErroresEditar = true
            return
        }

        viewModelScope.launch {
            isLoading = true
            try {
                // The professor comes from the selected row and is not editable; only the subject
                // and course list are replaced.
                val request = AsignacionMateriaRequest(
                    id_profesor = asignacion.profesor.id_usuario,
                    id_materia = materiaAsignacionEditado!!.id_materia,
                    id_curso = cursosAsignacionEditado.map { it.id_curso },
                    id_gestion = listaGestion.firstOrNull()?.id_gestion ?: 3
                )

                val response = RetrofitClient.api.modificarAsignacion(request)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.asigmv_modificar
                    mostrarErroresEditar = false
                    // Waits for the reload so the list is fresh when isLoading drops; the reload
                    // may return null, in which case nothing is awaited.
                    cargarAsigancionMaterias()?.join()
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            // Closes the edit modal on both success and failure, but the edit fields keep their
            // values until cancelarEdicion or the next selection.
            asignacionSeleccionada = null
        }
    }

    /* Actualiza estado del profesor & cursos & materia del nuevo */
    fun actualizarProfesorNuevo(profesor: ProfesorResponse?){
        profesorSeleccionadoNuevo = profesor
    }

    fun actualizarMateriaNueva(materia: MateriaResponse?){
        materiaSeleccionadaNueva = materia
    }

    fun actualizarCursosNuevos(listaCursos: List<CursoResponse>){
        cursosSeleccionadosNuevos = listaCursos
    }

    /* Carga el modal de crear */
    fun mostrarDialogoCrear() {
        // Resets the form on every open so a previous, cancelled attempt does not carry over.
        mostrandoDialogoCrear = true
        profesorSeleccionadoNuevo = null
        materiaSeleccionadaNueva = null
        cursosSeleccionadosNuevos = emptyList()
    }

    /* Cancelar modal crear y reinicia los datos de nuevo */
    fun cancelarCrear() {
        mostrandoDialogoCrear = false
        profesorSeleccionadoNuevo = null
        materiaSeleccionadaNueva = null
        cursosSeleccionadosNuevos = emptyList()
    }

    /* Crear nueva asignacion profesor - materia */
    fun crearAsignacion(){
        // Returns silently, without setting mostrarErrores, when the shared gestion list is null.
        val listaGestion = sharedViewModel.listaGestiones ?: return

        /* Validar campos completos */
        if(profesorSeleccionadoNuevo == null || materiaSeleccionadaNueva == null || cursosSeleccionadosNuevos.isEmpty()){
            mostrarErrores = true
            return
        }

        // Copied into locals after the null check so the coroutine sends the values that passed
        // validation even if the fields change before it runs.
        val profesor = profesorSeleccionadoNuevo!!
        val materia = materiaSeleccionadaNueva!!

        viewModelScope.launch {
            isLoading = true
            try {
                val request = AsignacionMateriaRequest(
                    id_profesor = profesor.id_usuario,
                    id_materia = materia.id_materia,
                    id_curso = cursosSeleccionadosNuevos.map { it.id_curso },
                    id_gestion = listaGestion.firstOrNull()?.id_gestion ?: 3
                )
                val response = RetrofitClient.api.crearAsignacion(request)
                if(response.isSuccessful){
                    esExito = true
                    mensaje = R.string.asigmv_crear
                    mostrarErrores = false
                    // Same join pattern as in modificarAsignacion: the spinner covers both the
                    // create call and the reload.
                    cargarAsigancionMaterias()?.join()
                } else{
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch(e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            // The dialog closes even when the request fails; the form values remain, and the next
            // mostrarDialogoCrear clears them.
            mostrandoDialogoCrear = false
        }

    }

    /* Confirmar eliminar del listado */
    fun confirmarEliminar(asignacion: AsignacionMateriaResponse) {
        // Only stores the row; eliminarAsignacion does the deletion, so a confirmation dialog can
        // sit between the two calls.
        asignacionAEliminar = asignacion
    }

    /* Cancela eliminar del listado */
    fun cancelarEliminar() {
        asignacionAEliminar = null
    }

    /* Eliminar asignacion */
    fun eliminarAsignacion() {
        val asignacion = asignacionAEliminar ?: return
        val listaGestion = sharedViewModel.listaGestiones ?: return
        viewModelScope.launch {
            isLoading = true
            try {
                // Deletion is keyed by professor, subject and gestion, with no course ids, so all
                // courses of that pair are removed in one request.
                val request = AsignacionMateriaEliminarRequest(
                    id_profesor = asignacion.profesor.id_usuario,
                    id_materia = asignacion.materia.id_materia,
                    id_gestion = listaGestion.firstOrNull()?.id_gestion ?: 3
                )
                val response = RetrofitClient.api.eliminarAsignacion(request)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.asigmv_eliminar
                    cargarAsigancionMaterias()?.join()
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            // Cleared after success or failure, which closes the confirmation dialog either way.
            asignacionAEliminar = null
        }
    }

    /* Limpiar mensaje */
    fun limpiarMensaje() {
        // Call after showing mensaje; otherwise the same message stays in state and may be shown
        // again.
        mensaje = null
    }


    /* Filtro de asignaciones por búsqueda */
    fun onBusquedaChange(nuevoTexto: String) {
        busqueda = nuevoTexto
    }

    /* Asignaciones filtradas según búsqueda */
    fun getAsignacionesFiltradas(): List<AsignacionMateriaResponse> {
        // Blank text, including only spaces, returns the full list unchanged.
        if (busqueda.isBlank()) return asignaciones
        return asignaciones.filter { asig ->
            val nombre = asig.profesor.nombre_usuario ?: ""
            val apPaterno = asig.profesor.ap_paterno_usuario ?: ""
            val apMaterno = asig.profesor.ap_materno_usuario ?: ""
            val materia = asig.materia.nombre_materia ?: ""
            // Builds one lowercase haystack per row; null names become empty strings. Example:
            // busqueda " Ana " is trimmed to "ana" and matches professor "Ana", apellido "Lopez",
            // null materno, subject "Fisica", courses "1A","1B" through "ana lopez  fisica 1a 1b".
            val cursos = asig.cursos.joinToString(" ") { it.nombre_curso }
            "$nombre $apPaterno $apMaterno $materia $cursos".lowercase().contains(busqueda.lowercase().trim())
        }
    }


}
