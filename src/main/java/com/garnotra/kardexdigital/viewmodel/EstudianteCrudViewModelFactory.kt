/*
 * Lets a ViewModelProvider build EstudianteCrudViewModel around the supplied SharedViewModel;
 * requesting any other class throws IllegalArgumentException.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class EstudianteCrudViewModelFactory(
    private val sharedViewModel: SharedViewModel
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts supertypes of EstudianteCrudViewModel, such as ViewModel
        // itself.
        if (modelClass.isAssignableFrom(EstudianteCrudViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return EstudianteCrudViewModel(sharedViewModel) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
