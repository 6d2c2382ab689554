/*
 * Shows the courses held by AdminCursoViewModel as clickable cards in an adaptive grid, under a
 * top bar whose back arrow pops the navigation back stack. The SharedViewModel goes into the
 * factory that builds AdminCursoViewModel. The screen reads three values from that model: the
 * loading flag, an optional error message resource and the course list. Tapping a card sends that
 * course's fields to guardarCurso, along with a callback that opens the student CRUD route.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.CursoCardItem
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.model.HomeResponse
import com.garnotra.kardexdigital.navigation.Routes
import com.garnotra.kardexdigital.viewmodel.AdminCursoViewModel
import com.garnotra.kardexdigital.viewmodel.AdminCursoViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel

/**
 * Both view models default to viewModel(), so they are scoped to the nearest ViewModelStoreOwner.
 * The factory that receives sharedViewModel is used only when that owner has no
 * AdminCursoViewModel yet.
 */
@Composable
fun AdminCursoScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    adminCursoViewModel: AdminCursoViewModel = viewModel(factory = AdminCursoViewModelFactory(sharedViewModel))
) {
    val loading = adminCursoViewModel.isLoading
    val error = adminCursoViewModel.errorMensaje
    val cursos = adminCursoViewModel.cursos

    Scaffold(
        topBar = {
            TopAppBar(
                title = { AdminCursoTitle() },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        AdminCursoBackIcon()
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF013176),
                    titleContentColor = Color.White
                )
            )
        }
    ) { paddingValues ->

        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues).widthIn(max = 600.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // LoadingDialog is called on every composition with the current flag, and the dialog
            // itself decides whether to show.
            LoadingDialog(loading, stringResource(R.string.mensaje_cargando))

            // errorMensaje is a nullable string resource id, so nothing is added when it is null
            // and the id is resolved through stringResource otherwise.
            error?.let{
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = stringResource(it),
                    color = MaterialTheme.colorScheme.error
                )
            }

            // Adaptive fits as many columns of at least 300dp as the width allows. For example,
            // 868dp available inside the padding gives (868 + 16) / (300 + 16) = 2.8, rounded down
            // to 2 columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 300.dp),
                modifier = Modifier.widthIn(max = 900.dp).fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {

                // No key is supplied, so each card is identified by its position in cursos.
                items(cursos){ course ->

                    AdminCursoItem(
                        course = course,
                        onClick = {
                            adminCursoViewModel.guardarCurso(
                                course.id_curso,
                                course.nombre_curso,
                                course.id_materia,
                                course.descripcion,
                                course.estado_curso
                            ) {
                                // Navigation runs only when guardarCurso invokes this trailing
                                // callback, not directly on the click.
                                navController.navigate(Routes.crudEstudiante.route)
                            }
                        }
                    )
                }
            }
        }

    }
}

/**
 * Maps a HomeResponse onto the shared card: the course name becomes the title, the description
 * becomes the text, and every card uses the same curso drawable. onClick is passed positionally as
 * the fourth argument.
 */
@Composable
fun AdminCursoItem(course: HomeResponse, onClick: () -> Unit) {
    CursoCardItem(
        title = course.nombre_curso,
        description = course.descripcion,
        imagePlaceHolder = R.drawable.curso,
        onClick
    )
}

@Composable
fun AdminCursoTitle() {
    Text(stringResource(R.string.cursos))
}

@Composable
fun AdminCursoBackIcon() {
    // The icon is tinted white to stay visible on the dark top bar color set above. Its content
    // description comes from a string resource.
    Icon(
        imageVector = Icons.AutoMirrored.Default.ArrowBack,
        contentDescription = stringResource(R.string.back_button),
        tint = Color.White
    )
}
