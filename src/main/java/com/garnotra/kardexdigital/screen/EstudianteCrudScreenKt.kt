package com.garnotra.kardexdigital.screen

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.garnotra.kardexdigital.viewmodel.EstudianteCrudViewModel

@Composable
private fun ColumnScope.BusquedaField(
    s: String,
    model: EstudianteCrudViewModel
) {
    // The field is controlled: it shows only s, so typed text appears only after the view model
    // updates the state passed back in as s.
    OutlinedTextField(
        value = s,
        onValueChange = { model.onBusquedaChange(it) },
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        label = { Text("Buscar estudiante") },
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
        // Clear button only shown while there is search text
        trailingIcon = {
            if (s.isNotEmpty()) {
                // Clearing goes through the same onBusquedaChange path as typing, so an empty
                // query is handled exactly like the user deleting the text.
                IconButton(onClick = { model.onBusquedaChange("") }) {
                    Icon(Icons.Filled.Close, contentDescription = "Limpiar")
                }
            }
        },
        singleLine = true
    )
}

/**
 * Adds one grid cell per student and must be called inside a lazy grid's content block.
 */
private fun LazyGridScope.EstudiantesItems(
    list: List<EstudianteEntity>,
    model: EstudianteCrudViewModel,
    controller: NavController
) {
    // Padding before the shadow leaves a gap between cards. clip = true makes the white background
    // follow the 12 dp rounded corners.
    items(list) { item ->
        Column(
            modifier = Modifier
                .padding(6.dp)
                .shadow(
                    elevation = 8.dp,
                    shape = RoundedCornerShape(12.dp),
                    clip = true
                )
                .background(Color.White)
                .padding(4.dp)
        ) {
            Text(
                "${item.nombre}",
                modifier = Modifier.padding(2.dp),
                textAlign = TextAlign.Start
            )
            Spacer(Modifier.size(4.dp))
            Text(
                "${item.apellidos}",
                modifier = Modifier.padding(2.dp),
                textAlign = TextAlign.Center
            )
            // The id is URL-encoded before it becomes part of the route, so characters such as "/"
            // or "?" in its string form cannot break the route pattern.
            TextButton(
                onClick = {
                    controller.navigate("EstudiantesDetalleScreen/${Uri.encode(item.id.toString())}")
                }
            ) {
                Text(
                    "Ver",
                    modifier = Modifier.padding(2.dp),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Emits two sibling buttons with no layout of its own, so the caller's container decides how they
 * are arranged.
 */
@Composable
private fun CrearAcciones(model: EstudianteCrudViewModel) {
    TextButton(onClick = { model.crearEstudiante() }) {
        Text("Crear")
    }
    TextButton(onClick = { model.cancelarCrear() }) {
        Text("Cancelar")
    }
}
