/*
 * Builds a fixed two-entry list pointing at the cambiar_password and cerrar routes, each passing
 * false.
 */
package com.garnotra.kardexdigital.navigation

import com.garnotra.kardexdigital.R

object itemHome {
    val itemsHome = listOf(
        Item("Cambiar Password", false, R.drawable.baseline_lock_24, Routes.cambiar_password.route),
        Item("Cerrar Sesión", false, R.drawable.baseline_logout_24, Routes.cerrar.route),
    )
}
