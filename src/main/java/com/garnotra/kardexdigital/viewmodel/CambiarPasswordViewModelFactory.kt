/*
 * Builds a CambiarPasswordViewModel for a ViewModelProvider, passing it the SharedViewModel given
 * to this factory.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CambiarPasswordViewModelFactory(
    private val sharedViewModel: SharedViewModel
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A request for CambiarPasswordViewModel or one of its supertypes passes this check; any
        // other class throws below.
        if (modelClass.isAssignableFrom(CambiarPasswordViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return CambiarPasswordViewModel(sharedViewModel) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
