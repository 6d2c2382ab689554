/*
 * Builds VerPermisoEstudianteViewModel with the given SharedViewModel, so the permission screen
 * reads the student chosen earlier; requesting any other class throws IllegalArgumentException.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class VerPermisoEstudianteViewModelFactory(
    private val sharedViewModel: SharedViewModel
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if(modelClass.isAssignableFrom(VerPermisoEstudianteViewModel::class.java)){
            @Suppress("UNCHECKED_CAST")
            return VerPermisoEstudianteViewModel(sharedViewModel) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
