/*
 * Creates FichaEstudianteViewModel with the given SharedViewModel, which its constructor reads at
 * once to start loading.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class FichaEstudianteViewModelFactory(
    private val sharedViewModel: SharedViewModel
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A request for any unrelated class falls through to the exception.
        if (modelClass.isAssignableFrom(FichaEstudianteViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return FichaEstudianteViewModel(sharedViewModel) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
