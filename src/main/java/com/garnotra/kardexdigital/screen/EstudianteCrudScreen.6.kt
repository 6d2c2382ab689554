package com.garnotra.kardexdigital.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garnotra.kardexdigital.model.CursoResponse
import com.garnotra.kardexdigital.model.MateriaResponse
import com.garnotra.kardexdigital.viewmodel.EstudianteCrudViewModel

/**
 * Forwards the text exactly as typed, with no trimming, so the blank check below decides
 * emptiness.
 */
private fun nombreEstudianteChanged(model: EstudianteCrudViewModel, newValue: String) { // Crea una funcion
    model.actualizarNombreEstudiante(newValue) // Pasa el valor real al ViewModel
} // Termina esta parte de la logica
@Composable // Dibuja una pantalla de jetpack compose
private fun nombreEstudianteError(model: EstudianteCrudViewModel) { // Crea una funcion
    // The message appears only after the edit form has turned on mostrarErroresEditar, so
    // untouched fields stay quiet; isBlank also treats a name of only spaces as missing.
    if (model.mostrarErroresEditar && model.nombreEstudianteEditado.isBlank()) { // Evalua si mostrar un error o no cuando el usuario quiere editar a un estudiante y cuando el nombre es blanco
        Text("Este campo es obligatorio") // Pone el texto
    } // Termina esta parte de la logica
} // Termina esta parte de la logica

private fun paternoEstudianteChanged(model: EstudianteCrudViewModel, newValue: String) { // Crea una funcion
    model.actualizarPaternoEstudiante(newValue) // Pasa el valor real al ViewModel
} // Termina esta parte de la logica
@Composable // Dibuja una pantalla de jetpack compose
private fun paternoEstudianteError(model: EstudianteCrudViewModel) { // Crea una funcion
    // Same rule as the first name: shown only once edit errors are switched on and the paternal
    // surname is empty or only whitespace.
    if (model.mostrarErroresEditar && model.paternoEstudianteEditado.isBlank()) { // Evalua si mostrar un error o no cuando el usuario quiere editar a un estudiante y cuando el paterno es blanco
        Text("Este campo es obligatorio") // Pone el texto
    } // Termina esta parte de la logica
} // Termina esta parte de la logica

private fun maternoEstudianteChanged(model: EstudianteCrudViewModel, newValue: String) = // Crea una funcion
    model.actualizarMaternoEstudiante(newValue) // Pasa el valor real al ViewModel

private fun celularPapaEstudianteChanged(model: EstudianteCrudViewModel, newValue: String) = // Crea una funcion
    model.actualizarCelularPapaEstudiante(newValue) // Pasa el valor real al ViewModel

private fun celularMamaEstudianteChanged(model: EstudianteCrudViewModel, newValue: String) = // Crea una funcion
    model.actualizarCelularMamaEstudiante(newValue) // Pasa el valor real al ViewModel

private fun cursoEstudianteChanged(model: EstudianteCrudViewModel, newValue: CursoResponse) = // Crea una funcion
    model.actualizarCursoEstudiante(newValue) // Pasa el valor real al ViewModel

/**
 * Gives the text used for a curso entry, taken straight from nombre_curso.
 */
private fun cursoEstudianteLabel(curso: CursoResponse): String = curso.nombre_curso // Crea una funcion
@Composable // Dibuja una pantalla de jetpack compose
private fun cursoEstudianteError(model: EstudianteCrudViewModel) { // Crea una funcion
    // The curso is checked for null rather than blank because it is picked as a CursoResponse
    // object, not typed.
    if (model.mostrarErroresEditar && model.cursoSeleccionadoEditado == null) { // Evalua si mostrar un error o no cuando el usuario quiere editar a un estudiante y cuando el curso es nulo
        Text("Este campo es obligatorio") // Pone el texto
    } // Termina esta parte de la logica
} // Termina esta parte de la logica

private fun especialidadEstudianteChanged(model: EstudianteCrudViewModel, newValue: MateriaResponse) = // Crea una funcion
    model.actualizarEspecialidadEstudiante(newValue) // Pasa el valor real al ViewModel

/**
 * Gives the text used for an especialidad entry, taken from nombre_materia.
 */
private fun especialidadEstudianteLabel(materia: MateriaResponse): String = // Crea una funcion
    materia.nombre_materia // Devuelve el nombre de la materia
@Composable // Dibuja una pantalla de jetpack compose
private fun especialidadEstudianteError(model: EstudianteCrudViewModel) { // Crea una funcion
    // Same null rule as curso, for the chosen especialidad MateriaResponse.
    if (model.mostrarErroresEditar && model.especialidadSeleccionadoEditado  == null) { // Evalua si mostrar un error o no cuando el usuario quiere editar a un estudiante y cuando la especialidad es nula
        Text("Este campo es obligatorio") // Pone el texto
    } // Termina esta parte de la logica
} // Termina esta parte de la logica

/**
 * The Usuario handlers write to the account fields, kept apart from the Estudiante fields above.
 */
private fun ciUsuarioChanged(model: EstudianteCrudViewModel, newValue: String) =
    model.actualizarCiUsuario(newValue)

private fun nombreUsuarioChanged(model: EstudianteCrudViewModel, newValue: String) =
    model.actualizarNombreUsuario(newValue)

private fun paternoUsuarioChanged(model: EstudianteCrudViewModel, newValue: String) =
    model.actualizarPaternoUsuario(newValue)

private fun maternoUsuarioChanged(model: EstudianteCrudViewModel, newValue: String) =
    model.actualizarMaternoUsuario(newValue)

/**
 * Each reset action has a matching cancel handler; both simply call the ViewModel.
 */
private fun onResetearPassword(model: EstudianteCrudViewModel) = model.resetearPassword()

private fun onCancelarResetearPassword(model: EstudianteCrudViewModel) = model.cancelarResetearPassword()

private fun onResetearNumIntentos(model: EstudianteCrudViewModel) = model.resetearNumIntentos()

private fun onCancelarResetearNumIntentos(model: EstudianteCrudViewModel) = model.cancelarResetearNumIntentos()

private fun onGuardarFichaPedagogica(model: EstudianteCrudViewModel) = model.guardarFichaPedagogica()

private fun onCerrarFicha(model: EstudianteCrudViewModel) = model.cerrarFicha()
