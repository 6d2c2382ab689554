package com.garnotra.kardexdigital.screen

import com.garnotra.kardexdigital.model.ProfesorResponse
import com.garnotra.kardexdigital.viewmodel.ProfesorViewModel

/**
 * When invoked, passes this card's profesor to seleccionarProfesor3 on the shared view model.
 */
class SeleccionarProfesor3Action(private val profesorViewModel: ProfesorViewModel, private val profesor: ProfesorResponse) :
    () -> Unit {
    override fun invoke() {
        profesorViewModel.seleccionarProfesor3(profesor)
    }
}
