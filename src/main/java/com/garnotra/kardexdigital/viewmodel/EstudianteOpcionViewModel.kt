/*
 * Holds Compose state for a student options screen and turns menu choices into routes, dialogs or
 * data stored in SharedViewModel. On creation it loads a student list that depends on the user's
 * role, then the current trimester, and copies the trimester fields into SharedViewModel. Some
 * actions set navigateToScreen at once. Others open a student picker, and confirming it picks the
 * route and stores the chosen student. navigateToScreen stays set until doneNavigating clears it.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.EstudianteEspecialidadTecnicaRequest
import com.garnotra.kardexdigital.model.EstudianteResponse
import com.garnotra.kardexdigital.model.TrimestreResponse
import com.garnotra.kardexdigital.navigation.Routes
import com.garnotra.kardexdigital.network.RetrofitClient
import kotlinx.coroutines.launch

class EstudianteOpcionViewModel(
    private val sharedViewModel: SharedViewModel,
) : ViewModel() {
    
    /**
     * Each private mutableStateOf backs a delegated property with a private setter, so Compose
     * readers recompose on change while only this class writes.
     */
    private var estudiantesState = mutableStateOf<List<EstudianteResponse>>(emptyList())
    var estudiantes: List<EstudianteResponse> by estudiantesState
        private set

    private var trimestreState = mutableStateOf<TrimestreResponse?>(null)
    var trimestre: TrimestreResponse? by trimestreState
        private set

    /**
     * Holds a string resource id, not text; null means no message.
     */
    private var mensajeState = mutableStateOf<Int?>(null)
    var mensaje: Int? by mensajeState
        private set

    private var isLoadingState = mutableStateOf(false)
    var isLoading: Boolean by isLoadingState
        private set

    // --- Estado del Diálogo ---
    private var showDialogState = mutableStateOf(false)
    var showDialog: Boolean by showDialogState
        private set

    private var selectedActionState = mutableStateOf<String?>(null)
    var selectedAction: String? by selectedActionState
        private set

    private var estudianteSeleccionadoState = mutableStateOf<EstudianteResponse?>(null)
    var estudianteSeleccionado: EstudianteResponse? by estudianteSeleccionadoState
        private set

    /**
     * One-shot navigation request: a non-null route stays pending until doneNavigating resets it.
     */
    private var navigateToScreenState = mutableStateOf<Routes?>(null)
    var navigateToScreen: Routes? by navigateToScreenState
        private set

    private var showAsesorDialogState = mutableStateOf(false)
    var showAsesorDialog: Boolean by showAsesorDialogState
        private set

    private var showIaDialogState = mutableStateOf(false)

    var showIaDialog : Boolean by showIaDialogState
        private set

    /**
     * These three adviser fields keep public setters so input can write them directly;
     * closeAsesorDialog resets them.
     */
    private var numeroAsesorState = mutableStateOf("")
    var numeroAsesor: String by numeroAsesorState

    private var fechaAsesorState = mutableStateOf("")
    var fechaAsesor: String by fechaAsesorState

    private var horaAsesorState = mutableStateOf("")
    var horaAsesor: String by horaAsesorState

    /**
     * Loading starts only when both usuario and curso are already present in SharedViewModel;
     * otherwise only the error message is set.
     */
    init {

        val usuario = sharedViewModel.usuario
        val seccion = sharedViewModel.curso

        if (seccion != null && usuario != null) {

            viewModelScope.launch {

                isLoading = true
                mensaje = null

                try {

                    // --- PRIMERO: CARGAR LOS DATOS ---
                    if (usuario.rol == "PADRE_FAMILIA") {
                        // Parents use a different endpoint than staff roles, and the first result
                        // becomes the current student, with a null phone number replaced by a
                        // placeholder.
                        estudiantes = RetrofitClient.api.estudiante(seccion.id_curso)

                        // With an empty list no student is stored, and the trimester still loads.
                        if (estudiantes.isNotEmpty()) sharedViewModel.setEstudianteData( estudiantes[0].id_estudiante, estudiantes[0].nombre_estudiante,
                            estudiantes[0].celular_papa ?: "No registrado", estudiantes[0].celular_mama ?: "No registrado")
                    }

                    // The role checks are separate ifs; a rol that matches none leaves estudiantes
                    // as the empty initial list.
                    if (usuario.rol == "PROFESOR-AREA:HUMANIDADES" ||
                        usuario.rol == "DIRECTOR" ||
                        usuario.rol == "SECRETARIO") {
                        estudiantes = RetrofitClient.api.estudiantes(seccion.id_curso)
                    }

                    if (usuario.rol == "PROFESOR-AREA:TECNICA") {
                        val request =
                            EstudianteEspecialidadTecnicaRequest( seccion.nombre_curso, seccion.id_curso )
                        estudiantes = RetrofitClient.api.estudiantesEspecialidadTecnica( request )
                    }

                    trimestre = RetrofitClient.api.obtenerTrimestre()
                    // A null trimester falls back to id 0 and empty strings, so setTrimestreData
                    // is still called.
                    val trimestreId = trimestre?.id_trimestre ?: 0
                    val nombreTrimestre = trimestre?.nombre_trimestre ?: ""
                    val habilitarLlenado = trimestre?.habilitar_llenado ?: ""
                    val habilitarCitacionAsesor = trimestre?.habilitar_citacion ?: ""
                    sharedViewModel.setTrimestreData(
                        trimestreId, nombreTrimestre, habilitarLlenado, habilitarCitacionAsesor
                    )

                } catch (e: Exception) {
                    // Any failure, including the trimester call after the students have loaded,
                    // shows the connection error; data already assigned stays.
                    mensaje = R.string.error_conexion
                }

                // Reached after success or after a caught failure, so the loading flag is cleared
                // either way.
                isLoading = false
            }

        } else {
            mensaje = R.string.error_conexion
        }
    }

    fun actualizarDialog(showAsesor: Boolean) {
        showAsesorDialog = showAsesor
    }

    fun actualizarFecha( fecha : String ) {
        fechaAsesor = fecha
    }

    fun actualizarIaDialog(showIa: Boolean) {
        showIaDialog = showIa
    }

    /**
     * selectedAction is recorded before the when, so ids that return early also leave it set; only
     * the three viewing actions reach the student picker.
     */
    fun onOptionClicked(actionId: String) {
        selectedAction = actionId

        when (actionId) {
            "FICHA_ESTUDIANTE" -> {} // <-- Abre el Dialog
            "VER_OBSERVACION" -> {}// <-- Abre el Dialog
            "LLENADO_NOTAS" -> { navigateToScreen = Routes.registroNotas; return }
            "VER_PERMISO" -> {} // <-- Abre el Dialog
            "LLENADO_RIESGO" -> { navigateToScreen = Routes.registroEstudianteRiesgo; return }
            "ASISTENTE" -> { showIaDialog = true; return }
            "ESTUDIANTES" -> { navigateToScreen = Routes.crudEstudiante; return }
            "REG_OBSERVACION" -> { navigateToScreen = Routes.RegistroObservacion; return }
            "REG_PERMISO" -> { navigateToScreen = Routes.RegistroPermiso; return }
            "ASESOR" -> { showAsesorDialog = true; return }
            else -> { return } // Salir
        }

        // Clearing the previous pick means that confirming without choosing a student gives the
        // error message.
        estudianteSeleccionado = null
        showDialog = true
    }

    fun onEstudianteSeleccionado(estudiante: EstudianteResponse) {
        estudianteSeleccionado = estudiante
    }


    fun onConfirmDialog() {
        showDialog = false

        // The route depends only on selectedAction; any action other than the three viewing ones
        // gives null, so no navigation.
        navigateToScreen = when (selectedAction){

                "FICHA_ESTUDIANTE" -> Routes.Diagnostico
                "VER_OBSERVACION" -> Routes.Kardex
                "VER_PERMISO" -> Routes.VerPermiso

                else -> null}

        val estudiante = estudianteSeleccionado

        // Phones are passed as received here, unlike the placeholder used for parents during
        // loading.
        if(estudiante != null){

            sharedViewModel.setEstudianteData( estudiante.id_estudiante, estudiante.nombre_estudiante,
                estudiante.celular_papa, estudiante.celular_mama )
        }
        else {
            mensaje = R.string.error_conexion
        }

        selectedAction = null

    }

    fun doneNavigating() {
        navigateToScreen = null
    }

    fun closeAsesorDialog() {
        showAsesorDialog = false
        numeroAsesor = ""
        fechaAsesor = ""
        horaAsesor = ""
    }

    /**
     * Cancels the picker without navigating and forgets both the action and any chosen student.
     */
    fun closeDialog() {
        showDialog = false
        selectedAction = null
        estudianteSeleccionado = null
    }

    fun guardarDatosCitacion() {

        // All three adviser fields must be non-blank; otherwise the error message is set and
        // nothing is stored, so for example a blank hora blocks saving.
        if(numeroAsesor.isBlank() || fechaAsesor.isBlank() || horaAsesor.isBlank()) {
            mensaje = R.string.error_conexion
        } else {
            // Saving neither hides the dialog nor clears the fields; closeAsesorDialog does that.
            sharedViewModel.setCitacionData(numeroAsesor, fechaAsesor, horaAsesor)
        }

    }


}
