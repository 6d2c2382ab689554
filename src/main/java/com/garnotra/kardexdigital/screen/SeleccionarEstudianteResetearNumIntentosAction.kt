package com.garnotra.kardexdigital.screen

import com.garnotra.kardexdigital.model.Estudiante2Response
import com.garnotra.kardexdigital.viewmodel.EstudianteCrudViewModel

/**
 * Selecciona el estudiante cuyos intentos se resetean.
 */
internal class SeleccionarEstudianteResetearNumIntentosAction(
    private val estudianteCrudViewModel: EstudianteCrudViewModel,
    private val estudiante: Estudiante2Response
) : () -> Unit {
    /**
     * Sends the captured student to the attempts reset selection. Nothing here guards against
     * repeated calls.
     */
    override fun invoke() {
        estudianteCrudViewModel.seleccionarEstudianteResetearNumIntentos(estudiante)
    }
}
