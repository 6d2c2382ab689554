/*
 * Creates RegistroEstudianteRiesgoViewModel with the given SharedViewModel for ViewModelProvider;
 * other classes throw IllegalArgumentException.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RegistroEstudianteRiesgoViewModelFactory(
    private val sharedViewModel: SharedViewModel
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(RegistroEstudianteRiesgoViewModel::class.java)) {
            // The cast holds because isAssignableFrom was checked just above.
            @Suppress("UNCHECKED_CAST")
            return RegistroEstudianteRiesgoViewModel(sharedViewModel) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
