/*
 * Lets a ViewModelProvider create ProfesorViewModel with the given SharedViewModel in its
 * constructor, which the default no-argument factory cannot supply; requesting any other class
 * throws IllegalArgumentException.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

// --- El Factory (Fábrica) para el ProfesorViewModel ---
class ProfesorViewModelFactory(
    private val sharedViewModel: SharedViewModel
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ProfesorViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ProfesorViewModel(sharedViewModel) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
