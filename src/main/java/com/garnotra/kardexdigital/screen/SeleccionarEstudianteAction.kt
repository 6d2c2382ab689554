/*
 * Binds one student to the view model's selection as a no-argument callback, for use where a () ->
 * Unit is expected.
 */
package com.garnotra.kardexdigital.screen

import com.garnotra.kardexdigital.model.Estudiante2Response
import com.garnotra.kardexdigital.viewmodel.EstudianteCrudViewModel

/**
 * Selecciona estudiante.
 */
internal class SeleccionarEstudianteAction(
    private val estudianteCrudViewModel: EstudianteCrudViewModel,
    private val estudiante: Estudiante2Response
) : () -> Unit {
    override fun invoke() {
        estudianteCrudViewModel.seleccionarEstudiante(estudiante)
    }
}
