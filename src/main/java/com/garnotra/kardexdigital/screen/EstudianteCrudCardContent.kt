/*
 * Draws one student's card: the full name centred above a row of five coloured icon buttons. Each
 * button's click handler comes from a separate action function. That function receives the view
 * model and the student, and the kardex button also receives the nav controller. The card keeps no
 * state of its own beyond those remembered handlers, so any change of data or screen goes through
 * the action functions.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.FIconButton
import com.garnotra.kardexdigital.model.Estudiante2Response
import com.garnotra.kardexdigital.viewmodel.EstudianteCrudViewModel

/**
 * Stateless apart from the handlers, so each recomposition redraws the name and buttons from the
 * estudiante passed in.
 */
@Composable
fun EstudianteCrudCardContent(
    estudiante : Estudiante2Response,
    estudianteCrudViewModel : EstudianteCrudViewModel,
    navController: NavController

) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ){
            // Each null name part becomes an empty string but its separating space stays. For
            // example, nombre null with "Ruiz" and "Diaz" gives " Ruiz Diaz", and all three null
            // gives two spaces, which shows as a blank line.
            val nombreCompletoText =
                "${estudiante.nombre_estudiante ?: ""}"+
                        " ${estudiante.ap_paterno_estudiante ?: ""} ${estudiante.ap_materno_estudiante ?: ""}"
            Text(
                text = nombreCompletoText,
                modifier = Modifier.fillMaxWidth(),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(12.dp))
            // spacedBy puts 12dp only between neighbouring buttons, not before the first or after
            // the last.
            Row (
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ){
                // remember keeps the handler built by the action function across recompositions
                // and rebuilds it only when the view model or student instance changes. A click
                // therefore always acts on the student this card currently shows.
                FIconButton(
                    onClick = remember(estudianteCrudViewModel, estudiante) { SeleccionarEstudianteAction(estudianteCrudViewModel,estudiante) },
                    iconRes = R.drawable.baseline_edit_note_24,
                    contentDescription = "Modificar",
                    containerColor = Color.Yellow,
                    contentColor = Color.Black,
                    modifier = Modifier.testTag("modificar_${estudiante.id_estudiante}")
                )

                FIconButton(
                    onClick = remember(estudianteCrudViewModel, estudiante) { SeleccionarEstudianteResetearPasswordAction(estudianteCrudViewModel,estudiante) },
                    iconRes = R.drawable.baseline_lock_reset_24,
                    contentDescription = "Resetear Password",
                    containerColor = Color.Magenta,
                    contentColor = Color.White,
                    modifier = Modifier.testTag("password_${estudiante.id_estudiante}")
                )

                // Each test tag joins a fixed prefix to id_estudiante, so id 7 gives
                // "num_intento_7" here. Tests can then find a given button on a given student's
                // card.
                FIconButton(
                    onClick = remember(estudianteCrudViewModel, estudiante) { SeleccionarEstudianteResetearNumIntentosAction(estudianteCrudViewModel,estudiante) },
                    iconRes = R.drawable.baseline_lock_open_24 ,
                    contentDescription = "Resetear Numero Intentos",
                    containerColor = Color.DarkGray,
                    contentColor = Color.White,
                    modifier = Modifier.testTag("num_intento_${estudiante.id_estudiante}")
                )

                FIconButton(
                    onClick = remember(estudianteCrudViewModel, estudiante) { CargarPreguntasYMostrarFichaAction(estudianteCrudViewModel,estudiante) },
                    iconRes = R.drawable.baseline_book_24,
                    contentDescription = "Ficha Pedagógica",
                    containerColor = Color(0xFF4CAF50),
                    contentColor = Color.White,
                    modifier = Modifier.testTag("ficha_${estudiante.id_estudiante}")
                )

                // navController is part of this key list because this action also receives it, so
                // a new controller produces a new handler instead of reusing one built with the
                // old controller.
                FIconButton(
                    onClick = remember(estudianteCrudViewModel, estudiante, navController) { PrepararKardexEstudianteAction(estudianteCrudViewModel,estudiante,navController) },
                    iconRes = R.drawable.outline_database_search_24,
                    contentDescription = "Ver Kardex",
                    containerColor = Color(0xFF013176),
                    contentColor = Color.White,
                    modifier = Modifier.testTag("kardex_${estudiante.id_estudiante}")
                )
            }
        }
}
