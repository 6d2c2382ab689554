package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.Dropdown
import com.garnotra.kardexdigital.model.CursoResponse
import com.garnotra.kardexdigital.model.MateriaResponse
import com.garnotra.kardexdigital.viewmodel.EstudianteCrudViewModel

internal fun onMaternoTutorNuevoChange(model: EstudianteCrudViewModel, it: String) {
    model.actualizarMaternoTutorEstudianteNuevo(it)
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
private fun ColumnScope.FormularioEstudiante(
    model: EstudianteCrudViewModel,
    nombre: String, paterno: String, materno: String,
    campo3: String, campo4: String,
    cursos: List<CursoResponse>,
    especialidades: List<MateriaResponse>,
    onNombre: (String) -> Unit, onPaterno: (String) -> Unit, onMaterno: (String) -> Unit,
    onCampo3: (String) -> Unit, onCampo4: (String) -> Unit,
    onCurso: (CursoResponse) -> Unit, onEspecialidad: (MateriaResponse) -> Unit
) {
    // The error state comes from the view model's edited name, not from the `nombre` value shown
    // here. It appears only once `mostrarErroresEditar` is set, and a name of only spaces counts
    // as missing.
    val errorNombre = model.mostrarErroresEditar && model.nombreEstudianteEditado.isBlank()
    OutlinedTextField(
        value = nombre, onValueChange = onNombre,
        isError = errorNombre,
        supportingText = { if (model.mostrarErroresEditar && model.nombreEstudianteEditado.isBlank()) Text("*") },
        label = { Text("*" + stringResource(R.string.estudiantesc_nombre)) },
        singleLine = true, modifier = Modifier.fillMaxWidth()
    )
    // Required like the name, with the same blank check against the view model's edited value.
    val errorPaterno = model.mostrarErroresEditar && model.paternoEstudianteEditado.isBlank()
    OutlinedTextField(
        value = paterno, onValueChange = onPaterno,
        isError = errorPaterno,
        supportingText = { if (model.mostrarErroresEditar && model.paternoEstudianteEditado.isBlank()) Text("*") },
        label = { Text("*" + stringResource(R.string.estudiantesc_apaterno)) },
        singleLine = true, modifier = Modifier.fillMaxWidth()
    )
    // Maternal surname, `campo3` and `campo4` are optional: no error state and no asterisk in
    // their labels.
    OutlinedTextField(
        value = materno, onValueChange = onMaterno,
        label = { Text(stringResource(R.string.estudiantesc_amaterno)) },
        singleLine = true, modifier = Modifier.fillMaxWidth()
    )
    OutlinedTextField(
        value = campo3, onValueChange = onCampo3,
        label = { Text(stringResource(R.string.estudiantesc_campo3)) },
        singleLine = true, modifier = Modifier.fillMaxWidth()
    )
    OutlinedTextField(
        value = campo4, onValueChange = onCampo4,
        label = { Text(stringResource(R.string.estudiantesc_campo4)) },
        singleLine = true, modifier = Modifier.fillMaxWidth()
    )
    // The selected course is read from the view model rather than passed in. Each course is
    // labelled as name, a space, then number, e.g. "Primero 2". Until errors are shown, the hint
    // text stays visible under the field.
    Dropdown(
        items = cursos,
        seleccionado = model.cursoSeleccionadoEditado,
        onSeleccionar = onCurso,
        etiquetaCampo = stringResource(R.string.curso),
        obtenerNombre = { "${it.idCurso.naC_Nombre} ${it.idCurso.numeroCurso}" },
        isError = model.mostrarErroresEditar && model.cursoSeleccionadoEditado == null,
        supportingText = {
            if (model.mostrarErroresEditar && model.cursoSeleccionadoEditado == null) Text("*")
            else Text(stringResource(R.string.regcentro_ingresar_r))
        }
    )
    // A missing specialty is flagged only after errors are shown. Otherwise the supporting text is
    // an empty string instead of a hint.
    Dropdown(
        items = especialidades,
        seleccionado = model.especialidadSeleccionadoEditado,
        onSeleccionar = onEspecialidad,
        etiquetaCampo = stringResource(R.string.estudiantesc_especialidad),
        obtenerNombre = { it.niveL_Nombre },
        isError = model.mostrarErroresEditar && model.especialidadSeleccionadoEditado == null,
        supportingText = {
            if (model.mostrarErroresEditar && model.especialidadSeleccionadoEditado == null) Text("*")
            else Text("")
        }
    )
}
