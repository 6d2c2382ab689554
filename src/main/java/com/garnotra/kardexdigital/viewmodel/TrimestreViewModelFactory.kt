/*
 * Builds TrimestreViewModel with the given SharedViewModel, because the default provider cannot
 * pass constructor arguments; any other requested class throws IllegalArgumentException.
 */
package com.garnotra.kardexdigital.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class TrimestreViewModelFactory(
    private val sharedViewModel: SharedViewModel
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if(modelClass.isAssignableFrom(TrimestreViewModel::class.java)){
            // The cast holds because the check above means T is TrimestreViewModel or one of its
            // supertypes.
            @Suppress("UNCHECKED_CAST")
            return TrimestreViewModel(sharedViewModel) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
