/*
 * Loads the courses shown on the home screen as soon as the ViewModel is created, using the user
 * and the gestion list held in SharedViewModel. It also runs the pedagogical form flow.
 * verificarYPrepararFicha first checks whether the student already has a form; if not, it loads
 * the questions and selects the student. The UI then fills respuestasFicha, and
 * guardarFichaPedagogica posts every answer. cerrarFicha discards the form instead. Compose state
 * fields expose loading, an optional message resource and success to the UI.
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
import com.garnotra.kardexdigital.model.FichaPedagogicaRequest
import com.garnotra.kardexdigital.model.HomeRequest
import com.garnotra.kardexdigital.model.HomeResponse
import com.garnotra.kardexdigital.model.PreguntaFichaResponse
import com.garnotra.kardexdigital.model.RespuestaFichaRequest
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.launch

class HomeViewModel(private val sharedViewModel: SharedViewModel) : ViewModel() {
    var cursos by mutableStateOf<List<HomeResponse>>(emptyList())
        private set
    var isLoading by mutableStateOf(false)
        private set
    /**
     * Holds a string resource id rather than text; null means nothing to show, and limpiarMensaje
     * returns it to null after display.
     */
    var mensaje by mutableStateOf<Int?>(null)
        private set
    var esExito by mutableStateOf(false)
        private set

    // Estados para la Ficha Pedagógica
    var preguntasFicha by mutableStateOf<List<PreguntaFichaResponse>>(emptyList())
        private set
    /**
     * The UI writes answers straight into this observable map. It is cleared whenever a form is
     * opened, saved or closed.
     */
    var respuestasFicha: SnapshotStateMap<Int, String> = mutableStateMapOf() // Key: ID Pregunta, Value: Texto
    /**
     * A non-null value means a form is open for this student, and guardarFichaPedagogica returns
     * without doing anything while it is null.
     */
    var estudianteFichaSeleccionado by mutableStateOf<HomeResponse?>(null)
        private set

    init {
        val usuario = sharedViewModel.usuario
        val listaGestiones = sharedViewModel.listaGestiones

        // Without a user, no request is made and the error message is set at once, so cursos stays
        // empty.
        if (usuario != null) {
            viewModelScope.launch {
                isLoading = true
                try {
                    // Only the first entry of listaGestiones is used; an empty list sends
                    // id_gestion 3, as the saves do.
                    val request = HomeRequest(
                        id_usuario = usuario.id,
                        rol_usuario = usuario.rol,
                        id_gestion = listaGestiones.firstOrNull()?.id_gestion ?: 3
                    )
                    cursos = RetrofitClient.api.cursos(request)
                } catch (e: Exception) {
                    // Any exception, not only a network one, ends here with error_conexion, and
                    // cursos keeps its previous empty list.
                    mensaje = R.string.error_conexion
                } finally {
                    isLoading = false
                }
            }
        } else {
            mensaje = R.string.error_conexion
        }
    }

    fun guardarCurso(
        id_curso: Int,
        nombre_curso: String,
        id_materia: Int,
        descripcion: String,
        estado: String,
    ) {
        // Only forwards the course to SharedViewModel, so other screens can read the selection
        // from there.
        sharedViewModel.setCursoData(
            id_curso,
            nombre_curso,
            id_materia,
            descripcion,
            estado
        )
    }

    fun verificarYPrepararFicha(estudiante: HomeResponse, onYaLleno: () -> Unit) {
        viewModelScope.launch {
            isLoading = true
            try {
                val fichasExistentes = RetrofitClient.api.obtenerFichaEstudiante(estudiante.id_curso)
                // A non-empty result means a form already exists; the callback runs and no form
                // state is changed.
                if (fichasExistentes.isNotEmpty()) {
                    onYaLleno()
                } else {
                    // Si no hay ficha, cargamos las preguntas si no están cargadas
                    if (preguntasFicha.isEmpty()) {
                        // The questions are cached for the lifetime of this ViewModel and fetched
                        // only once, however many students are opened.
                        preguntasFicha = RetrofitClient.api.obtenerPreguntas()
                    }
                    // The map is cleared before the student is selected, so answers typed for a
                    // previous student never carry over.
                    respuestasFicha.clear()
                    estudianteFichaSeleccionado = estudiante
                }
            } catch (_: Exception) {
                mensaje = R.string.error_conexion
            } finally {
                isLoading = false
            }
        }
    }

    fun guardarFichaPedagogica(onExito: () -> Unit) {
        val estudiante = estudianteFichaSeleccionado ?: return
        viewModelScope.launch {
            isLoading = true
            try {
                val listaRespuestas = mutableListOf<RespuestaFichaRequest>()
                // Flattens the blocks into one entry per question, and unanswered questions are
                // sent with "". For example, blocks of 3 and 2 questions with only question 7
                // answered give 5 entries, four of them empty.
                preguntasFicha.forEach { bloque ->
                    bloque.preguntas.forEach { pregunta ->
                        listaRespuestas.add(
                            RespuestaFichaRequest(
                                id_pregunta = pregunta.id_pregunta,
                                respuesta = respuestasFicha[pregunta.id_pregunta] ?: ""
                            )
                        )
                    }
                }

                val request = FichaPedagogicaRequest(
                    id_estudiante = estudiante.id_curso,
                    preguntas = listaRespuestas
                )

                val response = RetrofitClient.api.registrarFicha(request)
                // A non-2xx reply keeps the form and its answers open and shows error_conexion,
                // while a thrown exception shows R.string.error instead.
                if (response.isSuccessful) {
                    esExito = true
                    // Closes the form before onExito runs, so the callback already sees no
                    // selected student.
                    estudianteFichaSeleccionado = null
                    respuestasFicha.clear()
                    onExito()
                } else {
                    mensaje = R.string.error_conexion
                }
            } catch (_: Exception) {
                mensaje = R.string.error
            } finally {
                isLoading = false
            }
        }
    }

    fun cerrarFicha() {
        // Discards the answers without any request, and the cached preguntasFicha are kept.
        estudianteFichaSeleccionado = null
        respuestasFicha.clear()
    }

    fun limpiarMensaje() {
        mensaje = null
    }
}
