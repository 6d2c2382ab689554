package com.garnotra.kardexdigital.screen

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.FActionButton
import com.garnotra.kardexdigital.viewmodel.EstudianteCrudViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EstudianteCrudTopBar(controller: NavController) {
    TopAppBar(
        title = { EstudianteCrudTitle() },
        navigationIcon = {
            IconButton(
                onClick = { controller.popBackStack() }
            ) {
                BackIcon()
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            titleContentColor = Color.White,
            containerColor = Color(0xFF013176)
        )
    )
}

@Composable
fun EstudianteCrudFab(model: EstudianteCrudViewModel) {
    // Uses the same container colour as the top bar, so the two should change together.
    FActionButton(
        onclickFun = { model.mostrarDialogoCrear() },
        imgRes = R.drawable.baseline_add_box_24,
        iconDescription = "Crear Estudiante",
        containerColor = Color(0xFF013176),
        iconColor = Color.White
    )
}

// Green background for a successful operation, red otherwise
@Composable
fun EstudianteCrudSnackbarHost(state: SnackbarHostState, exito: Boolean) {
    // exito is read when the snackbar composes, so it should be set before the message is shown;
    // changing it while a message is visible recolours that message.
    SnackbarHost(
        hostState = state,
        snackbar = { data ->
            Snackbar(
                snackbarData = data,
                containerColor = if (exito) Color(0xFF2E7D32) else Color(0xFFC62828),
                contentColor = Color.White
            )
        }
    )
}

@Composable
private fun EstudianteCrudTitle(model: EstudianteCrudViewModel = viewModel()) {
    val texto = if (model.isEditing) "Editar Estudiante" else "Crear Estudiante"
    Text(texto)
}

@Composable
private fun BackIcon() {
    Icon(
        imageVector = Icons.AutoMirrored.Default.ArrowBack,
        contentDescription = "Regresar"
    )
}
