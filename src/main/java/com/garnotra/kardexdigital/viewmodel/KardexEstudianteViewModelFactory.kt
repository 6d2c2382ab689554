/*
 * Builds KardexEstudianteViewModel instances carrying the given SharedViewModel so
 * ViewModelProvider can create them; any other requested class ends in IllegalArgumentException.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class KardexEstudianteViewModelFactory(
    private val sharedViewModel: SharedViewModel
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(KardexEstudianteViewModel::class.java)) {
            return KardexEstudianteViewModel(sharedViewModel) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
