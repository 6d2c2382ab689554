/*
 * Renders one navigation drawer entry and handles its tap. Each tap first launches a drawer close
 * in the given scope. The exit route then ends the whole app. Any other route reports the item to
 * onItemSelected and navigates to it.
 */
package com.garnotra.kardexdigital.navigation

import android.app.Activity

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerState
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController

import com.garnotra.kardexdigital.viewmodel.SharedViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun DrawerItem(
    item: Item,
    navController: NavController,
    drawerState: DrawerState,
    scope: CoroutineScope,
    onItemSelected: (Item) -> Unit,
    sharedViewModel: SharedViewModel? = viewModel()
) {
    // Captured during composition because onClick runs outside it and cannot read LocalContext
    // there.
    val context = LocalContext.current
    NavigationDrawerItem(
        label = { Text(item.titulo) },
        selected = item.seleccionada,
        onClick = {
            scope.launch { drawerState.close() }
            if (item.route == Routes.cerrar.route) {
                // Cerrar la aplicación completamente
                (context as? Activity)?.finishAffinity()
                // Runs even when the context is not an Activity and finishAffinity was skipped, so
                // the process always ends on this route.
                android.os.Process.killProcess(android.os.Process.myPid())
            } else {
                onItemSelected(item)
                navController.navigate(item.route) {
                    // Popping to the start destination stops the back stack from growing with each
                    // tap, and saveState keeps the popped screens' state.
                    popUpTo(navController.graph.startDestinationId) { saveState = true }
                    // Tapping the route already on top does not push a second copy.
                    launchSingleTop = true
                    // A route visited before gets back the state saved by popUpTo.
                    restoreState = true
                }
            }
        },
        modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding),
        icon = {
            Icon(
                painter = painterResource(id = item.icon),
                contentDescription = item.titulo,
                tint = LocalContentColor.current
            )
        },
        colors = NavigationDrawerItemDefaults.colors(
            unselectedTextColor = MaterialTheme.colorScheme.onSurface
        )
    )
}
