/*
 * Adds one lazy-grid cell for each entry of listaEstudianteRiesgo and renders it with
 * EstudianteItem. Every cell also gets the course name, the appointment date and time, and the
 * same snackbar host.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.SnackbarHostState

import com.garnotra.kardexdigital.model.DatosCitacion
import com.garnotra.kardexdigital.model.HomeResponse
import com.garnotra.kardexdigital.model.ListaEstudianteRiesgoResponse

fun LazyGridScope.itemsGridContent(
    listaEstudianteRiesgo: List<ListaEstudianteRiesgoResponse>,
    curso: HomeResponse?,
    datosCitacion: DatosCitacion?,
    snackbarHostState: SnackbarHostState
) {
    // No key is passed, so each cell is identified by its position. If curso or datosCitacion is
    // null, the matching text fields become empty strings.
    items(
        items = listaEstudianteRiesgo
    ) { estudianteUi ->
        EstudianteItem(
            estudianteUi,
            curso?.nombre_curso ?: "",
            datosCitacion?.fechaCitacion ?: "",
            datosCitacion?.horaCitacion ?: "",
            snackbarHostState
        )
    }
}
