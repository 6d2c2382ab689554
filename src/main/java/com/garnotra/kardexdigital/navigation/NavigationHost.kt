/*
 * Builds the app's navigation graph, binding each route string taken from Routes to one screen
 * composable; NavHost then shows whichever destination navController currently points at. Every
 * screen receives the same navController, so screens move between each other by navigating to
 * these same route strings, and a route with no entry here fails when navigated to. All screens
 * also share one SharedViewModel, which is how data set on one screen can be read on the next.
 * Only the two home screens are given the drawer state and coroutine scope.
 */
package com.garnotra.kardexdigital.navigation

import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.garnotra.kardexdigital.screen.AdminCursoScreen
import com.garnotra.kardexdigital.screen.AdminHomeScreen
import com.garnotra.kardexdigital.screen.AsignacionAsesorProfesorScreen
import com.garnotra.kardexdigital.screen.AsignacionMateriaScreen
import com.garnotra.kardexdigital.screen.CambiarPasswordScreen
import com.garnotra.kardexdigital.screen.CursoScreen
import com.garnotra.kardexdigital.screen.DirectorScreen
import com.garnotra.kardexdigital.screen.EstudianteCrudScreen
import com.garnotra.kardexdigital.screen.EstudianteOpcionScreen
import com.garnotra.kardexdigital.screen.FichaEstudianteScreen
import com.garnotra.kardexdigital.screen.GestionScreen
import com.garnotra.kardexdigital.screen.HomeScreen
import com.garnotra.kardexdigital.screen.InicioScreen
import com.garnotra.kardexdigital.screen.KardexEstudianteScreen
import com.garnotra.kardexdigital.screen.ListaEstudianteRiesgoScreen
import com.garnotra.kardexdigital.screen.LoginScreen
import com.garnotra.kardexdigital.screen.MateriaRiesgoEstudianteScreen
import com.garnotra.kardexdigital.screen.MateriaScreen
import com.garnotra.kardexdigital.screen.MostrarNotaFinalEstudianteScreen
import com.garnotra.kardexdigital.screen.ProfesorScreen
import com.garnotra.kardexdigital.screen.RegistroEstudianteNotaScreen
import com.garnotra.kardexdigital.screen.RegistroEstudianteRiesgoScreen
import com.garnotra.kardexdigital.screen.RegistroObservacionEstudianteScreen
import com.garnotra.kardexdigital.screen.RegistroPermisoEstudianteScreen
import com.garnotra.kardexdigital.screen.SecretarioScreen
import com.garnotra.kardexdigital.screen.TrimestreScreen
import com.garnotra.kardexdigital.screen.VerPermisoEstudianteScreen
import com.garnotra.kardexdigital.viewmodel.SharedViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * The default viewModel() is resolved here, outside any destination, so it is scoped to the owner
 * hosting this composable and not to a back stack entry. Every screen below therefore sees the
 * same instance, and its state survives moving between them; passing a different instance swaps it
 * for all screens at once.
 */
@Composable
fun NavigationHost(
    navController:NavHostController,
    drawerState: DrawerState,
    scope: CoroutineScope,
    sharedViewModel: SharedViewModel = viewModel()
){
    // The graph starts at the inicio route, so that screen is the first one shown and sits at the
    // root of the back stack unless navController is told otherwise.
    NavHost(
        navController = navController,
        startDestination = Routes.inicio.route
    ){
        composable(Routes.inicio.route){
            InicioScreen(navController,sharedViewModel)
        }

        composable(Routes.login.route){
            LoginScreen(navController,sharedViewModel)
        }

        // This destination and the home one below are the only ones handed drawerState and scope;
        // DrawerState's open and close calls suspend, so a coroutine scope travels with it.
        composable(Routes.adminHome.route){
            AdminHomeScreen(navController,drawerState,scope,sharedViewModel)
        }

        composable(Routes.home.route){
            HomeScreen(navController,drawerState,scope,sharedViewModel)
        }

        composable(Routes.cambiar_password.route){
            CambiarPasswordScreen(navController, sharedViewModel)
        }

        composable(Routes.estudiante.route){
            EstudianteOpcionScreen(navController, sharedViewModel)
        }

        composable(Routes.RegistroObservacion.route){
            RegistroObservacionEstudianteScreen(navController, sharedViewModel)
        }

        composable(Routes.RegistroPermiso.route) {
            RegistroPermisoEstudianteScreen(navController, sharedViewModel)
        }
        composable(Routes.VerPermiso.route) {
            VerPermisoEstudianteScreen(navController, sharedViewModel)
        }
        composable(Routes.Kardex.route) {
            KardexEstudianteScreen(navController, sharedViewModel)
        }
        // Route name and screen name differ here: navigating to Routes.Diagnostico shows
        // FichaEstudianteScreen.
        composable(Routes.Diagnostico.route) {
            FichaEstudianteScreen(navController, sharedViewModel)
        }
        composable(Routes.registroEstudianteRiesgo.route) {
            RegistroEstudianteRiesgoScreen(navController, sharedViewModel)
        }
        composable(Routes.registroNotas.route) {
            RegistroEstudianteNotaScreen(navController, sharedViewModel)
        }
        // The crud destinations from here on, like every other non-home screen, receive only
        // navController and the shared view model.
        composable(Routes.crudCurso.route) {
            CursoScreen(navController, sharedViewModel)
        }
        composable(Routes.crudTrimestre.route) {
            TrimestreScreen(navController, sharedViewModel)
        }
        composable(Routes.crudMateria.route) {
            MateriaScreen(navController, sharedViewModel)
        }
        composable(Routes.crudDirector.route) {
            DirectorScreen(navController, sharedViewModel)
        }
        composable(Routes.crudSecretario.route) {
            SecretarioScreen(navController, sharedViewModel)
        }
        composable(Routes.crudProfesor.route) {
            ProfesorScreen(navController, sharedViewModel)
        }
        composable(Routes.crudEstudiante.route) {
            EstudianteCrudScreen(navController, sharedViewModel)
        }
        composable(Routes.crudAsignacionMateria.route) {
            AsignacionMateriaScreen(navController, sharedViewModel)
        }
        // cursoAdmin is a separate route from crudCurso above, so the two course screens can be
        // reached independently.
        composable(Routes.cursoAdmin.route) {
            AdminCursoScreen(navController, sharedViewModel)
        }
        composable(Routes.listaEstudianteRiesgo.route) {
            ListaEstudianteRiesgoScreen(navController,  sharedViewModel)
        }
        composable(Routes.gestion.route) {
            GestionScreen(navController, sharedViewModel)
        }
        composable(Routes.materiaRiesgo.route) {
            MateriaRiesgoEstudianteScreen(navController, sharedViewModel)
        }
        composable(Routes.notaFinalEstudiante.route) {
            MostrarNotaFinalEstudianteScreen(navController, sharedViewModel)
        }

        // Destinations are matched by exact route string, so the order of these entries does not
        // decide which screen opens; adding a screen means adding another composable entry here
        // with its own Routes value.
        composable(Routes.crudAsignacionAsesor.route) {
            AsignacionAsesorProfesorScreen(navController, sharedViewModel)
        }
    }
}
