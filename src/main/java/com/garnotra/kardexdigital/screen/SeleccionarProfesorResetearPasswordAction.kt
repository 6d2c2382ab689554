package com.garnotra.kardexdigital.screen

import com.garnotra.kardexdigital.model.ProfesorResponse
import com.garnotra.kardexdigital.viewmodel.ProfesorViewModel

/**
 * When invoked, passes this card's profesor to seleccionarProfesorResetearPassword on the
 * ProfesorViewModel.
 */
class SeleccionarProfesorResetearPasswordAction(private val profesorViewModel: ProfesorViewModel,private val profesor: ProfesorResponse) :
    () -> Unit {
    override fun invoke() {
        profesorViewModel.seleccionarProfesorResetearPassword(profesor)
    }
}
