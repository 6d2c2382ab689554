/*
 * Holds one shared composable lambda that draws the white person icon, padded 16 dp and labelled
 * "Perfil" for accessibility.
 */
package com.garnotra.kardexdigital.navigation

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.garnotra.kardexdigital.R

class ComposableSingletons {
    companion object {
        @JvmField
        val perfilIcon: @Composable () -> Unit = {
            Icon(
                painter = painterResource(id = R.drawable.baseline_person_24),
                contentDescription = "Perfil",
                modifier = Modifier.padding(16.dp),
                tint = Color.White
            )
        }
    }
}
