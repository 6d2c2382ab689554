/*
 * Hands one student to the view model's Kardex preparation, with navigation to the Kardex as the
 * follow-up callback.
 */
package com.garnotra.kardexdigital.screen

import androidx.navigation.NavController
import com.garnotra.kardexdigital.model.Estudiante2Response
import com.garnotra.kardexdigital.viewmodel.EstudianteCrudViewModel

/**
 * Prepara y redirige al Kardex.
 */
internal class PrepararKardexEstudianteAction(
    private val estudianteCrudViewModel: EstudianteCrudViewModel,
    private val estudiante: Estudiante2Response,
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        // Navigation is passed here, not run; the view model decides when to call it.
        estudianteCrudViewModel.prepararKardexEstudiante(
            estudiante,
            NavigateToKardexAction(navController)
        )
    }
}
