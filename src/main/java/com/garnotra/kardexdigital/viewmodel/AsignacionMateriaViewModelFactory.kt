package com.garnotra.kardexdigital.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Lets AsignacionMateriaViewModel receive the given SharedViewModel through its constructor; any other
 * class requested throws.
 */
class AsignacionMateriaViewModelFactory(
    private val sharedViewModel: SharedViewModel
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if(modelClass.isAssignableFrom(AsignacionMateriaViewModel::class.java)){
            @Suppress("UNCHECKED_CAST")
            return AsignacionMateriaViewModel(sharedViewModel) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
