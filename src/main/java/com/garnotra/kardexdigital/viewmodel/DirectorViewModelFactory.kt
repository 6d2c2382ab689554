/*
 * Builds DirectorViewModel around the given SharedViewModel, so a ViewModelProvider can create a
 * ViewModel whose constructor needs an argument.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

// --- El Factory (Fábrica) para el DirectorViewModel ---
class DirectorViewModelFactory(
    private val sharedViewModel: SharedViewModel
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(DirectorViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return DirectorViewModel(sharedViewModel) as T
        }
        // A requested class that DirectorViewModel cannot be assigned to is rejected here.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
