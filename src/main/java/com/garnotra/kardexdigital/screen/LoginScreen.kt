/*
 * Renders the login screen as a Composable: a card with user and password fields, a login button,
 * a help link and two message dialogs, all reading and writing state held in LoginViewModel.
 * Typing is passed to the view model, the button calls login(), and the screen reacts to the view
 * model's loading, message and success values. A message appears once in a snackbar and is then
 * cleared. A success triggers navigation chosen by the role of the user held in SharedViewModel,
 * and that navigation removes the login route from the back stack. LoginViewModelFactory receives
 * the shared instance, which links the two view models.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.components.MensajeAlertDialog
import com.garnotra.kardexdigital.navigation.Routes
import com.garnotra.kardexdigital.viewmodel.LoginViewModel
import com.garnotra.kardexdigital.viewmodel.LoginViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel

/**
 * Both view models default to viewModel(), so they are scoped to the current ViewModelStoreOwner.
 * The factory is used only when LoginViewModel is first created; later recompositions reuse the
 * existing instance, which keeps its link to the same sharedViewModel.
 */
@Composable
fun LoginScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    loginViewModel: LoginViewModel = viewModel(factory = LoginViewModelFactory(sharedViewModel))
) {

    // The effects below are keyed on these values as read during composition. An effect restarts
    // only when its key differs on a later composition.
    val isLoading = loginViewModel.isLoading
    val mensajeError = loginViewModel.mensaje
    val loginExitoso = loginViewModel.esExito
    // Held with remember, not rememberSaveable, so the password goes back to hidden whenever the
    // screen leaves composition or the activity is recreated.
    val passwordVisibile = remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    // Lets the content scroll when the screen height, for example with the keyboard open, is
    // smaller than the card.
    val scroll = rememberScrollState()

    // mensajeError is used as a string resource id and resolved through the context. showSnackbar
    // suspends until the snackbar is dismissed or times out, so limpiarMensaje runs only
    // afterwards. Clearing the id lets the same id start this effect again later. If a different
    // id arrives first, the effect restarts and the pending snackbar is cancelled.
    LaunchedEffect(mensajeError) {
        mensajeError?.let {
            snackbarHostState.showSnackbar(context.getString(mensajeError))
            loginViewModel.limpiarMensaje()
        }
    }

    // Runs on each change of loginExitoso and does nothing while it is false. ADMINISTRADOR goes
    // to the admin home and the five roles listed below go to the common home. Any other role, or
    // a null user, leaves the screen where it is.
    LaunchedEffect(loginExitoso) {

            if (loginExitoso) {
                // usuario may be null. In that case usuario?.rol is null, the equals check below
                // is false, and the when matches no branch.
                val usuario = sharedViewModel.usuario
                // Navega a la pantalla de inicio según el rol del usuario
                if(usuario?.rol.equals("ADMINISTRADOR")) {
                    // popUpTo with inclusive removes login from the back stack, so Back does not
                    // return to it. launchSingleTop avoids stacking a second copy of the
                    // destination when it is already on top.
                    navController.navigate(Routes.adminHome.route) {
                        popUpTo(Routes.login.route) { inclusive = true }
                        launchSingleTop = true
                    }
                    // Called only after a navigation request, so a login with an unmatched role
                    // keeps its success status set.
                    loginViewModel.resetEstatusLogin()
                }
                // ADMINISTRADOR matches none of these cases, so an admin login navigates only
                // once. Every branch here makes the same navigation to home and reset call; the
                // branches differ only in the role string.
                when (usuario?.rol) {
                    "PROFESOR-AREA:HUMANIDADES" -> {
                        navController.navigate(Routes.home.route) {
                            popUpTo(Routes.login.route) { inclusive = true }
                            launchSingleTop = true
                        }
                        loginViewModel.resetEstatusLogin()

                    }
                    "PADRE_FAMILIA" -> {
                        navController.navigate(Routes.home.route) {
                            popUpTo(Routes.login.route) { inclusive = true }
                            launchSingleTop = true
                        }
                        loginViewModel.resetEstatusLogin()

                    }
                    "PROFESOR-AREA:TECNICA" -> {
                        navController.navigate(Routes.home.route) {
                            popUpTo(Routes.login.route) { inclusive = true }
                            launchSingleTop = true
                        }
                        loginViewModel.resetEstatusLogin()
                    }
                    "SECRETARIO" -> {
                        navController.navigate(Routes.home.route) {
                            popUpTo(Routes.login.route) { inclusive = true }
                            launchSingleTop = true
                        }
                        loginViewModel.resetEstatusLogin()


                    }
                    "DIRECTOR" -> {
                        navController.navigate(Routes.home.route) {
                            popUpTo(Routes.login.route) { inclusive = true }
                            launchSingleTop = true
                        }
                        loginViewModel.resetEstatusLogin()
                    }

                }
            }
        }

    // The snackbar colour is picked when the host draws it: green while loginExitoso is true and
    // red otherwise. Messages shown while the login has not succeeded therefore appear red.
    Scaffold(
        topBar = {},
        bottomBar = {},
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState) { data ->
                Snackbar(
                    snackbarData = data,
                    containerColor = if (loginExitoso) Color(0xFF2E7D32) else Color(0xFFC62828),
                    contentColor = Color.White
                )
            }
        }
    ) { innerPadding ->
        Box (
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .background(Color(0xFF013176)),
            contentAlignment = Alignment.TopStart
        ) {
            // fillMaxSize sets the scroll viewport to the size of the blue box. The 16dp and 24dp
            // padding keeps the card away from the screen edges.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scroll)
                    .padding(horizontal = 16.dp, vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // widthIn caps the card at 450dp, so it keeps a form-like width on wide screens
                // and can still shrink on narrow ones.
                Card(
                    modifier = Modifier
                        .padding(12.dp)
                        .widthIn(max = 450.dp),
                    shape = RoundedCornerShape(10.dp),
                    elevation = CardDefaults.cardElevation(
                        defaultElevation = 20.dp
                    )
                ) {
                    // Stacks the image, fields and buttons from the top of the card and centres
                    // them horizontally.
                    Column (
                        modifier = Modifier
                            .padding(16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Padding comes after clip in the modifier chain, so the 16dp end inset
                        // shrinks the drawn image inside the 180dp clipped box.
                        Image(
                            painter = painterResource(R.drawable.iniciarc),
                            contentDescription = "Imagen Inicio Sesion",
                            modifier = Modifier
                                .size(180.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .padding(end = 16.dp)
                        )
                        // Each keystroke goes to onUsuarioChange, and the field displays
                        // loginViewModel.usuario. The view model is therefore the only holder of
                        // the typed text.
                        OutlinedTextField(
                            value = loginViewModel.usuario,
                            onValueChange = { loginViewModel.onUsuarioChange(it) },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(stringResource(R.string.usuario_ci)) },
                            keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Text),
                            singleLine = true
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // The trailing icon, its description and visualTransformation all read
                        // passwordVisibile. One tap on the icon changes all three together,
                        // switching the characters between masked and shown.
                        OutlinedTextField(
                            value = loginViewModel.password,
                            onValueChange = { loginViewModel.onPasswordChange(it) },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Contraseña") },
                            trailingIcon = {
                                val image = if (passwordVisibile.value) {
                                    painterResource(R.drawable.baseline_visibility_24)
                                } else {
                                    painterResource(R.drawable.baseline_visibility_off_24)
                                }
                                val description = if (passwordVisibile.value) "Ocultar contraseña" else "Mostrar contraseña"
                                IconButton(
                                    onClick = { passwordVisibile.value = !passwordVisibile.value }) {
                                    Icon( painter = image, contentDescription = description)
                                }
                            },
                            isError = false,
                            visualTransformation =
                                if (passwordVisibile.value) VisualTransformation.None
                                else PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Password
                            ),
                            singleLine = true
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // Disabled while isLoading is true, so login() cannot be started again
                        // from this button during a running attempt.
                        Button(
                            onClick = {
                                loginViewModel.login()
                                      },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(48.dp),
                            enabled = !isLoading,
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xF20A1F44),
                                contentColor = Color.White)
                        ) {
                            Text(stringResource(R.string.login_iniciar_sesion), fontWeight = FontWeight.Bold)
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                        // Opens the help dialog shown below through showAyudaDialog.
                        TextButton(
                            onClick = {
                                loginViewModel.actualizarAyudaDialog(true)
                            },
                            modifier = Modifier.fillMaxWidth()
                        ){
                            Text("¿Necesita ayuda?", color = Color(0xFF013176))
                        }
                    }
                    // Shown while showDialog is true, with the text of the string resource
                    // login_usuario_bloqueado. On this screen, dismissing it through
                    // actualizarDialog(false) is the only way to close it.
                    if (loginViewModel.showDialog) {
                        MensajeAlertDialog(
                            showDialog = loginViewModel.showDialog,
                            onDismiss = { loginViewModel.actualizarDialog(false) },
                            mensaje = stringResource(R.string.login_usuario_bloqueado))
                    }
                    // Always composed and shown according to isLoading. It reuses the login
                    // button's label as its message.
                    LoadingDialog(visible = isLoading, mensaje = stringResource(R.string.login_iniciar_sesion))
                    // Opened by the help TextButton above and closed on dismiss through
                    // actualizarAyudaDialog(false).
                    if (loginViewModel.showAyudaDialog) {
                        MensajeAlertDialog(
                            showDialog = loginViewModel.showAyudaDialog,
                            onDismiss = { loginViewModel.actualizarAyudaDialog(false) },
                            mensaje = stringResource(R.string.login_usuario_ayuda))
                    }
                }
            }
        }
    }
}
