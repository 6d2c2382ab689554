package com.garnotra.kardexdigital.screen

import com.garnotra.kardexdigital.model.Estudiante2Response
import com.garnotra.kardexdigital.viewmodel.EstudianteCrudViewModel

/**
 * Selecciona estudiante 2.
 */
internal class SeleccionarEstudiante2Action(
    private val estudianteCrudViewModel: EstudianteCrudViewModel,
    private val estudiante: Estudiante2Response
) : () -> Unit {
    /**
     * Sends the captured student to the second selection path. Repeated calls repeat the
     * selection.
     */
    override fun invoke() {
        estudianteCrudViewModel.seleccionarEstudiante2(estudiante)
    }
}
