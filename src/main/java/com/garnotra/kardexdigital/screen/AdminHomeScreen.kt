/*
 * Shows a role-dependent home menu for staff users as a grid of tappable option cards inside a
 * Scaffold. The signed-in user comes from SharedViewModel, and its rol decides three things: which
 * top bar appears (drawer menu or back arrow), whether a welcome card is shown, and which options
 * fill the grid. Each option's localized title does three jobs: it is the text on the card, the
 * key for its icon in a title-to-drawable map, and the branch label for its click action. Clicking
 * a card either navigates to a Routes destination or finishes the task to leave the app. The
 * caller owns the navigation drawer and passes in its DrawerState plus a coroutine scope that can
 * open it.
 */
package com.garnotra.kardexdigital.screen

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.DatosUsuariosCard
import com.garnotra.kardexdigital.components.OptionCard
import com.garnotra.kardexdigital.navigation.Routes
import com.garnotra.kardexdigital.viewmodel.AdminHomeViewModel
import com.garnotra.kardexdigital.viewmodel.AdminHomeViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * viewModel() returns the instance scoped to the current ViewModelStoreOwner. Unless the caller
 * passes the SharedViewModel that holds the signed-in user, usuario may be null, and this screen
 * then shows a back-arrow bar and an empty grid.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminHomeScreen(
    navController: NavController,
    drawerState: DrawerState,
    scope: CoroutineScope,
    sharedViewModel: SharedViewModel = viewModel(),
    adminHomeViewModel: AdminHomeViewModel = viewModel(factory = AdminHomeViewModelFactory(sharedViewModel))
) {

    // The context serves two purposes: resolving every option title and, at the logout branch,
    // being cast to an Activity.
    val context = LocalContext.current

    // Keys are resolved with the same getString calls as the grid titles, so a lookup matches
    // under the active locale. Both assignment options share one drawable. Because mapOf keeps the
    // last value for a duplicate key, two resources that resolve to identical text would share one
    // entry.
    val imagenesPorOpcion = mapOf(
        context.getString(R.string.admin_opcion_gestion) to R.drawable.baseline_date_range_24,
        context.getString(R.string.admin_opcion_trimestre) to R.drawable.baseline_leaderboard_24,
        context.getString(R.string.admin_opcion_curso) to R.drawable.curso,
        context.getString(R.string.admin_opcion_materia) to R.drawable.baseline_library_books_24,
        context.getString(R.string.admin_opcion_asig_materia) to R.drawable.baseline_account_tree_24,
        context.getString(R.string.admin_opcion_asig_asesor) to R.drawable.baseline_account_tree_24,
        context.getString(R.string.admin_opcion_director) to R.drawable.director,
        context.getString(R.string.admin_opcion_secretario) to R.drawable.secretario,
        context.getString(R.string.admin_opcion_profesor) to R.drawable.profesor,
        context.getString(R.string.admin_opcion_estudiante) to R.drawable.estudiante,
        context.getString(R.string.estudiante_opcion_cerrar) to R.drawable.baseline_logout_24
    )

    // A null user, or one whose role matches no branch below, falls through to the back-arrow bar,
    // gets no welcome card and gets an empty option list.
    val usuario = sharedViewModel.usuario

    Scaffold (
        topBar = {
            if ( usuario?.rol == "ADMINISTRADOR") {
                // This check is case-sensitive, while the grid lowercases the role. A role such as
                // "Administrador" therefore gets the back-arrow bar but still gets the full
                // administrator grid.
                TopAppBar(
                    title = { Text("Admin") },
                    navigationIcon = {
                        IconButton(onClick = { scope.launch { drawerState.open() } }) {
                            // drawerState.open() is a suspend call, so it must run in the passed
                            // scope rather than directly in the click lambda.
                            Icon(Icons.Default.Menu, contentDescription = "Abrir menú", tint = Color.White)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF013176), titleContentColor = Color.White)
                )
            } else {
                // Secretary and director users land here. The arrow pops this screen off the back
                // stack instead of opening the drawer.
                TopAppBar(
                    title = {
                        Text("Inicio")
                    },
                    navigationIcon = {
                        IconButton(onClick = { navController.popBackStack() }) {
                            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atrás", tint = Color.White)
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF013176), titleContentColor = Color.White)
                )
            }
        }
    ) { paddingValues->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .widthIn(max = 800.dp)
                .padding(paddingValues)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The pair's empty first element acts as a blank label, so the card shows only the
            // role text under the greeting.
            if (usuario?.rol == "ADMINISTRADOR") {
                DatosUsuariosCard(
                    "BIENVENIDO(A)",
                    listOf(
                        "" to "ADMINISTRADOR",
                    )
                )
            }
            // Adaptive fits as many 150dp-minimum columns as the width allows and splits any
            // leftover space evenly; for example, 328dp of width gives two columns of 164dp each.
            // weight(1f) gives the grid the height left below the welcome card, so the grid
            // scrolls inside that space.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 150.dp),
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                // Administrators get 11 options. Secretario and director get the same 9 options,
                // which leave out the trimestre and estudiante entries. Every title in these lists
                // has an entry in imagenesPorOpcion.
                val listaOpciones = when (usuario?.rol?.lowercase()) {
                    "administrador" -> listOf(
                        context.getString(R.string.admin_opcion_gestion),
                        context.getString(R.string.admin_opcion_trimestre),
                        context.getString(R.string.admin_opcion_curso),
                        context.getString(R.string.admin_opcion_materia),
                        context.getString(R.string.admin_opcion_asig_materia) ,
                        context.getString(R.string.admin_opcion_asig_asesor) ,
                        context.getString(R.string.admin_opcion_director) ,
                        context.getString(R.string.admin_opcion_secretario) ,
                        context.getString(R.string.admin_opcion_profesor) ,
                        context.getString(R.string.admin_opcion_estudiante),
                        context.getString(R.string.estudiante_opcion_cerrar)
                    )
                    "secretario" -> listOf(
                        context.getString(R.string.admin_opcion_gestion),
                        context.getString(R.string.admin_opcion_curso),
                        context.getString(R.string.admin_opcion_materia),
                        context.getString(R.string.admin_opcion_asig_materia) ,
                        context.getString(R.string.admin_opcion_asig_asesor) ,
                        context.getString(R.string.admin_opcion_director) ,
                        context.getString(R.string.admin_opcion_secretario) ,
                        context.getString(R.string.admin_opcion_profesor) ,
                        context.getString(R.string.estudiante_opcion_cerrar)
                    )
                    "director" -> listOf(
                        context.getString(R.string.admin_opcion_gestion),
                        context.getString(R.string.admin_opcion_curso),
                        context.getString(R.string.admin_opcion_materia),
                        context.getString(R.string.admin_opcion_asig_materia) ,
                        context.getString(R.string.admin_opcion_asig_asesor) ,
                        context.getString(R.string.admin_opcion_director) ,
                        context.getString(R.string.admin_opcion_secretario) ,
                        context.getString(R.string.admin_opcion_profesor) ,
                        context.getString(R.string.estudiante_opcion_cerrar)
                    )
                    else -> emptyList()
                }

                // Items are keyed by position, so changing a list's order changes which card
                // Compose treats as which item.
                items(listaOpciones) { opcion ->

                    val imagen = imagenesPorOpcion[opcion] ?: R.drawable.outline_list_24

                    // The click handler matches the title against freshly resolved strings, and
                    // the first equal branch wins. A title that matches no branch does nothing
                    // when tapped.
                    OptionCard(
                        title = opcion,
                        iconRes = imagen,
                        onClick = {
                            when (opcion) {
                                // as? gives null when the context is not an Activity itself, and
                                // then the tap does nothing. Otherwise finishAffinity closes this
                                // activity and every activity below it in the same task.
                                context.getString(R.string.estudiante_opcion_cerrar) -> {
                                    (context as? Activity)?.finishAffinity()
                                }
                                context.getString(R.string.admin_opcion_gestion) -> {
                                    // Each navigate call pushes a new back-stack entry. Tapping
                                    // quickly twice can stack the same destination twice, because
                                    // no launchSingleTop option is set.
                                    navController.navigate(Routes.gestion.route)
                                }
                                context.getString(R.string.admin_opcion_trimestre) -> {
                                    // Only the administrator list contains this option, so other
                                    // roles never reach this branch.
                                    navController.navigate(Routes.crudTrimestre.route)
                                }
                                context.getString(R.string.admin_opcion_curso) -> {
                                    // Each management option opens its own destination, and the
                                    // back arrow or system back returns to this menu.
                                    navController.navigate(Routes.crudCurso.route)
                                }
                                context.getString(R.string.admin_opcion_materia) -> {
                                    navController.navigate(Routes.crudMateria.route)
                                }
                                context.getString(R.string.admin_opcion_asig_materia) -> {
                                    navController.navigate(Routes.crudAsignacionMateria.route)
                                }
                                context.getString(R.string.admin_opcion_asig_asesor) -> {
                                    navController.navigate(Routes.crudAsignacionAsesor.route)
                                }
                                context.getString(R.string.admin_opcion_director) -> {
                                    navController.navigate(Routes.crudDirector.route)
                                }
                                context.getString(R.string.admin_opcion_secretario) -> {
                                    navController.navigate(Routes.crudSecretario.route)
                                }
                                context.getString(R.string.admin_opcion_profesor) -> {
                                    navController.navigate(Routes.crudProfesor.route)
                                }
                                context.getString(R.string.admin_opcion_estudiante) -> {
                                    // Students are reached through the cursoAdmin route rather
                                    // than a crud-prefixed route like the other options. Only
                                    // administrators see this option.
                                    navController.navigate(Routes.cursoAdmin.route)
                                }
                            }
                        }
                    )
                }
            }
        }
    }
}
