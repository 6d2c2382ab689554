/*
 * Wraps Material 3 icon buttons so callers supply only a drawable resource id, a description and a
 * click handler. Both composables apply contentColor twice: once as the button's content color and
 * again as the icon tint.
 */
package com.garnotra.kardexdigital.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * Square filled button. By default it has 8 dp rounded corners, a dark gray background and white
 * content, and callers may override the shape.
 */
@Composable
fun FIconButton(
    onClick: () -> Unit,
    iconRes: Int,
    contentDescription: String,
    containerColor: Color = Color.DarkGray,
    contentColor: Color = Color.White,
    shape: Shape = RoundedCornerShape(8.dp),
    modifier: Modifier = Modifier
) {
    // Only the enabled colors are overridden, so the disabled colors keep the library defaults.
    FilledIconButton(
        onClick = onClick,
        modifier = modifier,
        shape = shape,
        colors = IconButtonDefaults.filledIconButtonColors(
            containerColor = containerColor,
            contentColor = contentColor
        )
    ) {
        // painterResource resolves iconRes during composition, so iconRes must name a valid
        // drawable.
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = contentDescription,
            tint = contentColor
        )
    }
}

/**
 * This button takes no shape parameter, so it keeps the floating action button's default shape.
 */
@Composable
fun FActionButton(
    onClick: () -> Unit,
    iconRes: Int,
    contentDescription: String,
    containerColor: Color = Color(0xFF013176),
    contentColor: Color = Color.White,
    modifier: Modifier = Modifier
) {
    FloatingActionButton(
        onClick = onClick,
        modifier = modifier,
        containerColor = containerColor,
        contentColor = contentColor
    ) {
        // The explicit tint replaces the drawable's own colors with contentColor.
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = contentDescription,
            tint = contentColor
        )
    }
}
