/*
 * Holds the Compose state for a student management screen tied to one course, and sends each user
 * action to the REST API through RetrofitClient.api. When the view model is created it loads that
 * course's students plus every course and subject. Screens read the exposed state, fill form
 * fields through the setter methods, then call an action such as modificarEstudiante,
 * crearEstudiante, resetearPassword, resetearNumIntentos or guardarFichaPedagogica. Each action
 * runs in viewModelScope, raises isLoading while it runs, and reports its outcome through mensaje
 * (a string resource id) and esExito until limpiarMensaje clears it. Nullable "selected student"
 * properties mark which student each dialog's action targets. Create and edit reload the list
 * after success by joining the job that cargarEstudiantes returns.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.CursoResponse
import com.garnotra.kardexdigital.model.Estudiante2Response
import com.garnotra.kardexdigital.model.EstudianteCrearRequest
import com.garnotra.kardexdigital.model.EstudianteModificarRequest
import com.garnotra.kardexdigital.model.FichaPedagogicaRequest
import com.garnotra.kardexdigital.model.MateriaResponse
import com.garnotra.kardexdigital.model.PreguntaFichaResponse
import com.garnotra.kardexdigital.model.ResetearPasswordRequest
import com.garnotra.kardexdigital.model.RespuestaFichaRequest
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * SharedViewModel supplies the current course and listaGestiones, and receives a chosen student
 * through setEstudianteData.
 */
class EstudianteCrudViewModel(private val sharedViewModel: SharedViewModel) : ViewModel() {

    /**
     * Each reload replaces the whole list, so Compose and getEstudiantesFiltrados see the new
     * value.
     */
    var estudiantes by mutableStateOf<List<Estudiante2Response>>(emptyList())
        private set
    /**
     * cursos and materias are only used to resolve ids in seleccionarEstudiante and to offer
     * choices. They stay empty until the first load succeeds, so a lookup made before then finds
     * nothing.
     */
    var cursos by mutableStateOf<List<CursoResponse>>(emptyList())
        private set
    var materias by mutableStateOf<List<MateriaResponse>>(emptyList())
        private set
    var isLoading by mutableStateOf(false)
        private set
    /**
     * mensaje holds a string resource id rather than text, and null means there is nothing to
     * show. esExito says whether that message reports success. Two paths set mensaje without
     * touching esExito: the missing course in cargarEstudiantes and the failed question fetch,
     * which keep the previous esExito.
     */
    var mensaje by mutableStateOf<Int?>(null)
        private set
    var esExito by mutableStateOf(false)
        private set

    //Modificar
    var estudianteSelecionado by mutableStateOf<Estudiante2Response?>(null)
    /**
     * Selection for the password reset dialog. estudianteResetearNumIntentos serves the
     * attempts-reset dialog.
     */
    var estudianteResetearPassword by mutableStateOf<Estudiante2Response?>(null)
    var estudianteResetearNumIntentos by mutableStateOf<Estudiante2Response?>(null)
    var nombreEstudianteEditado by mutableStateOf("")
    var paternoEstudianteEditado by mutableStateOf("")
    var maternoEstudianteEditado by mutableStateOf("")
    var celularPapaEditado by mutableStateOf("")
    var celularMamaEditado by mutableStateOf("")
    /**
     * Holds an entry from cursos. Null blocks modificarEstudiante's validation until a course is
     * chosen.
     */
    var cursoSeleccionadoEditado by mutableStateOf<CursoResponse?>(null)
    var especialidadSeleccionadoEditado by mutableStateOf<MateriaResponse?>(null)
    /**
     * Holds the student awaiting delete confirmation. Only confirmarEliminar and cancelarEliminar
     * change it.
     */
    var estudianteEliminar by mutableStateOf<Estudiante2Response?>(null)
    /**
     * Set true by mostrarDialogoCrear. Set false by cancelarCrear and at the end of
     * crearEstudiante, on success and on failure alike.
     */
    var mostrandoDialogoCrear by mutableStateOf(false)

