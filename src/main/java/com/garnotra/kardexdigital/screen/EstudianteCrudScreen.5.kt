package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garnotra.kardexdigital.viewmodel.EstudianteCrudViewModel

// Form for creating a new student and, optionally, a new guardian. Required fields
// show an error text once the model asks for errors to be shown.
@Composable
fun EstudianteCrudScreen(
    model: EstudianteCrudViewModel,
) {

    // The border uses onPrimaryContainer while the content uses onTertiaryContainer, so both
    // colours follow the current MaterialTheme.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        border = BorderStroke(2.dp, MaterialTheme.colorScheme.onPrimaryContainer),
        colors = CardDefaults.cardColors(
            contentColor = MaterialTheme.colorScheme.onTertiaryContainer
        ),
    ) {

        Column(modifier=Modifier.padding(8.dp)){

            Text("Crear",
                style= MaterialTheme.typography.displayMedium,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth())

            // The student block and the tutor block below depend on separate flags, so either,
            // both or neither can show; with both off, the card holds only the title.
            if(model.nuevoEstudiante){
                // Blank means empty or whitespace only, so "  " still counts as missing. The same
                // test appears in isError and in supportingText; change both together or the red
                // outline and the message will disagree.
                OutlinedTextField(
                    value = model.nombreEstudianteNuevo,
                    onValueChange = {
                        model.actualizarNombreEstudianteNuevo(it)
                    },
                    label = {
                        Text("Nombre del estudiante")
                    },
                    maxLines = 1,
                    modifier = Modifier.fillMaxWidth(),
                    isError =  model.mostrarErrores && model.nombreEstudianteNuevo.isBlank(),
                    supportingText = {
                        if (model.mostrarErrores && model.nombreEstudianteNuevo.isBlank()) {
                            // Until the model sets mostrarErrores, an empty required field stays
                            // unmarked, so a fresh form opens without error text.
                            Text("Este campo es obligatorio")
                        }
                    }
                )
                OutlinedTextField(
                    value = model.paternoEstudianteNuevo,
                    onValueChange = {
                        model.actualizarPaternoEstudianteNuevo(it)
                    },
                    label = {
                        Text("Apellido paterno")
                    },
                    maxLines = 1,
                    modifier = Modifier.fillMaxWidth(),
                    isError =  model.mostrarErrores && model.paternoEstudianteNuevo.isBlank(),
                    supportingText = {
                        if (model.mostrarErrores && model.paternoEstudianteNuevo.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    }
                )
                // No isError here, so the maternal surname is optional and never shows the
                // required message.
                OutlinedTextField(
                    value = model.maternoEstudianteNuevo,
                    onValueChange = {
                        model.actualizarMaternoEstudianteNuevo(it)
                    },
                    label = {
                        Text("Apellido materno")
                    },
                    maxLines = 1,
                    modifier = Modifier.fillMaxWidth()
                )
                // The phone fields are optional and, unlike the name fields, set no maxLines = 1,
                // so long input may wrap onto more lines.
                OutlinedTextField(
                    value = model.celularPapaEstudianteNuevo,
                    onValueChange = {
                        model.actualizarCelularPapaEstudianteNuevo(it)
                    },
                    label = {
                        Text("Celular del padre")
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                )
                OutlinedTextField(
                    value = model.celularMamaEstudianteNuevo,
                    onValueChange = {
                        model.actualizarCelularMamaEstudianteNuevo(it)
                    },
                    label = {
                        Text("Celular de la madre")
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                )
                // A course counts as missing only while the selection is null; the error lambda
                // repeats the isError test, so keep the two aligned.
                SelectorLista(
                    lista = model.cursos,
                    seleccionado = model.cursoSeleccionadoNuevo,
                    onSeleccionado = {
                        model.actualizarCursoEstudianteNuevo(it)
                    },
                    getLabel = {it.nombre_curso},
                    label = "Selecciona el curso",
                    isError = model.mostrarErrores && model.cursoSeleccionadoNuevo == null,
                    error = {
                        if (model.mostrarErrores && model.cursoSeleccionadoNuevo == null) {
                            Text("Este campo es obligatorio")
                        }
                    }
                )
                // The specialty options come from model.materias and are labelled by
                // nombre_materia; as with the course, a null selection is the only missing state.
                SelectorLista(
                    lista = model.materias,
                    seleccionado = model.especialidadSeleccionadoNuevo,
                    onSeleccionado = {
                        model.actualizarEspecialidadEstudianteNuevo(it)
                    },
                    getLabel = {it.nombre_materia},
                    label = "Selecciona la especialidad",
                    isError = model.mostrarErrores && model.especialidadSeleccionadoNuevo == null,
                    error = {
                        if (model.mostrarErrores && model.especialidadSeleccionadoNuevo == null) {
                            Text("Este campo es obligatorio")
                        }
                    }
                )
            }

            // When this block shows, the tutor CI, first name and paternal surname are all
            // required; the tutor has no maternal surname field.
            if(model.nuevoTutor){
                OutlinedTextField(
                    value = model.ciTutorNuevo,
                    onValueChange = {
                        model.actualizarCiTutorEstudianteNuevo(it)
                    },
                    label = {
                        Text("CI del tutor del estudiante")
                    },
                    maxLines = 1,
                    modifier = Modifier.fillMaxWidth(),
                    isError =  model.mostrarErrores && model.ciTutorNuevo.isBlank(),
                    supportingText = {
                        if (model.mostrarErrores && model.ciTutorNuevo.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    }
                )

                OutlinedTextField(
                    value = model.nombreTutorNuevo,
                    onValueChange = {
                        model.actualizarNombreTutorEstudianteNuevo(it)
                    },
                    label = {
                        Text("Nombre del tutor del estudiante")
                    },
                    maxLines = 1,
                    modifier = Modifier.fillMaxWidth(),
                    isError =  model.mostrarErrores && model.nombreTutorNuevo.isBlank(),
                    supportingText = {
                        if (model.mostrarErrores && model.nombreTutorNuevo.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    }
                )

                OutlinedTextField(
                    value = model.paternoTutorNuevo,
                    onValueChange = {
                        model.actualizarPaternoTutorEstudianteNuevo(it)
                    },
                    label = {
                        Text("Apellido paterno del tutor del estudiante")
                    },
                    maxLines = 1,
                    modifier = Modifier.fillMaxWidth(),
                    isError =  model.mostrarErrores && model.paternoTutorNuevo.isBlank(),
                    supportingText = {
                        if (model.mostrarErrores && model.paternoTutorNuevo.isBlank()) {
                            Text("Este campo es obligatorio")
                        }
                    }
                )

            }

        }
    }

}
