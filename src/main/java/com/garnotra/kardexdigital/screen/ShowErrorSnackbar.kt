package com.garnotra.kardexdigital.screen

import androidx.compose.material3.SnackbarHostState

// Muestra el mensaje de error en el snackbar
suspend fun showErrorSnackbar(snackbarHostState: SnackbarHostState, error: String) {
    // Suspends until this snackbar is dismissed, so the calling coroutine waits for it.
    snackbarHostState.showSnackbar(error)
}