    //Crear
    var nombreEstudianteNuevo by mutableStateOf("")
    var paternoEstudianteNuevo by mutableStateOf("")
    var maternoEstudianteNuevo by mutableStateOf("")
    var celularPapaNuevo by mutableStateOf("")
    var celularMamaNuevo by mutableStateOf("")
    var cursoSeleccionadoNuevo by mutableStateOf<CursoResponse?>(null)
    var especialidadSeleccionadoNuevo by mutableStateOf<MateriaResponse?>(null)
    var ciTutorNuevo by mutableStateOf("")
    var nombreTutorNuevo by mutableStateOf("")
    var paternoTutorNuevo by mutableStateOf("")
    var maternoTutorNuevo by mutableStateOf("")

    //Cambio de contraseña
    var ciUsuarioPassword by mutableStateOf("")
    var nombreUsuarioPassword by mutableStateOf("")
    var paternoUsuarioPassword by mutableStateOf("")
    var maternoUsuariorPassword by mutableStateOf("")

    //Ficha pedagogica
    var preguntasFicha by mutableStateOf<List<PreguntaFichaResponse>>(emptyList())
        private set
    /**
     * Non-null while the ficha is open. It is set only after the questions are available.
     */
    var estudianteFichaSeleccionado by mutableStateOf<Estudiante2Response?>(null)
        private set
    /**
     * Maps id_pregunta to the answer typed so far. A snapshot map lets Compose see each put.
     * Questions without an entry are sent as an empty answer.
     */
    var respuestasFicha: SnapshotStateMap<Int, String> = mutableStateMapOf<Int, String>()

    /**
     * Each error flag turns on when its form fails validation. It turns off only after a later
     * successful request, so a cancelled dialog keeps the flag set.
     */
    var mostrarErroresResetPassword by mutableStateOf(false)

    var mostrarErrores by mutableStateOf(false)
    var mostrarErroresEditar by mutableStateOf(false)

    /**
     * Written only through onBusquedaChange. Filtering is computed on each call to
     * getEstudiantesFiltrados.
     */
    var busqueda by mutableStateOf("")
        private set

    /**
     * The load starts as soon as the view model is built, and the lists stay empty until it
     * finishes.
     */
    init {
        cargarEstudiantes()
    }

