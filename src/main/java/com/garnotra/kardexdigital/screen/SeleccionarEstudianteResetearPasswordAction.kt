package com.garnotra.kardexdigital.screen

import com.garnotra.kardexdigital.model.Estudiante2Response
import com.garnotra.kardexdigital.viewmodel.EstudianteCrudViewModel

/**
 * Selecciona el estudiante cuya contraseña se resetea.
 */
internal class SeleccionarEstudianteResetearPasswordAction(
    private val estudianteCrudViewModel: EstudianteCrudViewModel,
    private val estudiante: Estudiante2Response
) : () -> Unit {
    /**
     * Sends the captured student to the password reset selection. Repeated calls repeat the
     * selection.
     */
    override fun invoke() {
        estudianteCrudViewModel.seleccionarEstudianteResetearPassword(estudiante)
    }
}
