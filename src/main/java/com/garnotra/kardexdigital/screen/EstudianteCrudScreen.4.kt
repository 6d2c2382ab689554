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

// Form fields of the new-student dialog: student, parent and tutor inputs,
// plus the course and specialty dropdowns.
@Composable
private fun ColumnScope.EstudianteFormFields(
    model: EstudianteCrudViewModel,
    cursos: List<CursoResponse>,
    especialidades: List<MateriaResponse>
) {

    // Fields render top to bottom in this order inside the caller's column. Error styling waits
    // for mostrarErrores, so an untouched form shows no red. isBlank means input of only spaces
    // still counts as missing.
    OutlinedTextField(
        value = model.nombreEstudianteNuevo,
        onValueChange = model::onNombreEstudianteNuevoChange,
        label = { Text(stringResource(R.string.nombre_estudiante)) },
        modifier = Modifier.fillMaxWidth(),
        supportingText = { model.NombreEstudianteNuevoSupporting() },
        isError = model.mostrarErrores && model.nombreEstudianteNuevo.isBlank(),
        singleLine = true
    )
    OutlinedTextField(
        value = model.paternoEstudianteNuevo,
        onValueChange = model::onPaternoEstudianteNuevoChange,
        label = { Text(stringResource(R.string.paterno_estudiante)) },
        modifier = Modifier.fillMaxWidth(),
        supportingText = { model.PaternoEstudianteNuevoSupporting() },
        isError = model.mostrarErrores && model.paternoEstudianteNuevo.isBlank(),
        singleLine = true
    )
    // This field has no isError or supportingText, so a blank value is never flagged here. The
    // same holds for both phone fields and the tutor's maternal surname.
    OutlinedTextField(
        value = model.maternoEstudianteNuevo,
        onValueChange = model::onMaternoEstudianteNuevoChange,
        label = { Text(stringResource(R.string.materno_estudiante)) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true
    )
    OutlinedTextField(
        value = model.celularPapaNuevo,
        onValueChange = model::onCelularPapaNuevoChange,
        label = { Text(stringResource(R.string.celular_papa)) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true
    )
    OutlinedTextField(
        value = model.celularMamaNuevo,
        onValueChange = model::onCelularMamaNuevoChange,
        label = { Text(stringResource(R.string.celular_mama)) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true
    )
    // The label joins grado and paralelo with no separator, e.g. grado 3 and paralelo A show as
    // "3A".
    Dropdown(
        options = cursos,
        selectedOption = model.cursoSeleccionadoNuevo,
        onOptionSelected = model::onCursoSeleccionadoNuevoChange,
        label = stringResource(R.string.curso),
        optionLabel = { "${it.grado}${it.paralelo}" },
        isError = model.mostrarErrores && model.cursoSeleccionadoNuevo == null,
        supportingText = { model.CursoSupporting() }
    )
    // Same rule as the course dropdown: the error shows only while no specialty is selected and
    // mostrarErrores is set.
    Dropdown(
        options = especialidades,
        selectedOption = model.especialidadSeleccionadoNuevo,
        onOptionSelected = model::onEspecialidadSeleccionadoNuevoChange,
        label = stringResource(R.string.estudiantesc_especialidad),
        optionLabel = { it.nombre },
        isError = model.mostrarErrores && model.especialidadSeleccionadoNuevo == null,
        supportingText = { model.EspecialidadSupporting() }

    )
    // The tutor's CI and names follow the student-name rule: they are marked only when blank after
    // mostrarErrores is set.
    OutlinedTextField(
        value = model.ciTutorNuevo,
        onValueChange = model::onCiTutorNuevoChange,
        label = { Text(stringResource(R.string.ci_tutor)) },
        supportingText = { model.CiTutorSupporting() },
        modifier = Modifier.fillMaxWidth(),
        isError = model.mostrarErrores && model.ciTutorNuevo.isBlank(),
        singleLine = true

    )
    OutlinedTextField(
        value = model.nombreTutorNuevo,
        onValueChange = model::onNombreTutorNuevoChange,
        label = { Text(stringResource(R.string.nombre_tutor)) },
        supportingText = { model.NombreTutorSupporting() },
        modifier = Modifier.fillMaxWidth(),
        isError = model.mostrarErrores && model.nombreTutorNuevo.isBlank(),
        singleLine = true
    )
    OutlinedTextField(
        value = model.paternoTutorNuevo,
        onValueChange = model::onPaternoTutorNuevoChange,
        label = { Text(stringResource(R.string.paterno_tutor)) },
        supportingText = { model.PaternoTutorSupporting() },
        modifier = Modifier.fillMaxWidth(),
        isError = model.mostrarErrores && model.paternoTutorNuevo.isBlank(),
        singleLine = true
    )
    OutlinedTextField(
        value = model.maternoTutorNuevo,
        onValueChange = model::onMaternoTutorNuevoChange,
        label = { Text(stringResource(R.string.materno_tutor)) },
        modifier = Modifier.fillMaxWidth(),
        singleLine = true
    )
}