    /**
     * Returns the launched Job so callers can wait for the reload. It returns null without making
     * any request when the shared course is missing. The three calls run one after another, and an
     * exception stops the later ones: if obtenerCursos fails, estudiantes already holds the new
     * list while cursos and materias keep their old values.
     */
    private fun cargarEstudiantes(): Job? {
        val cursoBase = sharedViewModel.curso ?: run {
            mensaje = R.string.error_conexion
            return null
        }
        return viewModelScope.launch {
            isLoading = true
            try {
                // Only students of the shared course are requested. Courses and subjects are
                // fetched without a filter.
                estudiantes = RetrofitClient.api.obtenerEstudiantes(cursoBase.id_curso)
                cursos = RetrofitClient.api.obtenerCursos()
                materias = RetrofitClient.api.obtenerMaterias()
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
        }
    }

    //Inicio editar estudiantes
    fun seleccionarEstudiante(estudiante: Estudiante2Response) {
        // Copies the student into the edit fields, turning null values into "" so every text field
        // always holds a string.
        estudianteSelecionado = estudiante
        nombreEstudianteEditado = estudiante.nombre_estudiante ?: ""
        paternoEstudianteEditado = estudiante.ap_paterno_estudiante ?: ""
        maternoEstudianteEditado = estudiante.ap_materno_estudiante ?: ""
        celularPapaEditado = estudiante.celular_papa ?: ""
        celularMamaEditado = estudiante.celular_mama ?: ""

        // Course and subject are matched by id against the loaded lists. If the lists are still
        // empty or hold no match, the field becomes null and must be chosen again before saving.
        cursoSeleccionadoEditado = cursos.find { it.id_curso == estudiante.id_curso }
        especialidadSeleccionadoEditado = materias.find { it.id_materia == estudiante.id_especialidad_materia }
    }

    /**
     * These setters only store input. Validation happens in modificarEstudiante.
     */
    fun actualizarNombreEstudiante(nombre: String) {
        nombreEstudianteEditado = nombre
    }

    fun actualizarPaternoEstudiante(paterno: String) {
        paternoEstudianteEditado = paterno
    }

    fun actualizarMaternoEstudiante(materno: String) {
        maternoEstudianteEditado = materno
    }

    fun actualizarCelularPapaEstudiante(celularPapa: String) {
        celularPapaEditado = celularPapa
    }

    fun actualizarCelularMamaEstudiante(celularMama: String) {
        celularMamaEditado = celularMama
    }

    fun actualizarCursoEstudiante(curso: CursoResponse?) {
        cursoSeleccionadoEditado = curso
    }

    fun actualizarEspecialidadEstudiante(especialidad: MateriaResponse?) {
        especialidadSeleccionadoEditado = especialidad
    }

    fun modificarEstudiante() {
        // Returns silently, with no message, when no student is selected or the shared gestion
        // list is null.
        val estudianteOriginal = estudianteSelecionado ?: return

        val listaGestiones = sharedViewModel.listaGestiones ?: return

        // Apellido materno and both phone numbers are optional. A failed check only shows the
        // errors and sends nothing.
        if (nombreEstudianteEditado.isBlank() ||
            paternoEstudianteEditado.isBlank() ||
            cursoSeleccionadoEditado == null ||
            especialidadSeleccionadoEditado == null) {
            mostrarErroresEditar = true
            return
        }

        viewModelScope.launch {
            isLoading = true
            try {
                // Uses the first gestion's id. For example, [{id_gestion=5}, …] gives 5, and an
                // empty list falls back to 3.
                val id_gestion = listaGestiones.firstOrNull()?.id_gestion ?: 3
                // ifBlank turns whitespace-only phones into "": "  " is sent as "". The !! reads
                // rely on the null check made before launch.
                val request = EstudianteModificarRequest(
                    nombre_estudiante = nombreEstudianteEditado,
                    ap_paterno_estudiante = paternoEstudianteEditado,
                    ap_materno_estudiante = maternoEstudianteEditado,
                    celular_papa = celularPapaEditado.ifBlank { "" },
                    celular_mama = celularMamaEditado.ifBlank { "" },
                    id_curso = cursoSeleccionadoEditado!!.id_curso,
                    id_especialidad_materia = especialidadSeleccionadoEditado!!.id_materia,
                    id_gestion = id_gestion
                )
                // The original id goes in the path, and the body carries the edited values.
                val response = RetrofitClient.api.modificarEstudiante(estudianteOriginal.id_estudiante, request)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.datos_actualizados
                    mostrarErroresEditar = false
                    // The list is reloaded so the edit shows up. cargarEstudiantes starts its own
                    // coroutine, and this one waits for it.
                    cargarEstudiantes()?.join()
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            // Runs on success and failure alike. Clearing the selection ends the edit, but the
            // *Editado fields keep their values until seleccionarEstudiante or cancelarEdicion
            // overwrites them.
            isLoading = false
            estudianteSelecionado = null
        }
    }

    /**
     * Clears the selection and every edit field, so the next edit starts from
     * seleccionarEstudiante's copy.
     */
    fun cancelarEdicion() {
        estudianteSelecionado = null
        nombreEstudianteEditado = ""
        paternoEstudianteEditado = ""
        maternoEstudianteEditado = ""
        celularPapaEditado = ""
        celularMamaEditado = ""
        cursoSeleccionadoEditado = null
        especialidadSeleccionadoEditado = null
    }
    //Fin editar estudiantes

    //Inicio eliminar estudiante
    fun confirmarEliminar(estudiante: Estudiante2Response) {
        estudianteEliminar = estudiante
    }

    fun cancelarEliminar() {
        estudianteEliminar = null
    }
    //Fin eliminar estudiante

    //Inicio crear estudiante

    fun actualizarNombreEstudianteNuevo(nombreEstudiante: String) {
        nombreEstudianteNuevo = nombreEstudiante
    }

    fun actualizarPaternoEstudianteNuevo(paternoEstudiante: String) {
        paternoEstudianteNuevo = paternoEstudiante
    }

    fun actualizarMaternoEstudianteNuevo(maternoEstudiante: String) {
        maternoEstudianteNuevo = maternoEstudiante
    }

    fun actualizarCelularPapaEstudianteNuevo(celularPapa: String) {
        celularPapaNuevo = celularPapa
    }

    fun actualizarCelularMamaEstudianteNuevo(celularMama: String) {
        celularMamaNuevo = celularMama
    }

    fun actualizarCursoEstudianteNuevo(curso: CursoResponse?) {
        cursoSeleccionadoNuevo = curso
    }

    fun actualizarEspecialidadEstudianteNuevo(especialidad: MateriaResponse?) {
        especialidadSeleccionadoNuevo = especialidad
    }

    fun actualizarCiTutorEstudianteNuevo(ciTutor: String) {
        ciTutorNuevo = ciTutor
    }

    fun actualizarNombreTutorEstudianteNuevo(nombreTutor: String) {
        nombreTutorNuevo = nombreTutor
    }

    fun actualizarPaternoTutorEstudianteNuevo(paternoTutor: String) {
        paternoTutorNuevo = paternoTutor
    }

    fun actualizarMaternoTutorEstudianteNuevo(maternoTutor: String) {
        maternoTutorNuevo = maternoTutor
    }

    /**
     * Opens the dialog with blank fields, so values from an earlier attempt never carry over.
     * cancelarCrear performs the same reset but closes the dialog.
     */
    fun mostrarDialogoCrear() {
        mostrandoDialogoCrear = true
        nombreEstudianteNuevo = ""
        paternoEstudianteNuevo = ""
        maternoEstudianteNuevo = ""
        celularPapaNuevo = ""
        celularMamaNuevo = ""
        cursoSeleccionadoNuevo = null
        especialidadSeleccionadoNuevo = null
        ciTutorNuevo = ""
        nombreTutorNuevo = ""
        paternoTutorNuevo = ""
        maternoTutorNuevo = ""
    }

    fun cancelarCrear() {
        mostrandoDialogoCrear = false
        nombreEstudianteNuevo = ""
        paternoEstudianteNuevo = ""
        maternoEstudianteNuevo = ""
        celularPapaNuevo = ""
        celularMamaNuevo = ""
        cursoSeleccionadoNuevo = null
        especialidadSeleccionadoNuevo = null
        ciTutorNuevo = ""
        nombreTutorNuevo = ""
        paternoTutorNuevo = ""
        maternoTutorNuevo = ""
    }

    fun crearEstudiante() {
        // Returns silently when there is no gestion list. No error flag is set in that case.
        val listaGestiones = sharedViewModel.listaGestiones ?: return

        // Student nombre and paterno, course, subject, and tutor ci, nombre and paterno are
        // required. Materno names and phones may be blank.
        if (nombreEstudianteNuevo.isBlank() ||
            paternoEstudianteNuevo.isBlank() ||
            cursoSeleccionadoNuevo == null ||
            especialidadSeleccionadoNuevo == null ||
            ciTutorNuevo.isBlank() ||
            nombreTutorNuevo.isBlank() ||
            paternoTutorNuevo.isBlank()) {
            mostrarErrores = true
            return
        }

        viewModelScope.launch {
            isLoading = true
            try {
                // The same gestion rule applies as in editing: the first id, or 3 when the list is
                // empty.
                val id_gestion = listaGestiones.firstOrNull()?.id_gestion ?: 3
                val request = EstudianteCrearRequest(
                    nombre_estudiante = nombreEstudianteNuevo,
                    ap_paterno_estudiante = paternoEstudianteNuevo.ifBlank { "" },
                    ap_materno_estudiante = maternoEstudianteNuevo.ifBlank { "" },
                    celular_papa = celularPapaNuevo.ifBlank { "" },
                    celular_mama = celularMamaNuevo.ifBlank { "" },
                    id_curso = cursoSeleccionadoNuevo!!.id_curso,
                    id_especialidad_materia = especialidadSeleccionadoNuevo!!.id_materia,
                    ci_tutor = ciTutorNuevo,
                    nombre_tutor = nombreTutorNuevo,
                    ap_paterno_tutor = paternoTutorNuevo,
                    ap_materno_tutor = maternoTutorNuevo,
                    id_gestion = id_gestion
                )
                // On success the list is reloaded and joined before isLoading drops, so the new
                // student is already present when loading ends.
                val response = RetrofitClient.api.crearEstudiante(request)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.registrado_correctamente
                    mostrarErrores = false
                    cargarEstudiantes()?.join()
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            // The dialog closes even on failure. The typed values remain until mostrarDialogoCrear
            // or cancelarCrear resets them.
            isLoading = false
            mostrandoDialogoCrear = false
        }
    }
    //Fin crear estudiante

    //Resetear contraseña
    fun seleccionarEstudianteResetearPassword(estudiante: Estudiante2Response) {
        // usuario and nombre_usuario are copied as they are. The paterno and materno fields
        // default to "" when null.
        estudianteResetearPassword = estudiante
        ciUsuarioPassword = estudiante.usuario
        nombreUsuarioPassword = estudiante.nombre_usuario
        paternoUsuarioPassword = estudiante.ap_paterno_usuario ?: ""
        maternoUsuariorPassword = estudiante.ap_materno_usuario ?: ""
    }

    fun cancelarResetearPassword() {
        estudianteResetearPassword = null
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

    fun resetearPassword() {
        // Solo continúa si ci, nombre y paterno son válidos
        if (!ciUsuarioPassword.isBlank() && !nombreUsuarioPassword.isBlank() && !paternoUsuarioPassword.isBlank()) {
            // Validation comes first. With valid fields but no selected student, nothing happens
            // and no error flag is set.
            val estudianteSeleccionado = estudianteResetearPassword ?: return
            viewModelScope.launch {
                isLoading = true
                try {
                    val request = ResetearPasswordRequest(
                        ci_usuario = ciUsuarioPassword,
                        nombre_usuario = nombreUsuarioPassword,
                        ap_paterno_usuario = paternoUsuarioPassword,
                        ap_materno_usuario = maternoUsuariorPassword
                    )

                    // The request is addressed by id_padre_familia, not id_estudiante, and the
                    // body carries the edited user data.
                    val response = RetrofitClient.api.resetearPassword(estudianteSeleccionado.id_padre_familia, request)
                    if (response.isSuccessful) {
                        esExito = true
                        mensaje = R.string.contraseña_cambiada
                        mostrarErroresResetPassword = false
                    }else {
                        esExito = false
                        mensaje = R.string.error_conexion
                    }
                } catch (e: Exception) {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
                // The dialog selection is cleared on every outcome, while the edited fields keep
                // their values until the next selection.
                isLoading = false
                estudianteResetearPassword = null
            }
        }else {
            // Shows field errors and sends nothing, even when no student is selected.
            mostrarErroresResetPassword = true
        }
    }

    //Reseteo numero de intentos
    fun seleccionarEstudianteResetearNumIntentos(estudiante: Estudiante2Response) {
        estudianteResetearNumIntentos = estudiante
    }

    fun cancelarResetearNumIntentos() {
        estudianteResetearNumIntentos = null
    }

    fun resetearNumIntentos() {
        // Only id_padre_familia is sent, with no request body. The selection is cleared at the end
        // whatever the result.
        val estudianteSeleccionado = estudianteResetearNumIntentos ?: return
        viewModelScope.launch {
            isLoading = true
            try {
                val response = RetrofitClient.api.resetearNumIntentos(estudianteSeleccionado.id_padre_familia)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.usuario_desbloqueado
                }else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                mensaje = R.string.error_conexion
            }
            isLoading = false
            estudianteResetearNumIntentos = null
        }
    }

    //Ficha pedagogica
    fun cargarPreguntasYMostrarFicha(estudiante: Estudiante2Response) {
        viewModelScope.launch {
            isLoading = true
            try {
                // Questions are fetched only when the cache is empty. An empty server reply
                // therefore leads to a new fetch on every opening.
                if (preguntasFicha.isEmpty()) {
                    preguntasFicha = RetrofitClient.api.obtenerPreguntas()
                }
                // Clearing the answers first keeps the previous student's answers out of the new
                // ficha. If the fetch throws, the ficha stays closed because the selection below
                // is never reached.
                respuestasFicha.clear()
                estudianteFichaSeleccionado = estudiante
            } catch (e: Exception) {
                // esExito is not changed here, unlike in the other failure paths.
                mensaje = R.string.error_conexion
            }
            isLoading = false
        }
    }

    fun guardarFichaPedagogica() {
        val estudiante = estudianteFichaSeleccionado ?: return
        viewModelScope.launch {
            isLoading = true
            try {
                val respuestas = mutableListOf<RespuestaFichaRequest>()
                // Builds one answer for every question in category order. With categories holding
                // questions 1, 2 and 3 and the answers {1:"Sí"}, it sends (1,"Sí"), (2,""),
                // (3,"").
                preguntasFicha.forEach { categoria ->
                    categoria.preguntas.forEach { pregunta ->
                        respuestas.add(
                            RespuestaFichaRequest(
                                id_pregunta = pregunta.id_pregunta,
                                respuesta = respuestasFicha[pregunta.id_pregunta] ?: ""
                            )
                        )
                    }
                }
                val request = FichaPedagogicaRequest(
                    id_estudiante = estudiante.id_estudiante,
                    preguntas = respuestas
                )
                val response = RetrofitClient.api.registrarFicha(request)
                if (response.isSuccessful) {
                    esExito = true
                    mensaje = R.string.datos_registrado_correctamente
                    // The ficha closes and the answers are cleared only on success. After a failed
                    // save, the answers remain for another attempt.
                    estudianteFichaSeleccionado = null
                    respuestasFicha.clear()
                } else {
                    esExito = false
                    mensaje = R.string.error_conexion
                }
            } catch (e: Exception) {
                esExito = false
                // An exception reports R.string.error, while an unsuccessful HTTP reply reports
                // error_conexion. The finally block lowers isLoading in both cases.
                mensaje = R.string.error
            } finally {
                isLoading = false
            }
        }
    }

    fun prepararKardexEstudiante(estudiante: Estudiante2Response, alTerminar: () -> Unit) {
        // Joins the three name parts and trims only the ends. For example, "Ana", null and "Rojas"
        // give "Ana  Rojas", with two spaces inside.
        val nombreCompleto = ("${estudiante.nombre_estudiante ?: ""} " +
                "${estudiante.ap_paterno_estudiante ?: ""} " +
                "${estudiante.ap_materno_estudiante ?: ""}").trim()

        // Runs synchronously with no request. alTerminar is called only after the shared data is
        // set, so the caller's next step already sees this student.
        sharedViewModel.setEstudianteData(
            id_estudiante = estudiante.id_estudiante,
            nombre_estudiante = nombreCompleto,
            contacto_papa = estudiante.celular_papa ?: "No registrado",
            contacto_mama = estudiante.celular_mama ?: "No registrado"
        )

        alTerminar()
    }

    fun cerrarFicha() {
        // The answers are left in place here. cargarPreguntasYMostrarFicha clears them the next
        // time a ficha opens.
        estudianteFichaSeleccionado = null
    }

    fun limpiarMensaje() {
        // The screen calls this after showing mensaje, so the same message does not appear again.
        mensaje = null
    }

    fun onBusquedaChange(nuevoTexto: String) {
        busqueda = nuevoTexto
    }

    fun getEstudiantesFiltrados(): List<Estudiante2Response> {
        // A blank search returns the loaded list itself, unfiltered.
        if (busqueda.isBlank()) return estudiantes
        return estudiantes.filter {
            // The match is a case-insensitive substring test on "nombre paterno materno", and only
            // the search text is trimmed. "ana ro" matches "Ana Rojas Pérez". A null paterno
            // leaves two spaces in the name, so "ana rojas" would not match "Ana" with materno
            // "Rojas".
            val nombreCompleto =
                "${it.nombre_estudiante ?: ""} ${it.ap_paterno_estudiante ?: ""} ${it.ap_materno_estudiante ?: ""}"
            nombreCompleto.lowercase().contains(busqueda.lowercase().trim())
        }
    }
}
