/*
 * Shows one secretary as a white, raised card with the full name centered in bold above a row of
 * three icon buttons. SecretarioItem draws the Card and hands its content slot to
 * SecretarioCardContent, which, as a ColumnScope extension, can only be called inside such a
 * scope. Each button passes the shown SecretarioResponse to a callback owned by the caller, so any
 * edit or reset happens outside this file.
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
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.FIconButton
import com.garnotra.kardexdigital.model.SecretarioResponse

// Tarjeta de un secretario: su cuerpo es SecretarioCardContent.
@Composable
fun SecretarioItem(
  secretario: SecretarioResponse,
  onModificar: (SecretarioResponse) -> Unit,
  onResetearPassword: (SecretarioResponse) -> Unit,
  onResetearIntentos: (SecretarioResponse) -> Unit
) {
  // Full width so stacked cards line up edge to edge; the explicit white container color overrides
  // whatever surface color the theme would give the card.
  Card(
    modifier = Modifier.fillMaxWidth(),
    colors = CardDefaults.cardColors(containerColor = Color.White),
    elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
  ) {
    // The Card content lambda supplies the ColumnScope receiver that this extension function
    // needs.
    SecretarioCardContent(secretario, onModificar, onResetearPassword, onResetearIntentos)
  }
}

// Card body for one secretary: full name and the edit / password reset / attempts reset actions.
@Composable
private fun ColumnScope.SecretarioCardContent(
  secretario: SecretarioResponse,
  onModificar: (SecretarioResponse) -> Unit,
  onResetearPassword: (SecretarioResponse) -> Unit,
  onResetearIntentos: (SecretarioResponse) -> Unit
) {
    Column(
      modifier = Modifier.fillMaxWidth().padding(16.dp),
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      // The three name fields are joined with single spaces, e.g. "Ana", "López", "Ruiz" gives
      // "Ana López Ruiz"; full width plus center alignment keeps a wrapped long name centered.
      Text(
        text =
          "${secretario.nombre_usuario} ${secretario.ap_paterno_usuario} ${secretario.ap_materno_usuario}",
        modifier = Modifier.fillMaxWidth(),
        fontSize = 22.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
      )

      Spacer(modifier = Modifier.height(12.dp))

      // The row only wraps its buttons, so the column's horizontal centering places the group
      // mid-card.
      Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // Every button passes the same secretario to a different callback. The card
        // changes no state itself.
        FIconButton(
          onClick = { onModificar(secretario) },
          iconRes = R.drawable.baseline_edit_note_24,
          contentDescription = "Modificar",
          containerColor = Color.Yellow,
          contentColor = Color.Black,
        )
        FIconButton(
          onClick = { onResetearPassword(secretario) },
          iconRes = R.drawable.baseline_lock_reset_24,
          contentDescription = "Resetear Password",
          containerColor = Color.Magenta,
          contentColor = Color.White,
        )

        // Only its icon and darker container set it apart from the password reset button.
        FIconButton(
          onClick = { onResetearIntentos(secretario) },
          iconRes = R.drawable.baseline_lock_open_24,
          contentDescription = "Resetear Numero Intentos",
          containerColor = Color.DarkGray,
          contentColor = Color.White,
        )
      }
    }
}
