/*
 * Binds one student to the view model as a no-argument callback for places that take a () -> Unit.
 */
package com.garnotra.kardexdigital.screen

import com.garnotra.kardexdigital.model.Estudiante2Response
import com.garnotra.kardexdigital.viewmodel.EstudianteCrudViewModel

/**
 * Carga las preguntas y muestra la ficha del estudiante.
 */
internal class CargarPreguntasYMostrarFichaAction(
    private val estudianteCrudViewModel: EstudianteCrudViewModel,
    private val estudiante: Estudiante2Response
) : () -> Unit {
    override fun invoke() {
        // Each invocation forwards the same student captured at construction.
        estudianteCrudViewModel.cargarPreguntasYMostrarFicha(estudiante)
    }
}
