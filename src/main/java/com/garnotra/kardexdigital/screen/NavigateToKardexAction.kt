/*
 * Turns navigation to the Kardex route into a no-argument callback bound to one NavController.
 */
package com.garnotra.kardexdigital.screen

import androidx.navigation.NavController
import com.garnotra.kardexdigital.navigation.Routes

/**
 * Navega al Kardex.
 */
internal class NavigateToKardexAction(
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Routes.Kardex.route)
    }
}
