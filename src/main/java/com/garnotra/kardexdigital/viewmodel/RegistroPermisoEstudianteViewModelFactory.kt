/*
 * Builds RegistroPermisoEstudianteViewModel with the SharedViewModel it was given, which the
 * default provider cannot supply; requesting any unrelated class throws IllegalArgumentException.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RegistroPermisoEstudianteViewModelFactory(
    private val sharedViewModel: SharedViewModel
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(RegistroPermisoEstudianteViewModel::class.java)) {
            return RegistroPermisoEstudianteViewModel(sharedViewModel) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
