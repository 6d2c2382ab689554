package com.garnotra.kardexdigital.viewmodel

import androidx.lifecycle.ViewModel

/**
 * View model de la pantalla de administración; los datos del usuario se leen de sharedViewModel.
 */
class AdminHomeViewModel(private val sharedViewModel: SharedViewModel) : ViewModel()
