/*
 * Shows the start screen: an image, a title line and an enter button, with a loading dialog and a
 * message dialog outside the column. Everything shown is read from InicioViewModel state:
 * gestionActual, mensaje, isLoading and showDialog. The button asks the view model for
 * habilitacion and hands it the navigation to the login route as a callback, so the view model
 * decides whether and when navigation happens. The view model is built by InicioViewModelFactory
 * from the shared view model, and the caller may pass either one in.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.components.MensajeAlertDialog
import com.garnotra.kardexdigital.navigation.Routes
import com.garnotra.kardexdigital.viewmodel.InicioViewModel
import com.garnotra.kardexdigital.viewmodel.InicioViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel

/**
 * Pantalla de inicio: muestra la gestión actual y el botón Ingresar, que pasa al login cuando el
 * servidor habilita la aplicación.
 */
@Composable
fun InicioScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    inicioViewModel: InicioViewModel = viewModel(factory = InicioViewModelFactory(sharedViewModel))
) {
    // mensaje is a nullable string resource id. The title and the dialog both resolve it with
    // stringResource, and a null id becomes an empty string.
    val mensaje = inicioViewModel.mensaje

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF013176))
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Image(
            painter = painterResource(R.drawable.iniciarc),
            contentDescription = "Imagen Inicio",
            modifier = Modifier.size(180.dp)
        )
        Spacer(modifier = Modifier.height(16.dp))
        // Mientras no hay gestión, se muestra el mensaje de la carga (por ejemplo, sin conexión)
        Text(
            text = if (inicioViewModel.gestionActual.isNotEmpty()) "Gestión ${inicioViewModel.gestionActual}"
                   else mensaje?.let { stringResource(it) } ?: "",
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge
        )
        Spacer(modifier = Modifier.height(24.dp))
        // A click only starts habilitacion. Navigation to the login route runs inside the
        // callback, and only if the view model calls it. While isLoading is true the button is
        // disabled, so it cannot be pressed again during a request.
        Button(
            onClick = {
                inicioViewModel.habilitacion { navController.navigate(Routes.login.route) }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            enabled = !inicioViewModel.isLoading,
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xF20A1F44),
                contentColor = Color.White
            ),
            content = inicioButtonLambda
        )
    }

    // Both dialogs are emitted outside the Column, so they take no part in its centred layout.
    // Their visibility depends only on isLoading and showDialog.
    LoadingDialog(visible = inicioViewModel.isLoading, mensaje = stringResource(R.string.mensaje_cargando))

    // Dismissing only sets the view model's dialog flag to false and leaves mensaje as it is.
    // While gestionActual is empty, the title therefore keeps showing the same message.
    MensajeAlertDialog(
        showDialog = inicioViewModel.showDialog,
        onDismiss = { inicioViewModel.actualizarDialog(false) },
        mensaje = mensaje?.let { stringResource(it) } ?: ""
    )
}
