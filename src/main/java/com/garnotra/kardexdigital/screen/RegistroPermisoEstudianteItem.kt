/*
 * Renders one student as a white, elevated card with the student's name centered above a
 * full-width button. Pressing the button hands this same student to the view model's
 * seleccionarEstudiante. The view model decides what happens after that. Test tags built from
 * id_estudiante let UI tests find each card and button.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garnotra.kardexdigital.model.EstudianteResponse
import com.garnotra.kardexdigital.viewmodel.RegistroPermisoEstudianteViewModel

// Contenido de cada ítem: tarjeta con el nombre del estudiante y un botón que lo selecciona.
@Composable
fun RegistroPermisoEstudianteItem(
    item: EstudianteResponse,
    viewModel: RegistroPermisoEstudianteViewModel,
) {
        // The tag embeds id_estudiante, so a student with id 7 gets "card_7"; tags stay distinct
        // only while ids are distinct.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("card_${item.id_estudiante}"),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 6.dp),
        ) {
            // Horizontal centering only affects children narrower than the column; the name fills
            // the width, so its own textAlign is what centers it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = item.nombre_estudiante,
                    modifier = Modifier.fillMaxWidth(),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )

                // Puts a fixed 12 dp gap between the name and the button.
                Spacer(Modifier.height(12.dp))

                // The click lambda captures this card's item, so each button selects exactly the
                // student it is shown with; for id 7 its tag is "btn_registrar_permiso_7".
                Button(
                    onClick = { viewModel.seleccionarEstudiante(item) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp)
                        .testTag("btn_registrar_permiso_${item.id_estudiante}"),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF013176),
                        contentColor = Color.White,
                    ),
                ) {
                    Text("Registrar Permiso")
                }
            }
        }
    }
