/*
 * Builds ListaEstudianteRiesgoViewModel instances carrying the given SharedViewModel so
 * ViewModelProvider can pass that argument; any other requested class ends in
 * IllegalArgumentException.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ListaEstudianteRiesgoViewModelFactory(
    private val sharedViewModel: SharedViewModel
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ListaEstudianteRiesgoViewModel::class.java)) {
            return ListaEstudianteRiesgoViewModel(sharedViewModel) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
