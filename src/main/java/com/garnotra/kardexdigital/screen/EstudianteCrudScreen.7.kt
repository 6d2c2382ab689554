package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garnotra.kardexdigital.model.Pregunta
import com.garnotra.kardexdigital.viewmodel.EstudianteCrudViewModel

// Lays out the questions of the student file form: each section title, then the input for each question.
@Composable
fun ColumnScope.PreguntasFichaContent(
    model: EstudianteCrudViewModel
) {
    model.preguntasFicha.forEach { sections ->
        Text(
            text = sections.nombre_seccion,
            modifier = Modifier
                .padding(top = 16.dp, bottom = 8.dp),
            color = Color(0xFF013176)
        )

        sections.preguntas.forEach { pregunta ->
            val valorActual = model.respuestasFicha[pregunta.id_pregunta] ?: ""

            // A tipo_control other than these three shows no input, but the spacer is still added.
            when (pregunta.tipo_control) {
                // -------------------------
                // TEXTO
                // -------------------------
                "TEXTO" -> {
                    OutlinedTextField(
                        value = valorActual,
                        onValueChange = { textoChanged(model, pregunta, it) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("input_pregunta_${pregunta.id_pregunta}"),
                        label = { preguntaTextoContent(pregunta) })
                }

                // -------------------------
                // SI_NO
                // -------------------------
                "SI_NO" -> {
                    Column(
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top,
                        modifier = Modifier.padding(vertical = 4.dp)
                    ) {
                        Text(text = pregunta.enunciado)
                        Row(
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // The selected state compares the stored answer with these exact
                            // labels, accent included, so an answer saved as "SI" or "sí" shows
                            // neither button selected.
                            val options = listOf("SÍ", "NO")
                            options.forEach { option ->
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.Start,
                                    modifier = Modifier
                                ) {
                                    // Tags combine the question id and the option text, so two
                                    // options with the same text in one question would share a
                                    // tag.
                                    RadioButton(
                                        selected = (valorActual == option),
                                        onClick = { radioSelected(model, pregunta, option) },
                                        modifier = Modifier.testTag("radio_${pregunta.id_pregunta}_$option")
                                    )
                                    Text(text = option, modifier = Modifier.padding(end = 12.dp))
                                }
                            }
                        }
                    }
                }
                // -------------------------
                // MULTIPLE
                // -------------------------
                "MULTIPLE" -> {
                    // A null opciones gives an empty list, so only the statement is shown. The
                    // split does not trim, so in "A, B" the second option is " B", and stored
                    // answers must match that spacing.
                    val opciones = pregunta.opciones?.split(",") ?: emptyList()
                    Column(
                        horizontalAlignment = Alignment.Start,
                        verticalArrangement = Arrangement.Top,
                        modifier = Modifier.padding(vertical = 4.dp)
                    ) {
                        Text(text = pregunta.enunciado, fontWeight = FontWeight.Bold)
                        opciones.forEach { opcion ->
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Start,
                                modifier = Modifier
                            ) {
                                // The selected options are stored as one comma-separated answer
                                val isChecked = valorActual.split(",").contains(opcion)
                                // The whole current answer is passed so the helper can rebuild the
                                // comma-separated list. An option text that contains a comma would
                                // be split into two entries and never shows as checked.
                                Checkbox(
                                    checked = isChecked,
                                    onCheckedChange = {
                                        checkboxChanged(valorActual, opcion, model, pregunta, it)
                                    },
                                    modifier = Modifier.testTag("check_${pregunta.id_pregunta}_$opcion")
                                )
                                Text(text = opcion)
                            }
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.height(12.dp))
        }
    }
}
