/*
 * Opens the drawer; it suspends, so call it from a coroutine.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.material3.DrawerState

suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
