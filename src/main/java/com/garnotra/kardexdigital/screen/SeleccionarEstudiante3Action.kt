package com.garnotra.kardexdigital.screen

import com.garnotra.kardexdigital.model.Estudiante2Response
import com.garnotra.kardexdigital.viewmodel.EstudianteCrudViewModel

/**
 * Selecciona estudiante 3.
 */
internal class SeleccionarEstudiante3Action(
    private val estudianteCrudViewModel: EstudianteCrudViewModel,
    private val estudiante: Estudiante2Response
) : () -> Unit {
    /**
     * Sends the captured student to the third selection path. Nothing here guards against repeated
     * calls.
     */
    override fun invoke() {
        estudianteCrudViewModel.seleccionarEstudiante3(estudiante)
    }
}
