/*
 * Builds the pieces of a student management screen in Compose: a search field, create and cancel
 * buttons, small non-composable forwarders and the body of the edit form. Input travels outward
 * through view-model methods or through the callbacks the caller passes to the form. State comes
 * back in as parameters or is read straight from the view model's edited fields. Error marks
 * appear only once the model's mostrarErroresEditar flag is true, and then only for a blank name,
 * a blank paternal surname or a missing course or specialty.
 */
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
import androidx.compose.ui.res.stringResource
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.Dropdown
import com.garnotra.kardexdigital.model.CursoResponse
import com.garnotra.kardexdigital.model.MateriaResponse

/**
 * The ColumnScope receiver means this can only be called from inside a Column's content lambda. It
 * has no state of its own; every change goes through onBusquedaChange.
 */
@Composable
internal fun ColumnScope.BusquedaField(
    busqueda: String,
    model: EstudianteCrudViewModel
) {
    // The field is controlled: it shows only busqueda, so typed text appears only after the view
    // model updates the state passed back in as busqueda.
    OutlinedTextField(
        value = busqueda,
        onValueChange = { model.onBusquedaChange(it) },
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        label = { Text("Buscar estudiante") },
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
        // Clear button only shown while there is search text
        trailingIcon = {
            if (busqueda.isNotEmpty()) {
                // Clearing sends an empty string through the same onBusquedaChange path as typing,
                // so the model handles a reset like any other edit. Once busqueda comes back
                // empty, the close icon is no longer composed.
                IconButton(onClick = { model.onBusquedaChange("") }) {
                    Icon(Icons.Filled.Close, contentDescription = "Limpiar")
                }
            }
        },
        singleLine = true
    )
}

/**
 * Emits the two buttons with no layout of its own, so their arrangement depends on the scope of
 * the composable that calls this. Each button only triggers a view-model action and reads no
 * result.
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

/**
 * Not composable, so it can be called from any event handler. Like onModificar and
 * onCancelarEdicion below, it passes its argument or call unchanged to one view-model method.
 */
internal fun onMaternoTutorNuevoChange(model: EstudianteCrudViewModel, newValue: String) {
    model.actualizarMaternoTutorEstudianteNuevo(newValue)
}

internal fun onModificar(model: EstudianteCrudViewModel) {
    model.modificarEstudiante()
}

internal fun onCancelarEdicion(model: EstudianteCrudViewModel) {
    model.cancelarEdicion()
}

// Content of the edit dialog: the shown values come from the caller, while the
// error state is taken from the view model's edited fields.
@Composable
internal fun ColumnScope.FormularioEstudiante(
    model: EstudianteCrudViewModel,
    nombre: String, paterno: String, materno: String,
    celularPapa: String, celularMama: String,
    cursos: List<CursoResponse>,
    especialidades: List<MateriaResponse>,
    onNombre: (String) -> Unit, onPaterno: (String) -> Unit, onMaterno: (String) -> Unit,
    onCelularPapa: (String) -> Unit, onCelularMama: (String) -> Unit,
    onCurso: (CursoResponse) -> Unit, onEspecialidad: (MateriaResponse) -> Unit
) {
    // The check reads nombreEstudianteEditado, not the nombre parameter, so the error follows the
    // model's value. isBlank treats whitespace as empty: with errors shown, "  " is flagged and
    // "Ana" is not.
    val errorNombre = model.mostrarErroresEditar && model.nombreEstudianteEditado.isBlank()
    OutlinedTextField(
        value = nombre, onValueChange = onNombre,
        isError = errorNombre,
        supportingText = { if (model.mostrarErroresEditar && model.nombreEstudianteEditado.isBlank()) Text("*") },
        label = { Text("*" + stringResource(R.string.estudiantesc_nombre)) },
        singleLine = true, modifier = Modifier.fillMaxWidth()
    )
    // Same rule for the paternal surname, again checked against the model's edited value rather
    // than the paterno shown in the field.
    val errorPaterno = model.mostrarErroresEditar && model.paternoEstudianteEditado.isBlank()
    OutlinedTextField(
        value = paterno, onValueChange = onPaterno,
        isError = errorPaterno,
        supportingText = { if (model.mostrarErroresEditar && model.paternoEstudianteEditado.isBlank()) Text("*") },
        label = { Text("*" + stringResource(R.string.estudiantesc_apaterno)) },
        singleLine = true, modifier = Modifier.fillMaxWidth()
    )
    // Maternal surname, `celularPapa` and `celularMama` are optional: no error state and no
    // asterisk in their labels.
    OutlinedTextField(
        value = materno, onValueChange = onMaterno,
        label = { Text(stringResource(R.string.estudiantesc_amaterno)) },
        singleLine = true, modifier = Modifier.fillMaxWidth()
    )
    OutlinedTextField(
        value = celularPapa, onValueChange = onCelularPapa,
        label = { Text(stringResource(R.string.estudiantesc_campo3)) },
        singleLine = true, modifier = Modifier.fillMaxWidth()
    )
    OutlinedTextField(
        value = celularMama, onValueChange = onCelularMama,
        label = { Text(stringResource(R.string.estudiantesc_campo4)) },
        singleLine = true, modifier = Modifier.fillMaxWidth()
    )
    // The selected course is read from the view model rather than passed in. Each course is
    // labelled by its nombre_curso. Until errors are shown, the hint
    // text stays visible under the field.
    Dropdown(
        items = cursos,
        selectedItem = model.cursoSeleccionadoEditado,
        onItemSelected = onCurso,
        label = stringResource(R.string.curso),
        itemToString = ::cursoEstudianteLabel,
        isError = model.mostrarErroresEditar && model.cursoSeleccionadoEditado == null,
        supportingText = {
            if (model.mostrarErroresEditar && model.cursoSeleccionadoEditado == null) Text("*")
            else Text(stringResource(R.string.regcentro_ingresar_r))
        }
    )
    // Specialty is required like the course: with errors shown, a null selection turns the field
    // red. Unlike the course dropdown, its supporting text is an empty Text instead of a hint
    // while there is no error.
    Dropdown(
        items = especialidades,
        selectedItem = model.especialidadSeleccionadoEditado,
        onItemSelected = onEspecialidad,
        label = stringResource(R.string.estudiantesc_especialidad),
        itemToString = ::especialidadEstudianteLabel,
        isError = model.mostrarErroresEditar && model.especialidadSeleccionadoEditado == null,
        supportingText = {
            if (model.mostrarErroresEditar && model.especialidadSeleccionadoEditado == null) Text("*")
            else Text("")
        }
    )
}
