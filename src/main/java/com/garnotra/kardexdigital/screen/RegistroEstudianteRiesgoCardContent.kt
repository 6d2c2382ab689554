/*
 * Renders one student's risk card: the name, three risk checkboxes and a preliminary grade field
 * that accepts digits only. No control changes state itself. Each one hands a copy of the student,
 * with one field changed, to vm.actualizarAlumno. The shown values come only from the estudiante
 * parameter, so a change appears once the caller recomposes with the updated object.
 * RiesgoOptionRow supplies the checkbox-and-label row used for each of the three flags.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.model.EstudianteRiesgoTabla
import com.garnotra.kardexdigital.viewmodel.RegistroEstudianteRiesgoViewModel

/**
 * Every handler builds its copy from estudiante as it was at this composition, so the view model
 * always receives a whole student rather than a single changed value.
 */
@Composable
fun ColumnScope.RegistroEstudianteRiesgoCardContent(
    estudiante: EstudianteRiesgoTabla,
    vm: RegistroEstudianteRiesgoViewModel
) {
    Column(Modifier.padding(12.dp)) {
        Text(estudiante.nombre, style = MaterialTheme.typography.titleMedium, color = Color(0xFF013176))
        Spacer(Modifier.height(8.dp))
        // Test tags append estudiante.id, so id 7 gives no_asiste_regularmente_7, which keeps the
        // tags distinct when several cards are on screen.
        RiesgoOptionRow(
            label = stringResource(R.string.regestriesgo_no_asiste_regularmente),
            checked = estudiante.noAsisteRegularmente,
            modifier = Modifier.testTag("no_asiste_regularmente_${estudiante.id}"),
            onCheckedChange = { vm.actualizarAlumno(estudiante.copy(noAsisteRegularmente = it)) }
        )
        RiesgoOptionRow(
            label = stringResource(R.string.regestriesgo_incumple_tareas),
            checked = estudiante.incumpleTareas,
            modifier = Modifier.testTag("incumple_tareas_${estudiante.id}"),
            onCheckedChange = { vm.actualizarAlumno(estudiante.copy(incumpleTareas = it)) }
        )
        RiesgoOptionRow(
            label = stringResource(R.string.regestriesgo_notas_bajas),
            checked = estudiante.notasBajas,
            modifier = Modifier.testTag("notas_bajas_${estudiante.id}"),
            onCheckedChange = { vm.actualizarAlumno(estudiante.copy(notasBajas = it)) }
        )
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(
            value = estudiante.notaPreliminar,
            onValueChange = { newValue ->
                // Solo permitir números
                if (newValue.all { it.isDigit() }) {
                    // Input such as 12 is forwarded, while 1a, -3 or 4.5 is dropped and the field
                    // keeps its previous text. An empty string passes the check, so the field can
                    // be cleared. Char.isDigit also accepts non-ASCII digits.
                    vm.actualizarAlumno(estudiante.copy(notaPreliminar = newValue))
                }
            },
            label = { Text(stringResource(R.string.regestriesgo_nota_preliminar)) },
            modifier = Modifier
                .fillMaxWidth()
                .testTag("nota_${estudiante.id}"),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true
        )
    }
}

/**
 * Una opción de riesgo: la casilla y su etiqueta en una fila. El modifier (con su test tag) va en
 * la casilla.
 */
@Composable
fun RiesgoOptionRow(
    label: String,
    checked: Boolean,
    modifier: Modifier = Modifier,
    onCheckedChange: (Boolean) -> Unit
) {
    // Only the Checkbox has a change handler, so tapping the label text does not toggle the
    // option.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = modifier
        )
        Text(label)
    }
}
