/*
 * Renders one course cell of a grid and decides what tapping it does. The course is picked from
 * items by index, and a tap first stores its fields through homeViewModel, then either navigates
 * to the student route or sets showDialog, which the caller owns.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.garnotra.kardexdigital.model.HomeResponse
import com.garnotra.kardexdigital.model.LoginResponse
import com.garnotra.kardexdigital.navigation.Routes
import com.garnotra.kardexdigital.viewmodel.HomeViewModel

@Composable
fun CursoGridItemContent(
    items: List<HomeResponse>,
    homeViewModel: HomeViewModel,
    usuario: LoginResponse?,
    navController: NavController,
    showDialog: MutableState<Boolean>,
    index: Int
) {
        // index must lie within items, or this throws IndexOutOfBoundsException.
        val curso = items[index]
        // Only active courses (estado 1) can be opened; others show the dialog
        val onClick: () -> Unit = {
            homeViewModel.guardarCurso(curso.id_curso, curso.nombre_curso, curso.id_materia, curso.descripcion, curso.estado_curso)
            if (curso.estado_curso.toIntOrNull() == 1) {
                // A null usuario falls to the else branch and navigates directly.
                if (usuario?.rol == "PADRE_FAMILIA") {
                    // Navigation happens only if and when the view model runs this callback.
                    homeViewModel.verificarYPrepararFicha(curso) { navController.navigate(Routes.estudiante.route) }
                } else {
                    navController.navigate(Routes.estudiante.route)
                }
            } else {
                // Reached for any other estado_curso, including text that does not parse, since
                // toIntOrNull then gives null.
                showDialog.value = true
            }
        }
        CursoItem(curso, onClick)
}
