/*
 * Lets a ViewModelProvider build AdminHomeViewModel with the given SharedViewModel passed to its
 * constructor; any other requested class throws IllegalArgumentException.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AdminHomeViewModelFactory(
    private val sharedViewModel: SharedViewModel
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(AdminHomeViewModel::class.java)) {
            // The unchecked cast holds because the check above means T is this class or a
            // supertype.
            @Suppress("UNCHECKED_CAST")
            return AdminHomeViewModel(sharedViewModel) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
