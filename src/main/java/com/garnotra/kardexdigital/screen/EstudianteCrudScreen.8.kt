package com.garnotra.kardexdigital.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garnotra.kardexdigital.model.Pregunta
import com.garnotra.kardexdigital.viewmodel.EstudianteCrudViewModel

// Guarda la respuesta escrita para una pregunta
fun actualizarRespuesta(model: EstudianteCrudViewModel, pregunta: Pregunta, nuevaRespuesta: String) {
    // Keyed by id_pregunta, so a later answer replaces the earlier one.
    model.respuestasFicha[pregunta.id_pregunta] = nuevaRespuesta
}

/**
 * Muestra el enunciado completo de una pregunta.
 */
@Composable
fun MostrarEnunciado(pregunta: Pregunta) {
    Text(pregunta.enunciado)
}

// Actualiza la respuesta de una pregunta simple
/**
 * Actualiza la respuesta de una pregunta simple.
 * Si el estudiante vuelve a responder la misma pregunta, se sobrescribe el valor anterior.
 */
fun actualizarRespuestaSimple(model: EstudianteCrudViewModel, pregunta: Pregunta, respuesta: String) {
    model.respuestasFicha[pregunta.id_pregunta] = respuesta
}

// Actualiza la selección de opciones en preguntas de selección múltiple
/**
 * Actualiza la selección de opciones para preguntas de tipo selección múltiple.
 * Si una opción se selecciona, se agrega; si se deselecciona, se elimina.
 * Las opciones seleccionadas se almacenan como una cadena separada por comas.
 */
fun actualizarSeleccionMultiple(
    model: EstudianteCrudViewModel,
    pregunta: Pregunta,
    opcion: String,
    seleccionada: Boolean,
    respuestaActual: String
) {
    // Convierte la respuesta actual a una lista mutable
    val seleccion = respuestaActual.split(",").filter { it.isNotEmpty() }.toMutableList()

    // An empty respuestaActual splits to one blank entry, which the filter drops, so no leading
    // comma appears. Adding does not check for an existing entry, and removing drops only the
    // first match. For example, "a,b" with "c" selected becomes "a,b,c", and "a" deselected
    // becomes "b".
    if (seleccionada) {
        // Agrega la opción si fue seleccionada
        seleccion.add(opcion)
    } else {
        // Elimina la opción si fue deseleccionada
        seleccion.remove(opcion)
    }

    // Guarda la nueva selección en el mapa de respuestas
    model.respuestasFicha[pregunta.id_pregunta] = seleccion.joinToString(",")
}
