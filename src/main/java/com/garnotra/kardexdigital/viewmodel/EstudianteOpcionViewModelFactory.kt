/*
 * Builds EstudianteOpcionViewModel instances for ViewModelProvider and passes the given
 * SharedViewModel into each one it creates.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class EstudianteOpcionViewModelFactory(
    private val sharedViewModel: SharedViewModel
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype of EstudianteOpcionViewModel, and any other
        // class falls through to the exception.
        if (modelClass.isAssignableFrom(EstudianteOpcionViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return EstudianteOpcionViewModel(sharedViewModel) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
