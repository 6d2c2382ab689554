/*
 * Builds RegistroObservacionEstudianteViewModel with the given SharedViewModel when
 * ViewModelProvider asks for it; any other requested class throws IllegalArgumentException.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RegistroObservacionEstudianteViewModelFactory(
    private val sharedViewModel: SharedViewModel
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Also passes when a supertype such as ViewModel is requested.
        if (modelClass.isAssignableFrom(RegistroObservacionEstudianteViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return RegistroObservacionEstudianteViewModel(sharedViewModel) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
