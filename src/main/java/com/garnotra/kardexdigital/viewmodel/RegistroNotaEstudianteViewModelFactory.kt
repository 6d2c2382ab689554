/*
 * Creates RegistroNotaEstudianteViewModel with the given SharedViewModel, because the default
 * provider cannot pass constructor arguments. A request for any unrelated class throws
 * IllegalArgumentException.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RegistroNotaEstudianteViewModelFactory(
    private val sharedViewModel: SharedViewModel
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(RegistroNotaEstudianteViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return RegistroNotaEstudianteViewModel(sharedViewModel) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
