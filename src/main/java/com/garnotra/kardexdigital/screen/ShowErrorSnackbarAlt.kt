/*
 * Shows the error text in the snackbar and suspends until it is dismissed, so it must be called
 * from a coroutine.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.material3.SnackbarHostState

suspend fun showErrorSnackbarAlt(snackbarHostState: SnackbarHostState, error: String) {
    snackbarHostState.showSnackbar(error)
}
