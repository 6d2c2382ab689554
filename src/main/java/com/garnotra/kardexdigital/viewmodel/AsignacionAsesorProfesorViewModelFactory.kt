package com.garnotra.kardexdigital.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Lets AsignacionAsesorProfesorViewModel receive the given SharedViewModel through its constructor; any other
 * class requested throws.
 */
class AsignacionAsesorProfesorViewModelFactory(
    private val sharedViewModel: SharedViewModel
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if(modelClass.isAssignableFrom(AsignacionAsesorProfesorViewModel::class.java)){
            @Suppress("UNCHECKED_CAST")
            return AsignacionAsesorProfesorViewModel(sharedViewModel) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
