/*
 * Returns a click handler for one student menu option, and nothing runs until that handler is
 * invoked. The sign-out id closes the task's activities, but only when the context is an Activity;
 * otherwise the as? cast gives null and the click does nothing. For the "padre_familia" role, four
 * option ids navigate to their own routes. Every other id, and every option for any other role,
 * goes to the view model.
 */
package com.garnotra.kardexdigital.screen

import android.app.Activity
import android.content.Context

import androidx.navigation.NavController

import com.garnotra.kardexdigital.model.EstudianteOpcionMenu
import com.garnotra.kardexdigital.navigation.Routes
import com.garnotra.kardexdigital.viewmodel.EstudianteOpcionViewModel

import java.util.Locale

fun EstudianteOpcionClick(opcion: EstudianteOpcionMenu, context: Context, rol: String, navController: NavController, estudianteOpcionViewModel: EstudianteOpcionViewModel): () -> Unit = {
    if (opcion.idTecnico == "CERRAR_SESION") {
        // Esto cierra la App y sale a la Pantalla de Inicio
        (context as? Activity)?.finishAffinity()
    } else {
        when (rol.lowercase(Locale.ROOT)) {
            "padre_familia" -> {
                when (opcion.idTecnico) {
                    "VER_OBSERVACION" -> {
                        navController.navigate(Routes.Kardex.route)
                    }

                    "NOTA_FINAL_ESTUDIANTE" -> {
                        navController.navigate(Routes.notaFinalEstudiante.route)
                    }

                    "VER_PERMISO" -> {
                        navController.navigate(Routes.VerPermiso.route)
                    }

                    "MATERIA_RIESGO" -> {
                        navController.navigate(Routes.materiaRiesgo.route)
                    }

                    else -> {
                        // Ids this role has no route for fall back to the view model, just like
                        // other roles.
                        estudianteOpcionViewModel.onOptionClicked(opcion.idTecnico)
                    }
                }//when
            }
            else -> {
                estudianteOpcionViewModel.onOptionClicked(opcion.idTecnico)
            }

        }
    }
}
