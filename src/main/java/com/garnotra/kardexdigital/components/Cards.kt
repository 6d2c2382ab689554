/*
 * Four stateless card composables share the app's card look: white or app-colored containers with
 * a 6 dp elevation. DatosCard and DatosUsuariosCard render a title and then one text line per
 * label and value pair. OptionCard and CursoCardItem show a drawable next to text and pass the tap
 * on through onClick. None of them keeps state; every value and callback comes from the caller.
 */
package com.garnotra.kardexdigital.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Tarjeta con un título y filas de etiqueta y valor; una etiqueta vacía muestra solo el valor.
 */
@Composable
fun DatosCard(
    nombre: String,
    campos: List<Pair<String, String>>
) {
    // The vertical padding spaces consecutive cards when several are stacked in one column.
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            Text(text = nombre, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Color(0xFF013176))
            Spacer(modifier = Modifier.height(8.dp))
            // Each Pair is destructured into label and value. isBlank also treats a label of
            // spaces as empty, so ("Grupo", "3A") prints "Grupo: 3A" and ("  ", "3A") prints just
            // "3A". An empty list leaves only the title and the spacer.
            campos.forEach { (etiqueta, valor) ->
                Text(text = if (etiqueta.isBlank()) valor else "$etiqueta: $valor", fontSize = 15.sp)
            }
        }
    }
}

/**
 * Tarjeta de bienvenida con los datos del usuario, centrada y en los colores de la aplicación.
 */
@Composable
fun DatosUsuariosCard(
    titulo: String,
    datos: List<Pair<String, String>>
) {
    // This card reverses DatosCard's colors: the app color fills the container and all the text is
    // white, so it stands out as a header.
    Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF013176)),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = titulo, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = Color.White)
            // The pairs follow the same blank-label rule as DatosCard, but each line is centered,
            // so long values wrap around the middle.
            datos.forEach { (etiqueta, valor) ->
                Text(
                    text = if (etiqueta.isBlank()) valor else "$etiqueta: $valor",
                    fontSize = 16.sp,
                    color = Color.White,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Opción de menú: un icono sobre su título; toda la tarjeta responde al toque.
 */
@Composable
fun OptionCard(
    title: String,
    iconRes: Int,
    onClick: () -> Unit
) {
    // clickable sits on the Card's own modifier, so the padding around the icon and title also
    // takes the tap.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The title doubles as the image's contentDescription, so accessibility services read
            // the option name for the icon.
            Image(painter = painterResource(iconRes), contentDescription = title, modifier = Modifier.size(48.dp))
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = title, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        }
    }
}

/**
 * Tarjeta de un curso: imagen, nombre y descripción; toda la tarjeta responde al toque.
 */
@Composable
fun CursoCardItem(
    title: String,
    description: String,
    imagePlaceHolder: Int,
    onClick: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
    ) {
        // Row places the image and the text column side by side, and CenterVertically keeps the 48
        // dp image level with the two-line text.
        Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Image(painter = painterResource(imagePlaceHolder), contentDescription = title, modifier = Modifier.size(48.dp))
            // The start padding alone separates the text from the image; the Row has no spacing of
            // its own.
            Column(modifier = Modifier.padding(start = 16.dp)) {
                Text(text = title, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(text = description, fontSize = 14.sp)
            }
        }
    }
}
