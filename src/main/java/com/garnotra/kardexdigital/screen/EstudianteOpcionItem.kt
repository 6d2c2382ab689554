/*
 * Renders one menu option as an OptionCard. It uses the item's dynamic text when present and its
 * string resource otherwise, and attaches the matching click handler.
 */
package com.garnotra.kardexdigital.screen

import android.content.Context

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController

import com.garnotra.kardexdigital.components.OptionCard
import com.garnotra.kardexdigital.model.EstudianteOpcionMenu
import com.garnotra.kardexdigital.viewmodel.EstudianteOpcionViewModel

@Composable
fun EstudianteOpcionItem(items: List<EstudianteOpcionMenu>, index: Int, context: Context, rol: String, navController: NavController, estudianteOpcionViewModel: EstudianteOpcionViewModel) {
    // When textoDinamico is null, textoResId must be set, or the !! throws.
    val textoDinamico = items[index].textoDinamico
        ?: stringResource(items[index].textoResId!!)

    OptionCard(
        title = textoDinamico,
        iconRes = items[index].iconoResId,
        onClick = remember(items[index], context, rol, navController, estudianteOpcionViewModel) {
            // The handler is rebuilt only when the option, context, role, controller or view model
            // changes, so recompositions reuse the same lambda.
            EstudianteOpcionClick(opcion = items[index], context = context, rol = rol, navController = navController, estudianteOpcionViewModel = estudianteOpcionViewModel)
        }
    )
}
