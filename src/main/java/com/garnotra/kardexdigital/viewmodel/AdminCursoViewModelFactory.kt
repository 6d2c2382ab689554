/*
 * Gives a ViewModelProvider an AdminCursoViewModel built around the given SharedViewModel; a
 * request for any other class throws.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AdminCursoViewModelFactory(
    private val sharedViewModel: SharedViewModel
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a supertype such as ViewModel itself, which then gets this
        // class.
        if (modelClass.isAssignableFrom(AdminCursoViewModel::class.java)) {
            return AdminCursoViewModel(sharedViewModel) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
