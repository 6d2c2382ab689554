/*
 * Builds the whole Compose UI inside setContent: a modal drawer whose sheet holds a header and one
 * DrawerItem per entry of itemHome.itemsHome, and whose body is NavigationHost. The nav
 * controller, drawer state, coroutine scope and SharedViewModel are each created once. The same
 * instances go to every drawer item and to the host, so a tap in the drawer and a screen act on
 * one back stack and one view model. Picking an item resets the selection flag on the whole list,
 * so at most one entry is marked.
 */
package com.garnotra.kardexdigital

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import com.garnotra.kardexdigital.navigation.ComposableSingletons
import com.garnotra.kardexdigital.navigation.DrawerItem
import com.garnotra.kardexdigital.navigation.NavigationHost
import com.garnotra.kardexdigital.navigation.itemHome
import com.garnotra.kardexdigital.viewmodel.SharedViewModel

/**
 * Actividad de arranque: el drawer con sus opciones envuelve el grafo de navegación. Un solo
 * SharedViewModel, ligado a la actividad, pasa a todas las pantallas.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The superclass call must come first; ComponentActivity sets up its saved state and view
        // model store there, and viewModel() below depends on that store.
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                // Each remember* call keeps its object across recompositions, so the back stack,
                // the drawer's open or closed state and the scope survive redraws of this lambda.
                val navController = rememberNavController()
                val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
                val scope = rememberCoroutineScope()
                // Called directly under setContent, viewModel() is scoped to the activity, so
                // every later call to it in this tree returns the same instance.
                val sharedViewModel: SharedViewModel = viewModel()

                ModalNavigationDrawer(
                    drawerState = drawerState,
                    drawerContent = {
                        ModalDrawerSheet {
                            // Cabecera del drawer: el icono de perfil en blanco sobre el azul de la app
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(Color(0xFF013176)),
                                contentAlignment = Alignment.Center
                            ) {
                                ComposableSingletons.perfilIcon()
                            }
                            // onItemSelected walks the whole list and sets seleccionada to the
                            // result of ==, so the chosen item becomes true and every other item
                            // becomes false; an item not in the list would leave all of them
                            // false.
                            itemHome.itemsHome.forEach { item ->
                                DrawerItem(
                                    item = item,
                                    navController = navController,
                                    drawerState = drawerState,
                                    scope = scope,
                                    onItemSelected = { seleccionado ->
                                        itemHome.itemsHome.forEach { it.seleccionada = it == seleccionado }
                                    },
                                    sharedViewModel = sharedViewModel
                                )
                            }
                        }
                    }
                ) {
                    // The host gets the same controller, drawer state, scope and view model as the
                    // drawer items above.
                    NavigationHost(navController, drawerState, scope, sharedViewModel)
                }
            }
        }
    }
}
