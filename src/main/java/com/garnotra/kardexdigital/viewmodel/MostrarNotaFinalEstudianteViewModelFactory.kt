package com.garnotra.kardexdigital.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Factory para crear instancias de [MostrarNotaFinalEstudianteViewModel] con dependencias.
 *
 * @property sharedViewModel ViewModel compartido que se entrega al ViewModel creado.
 */
class MostrarNotaFinalEstudianteViewModelFactory(
    private val sharedViewModel: SharedViewModel
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(MostrarNotaFinalEstudianteViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return MostrarNotaFinalEstudianteViewModel(sharedViewModel) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
