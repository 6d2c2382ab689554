package com.garnotra.kardexdigital.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Factory para crear instancias de [MateriaRiesgoEstudianteViewModel] con dependencias.
 *
 * @property sharedViewModel ViewModel compartido que se entrega al ViewModel creado.
 */
class MateriaRiesgoEstudianteViewModelFactory(
    private val sharedViewModel: SharedViewModel
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a requested supertype such as ViewModel, which still
        // receives this class.
        if (modelClass.isAssignableFrom(MateriaRiesgoEstudianteViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return MateriaRiesgoEstudianteViewModel(sharedViewModel) as T
        }
        // Any other requested class is rejected, so this factory builds one type only.
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
