/*
 * Builds the change-password form as a Compose screen whose values all come from
 * CambiarPasswordViewModel, while the composable keeps only focus and show/hide flags. Each
 * keystroke goes to the view model through onPasswordChange or onPassword2Change, and the field
 * then shows whatever password or password2 holds. Pressing the button calls cambiarPassword. The
 * screen then reacts to isLoading by disabling the button and showing LoadingDialog, and to
 * mensaje by showing a snackbar whose color follows esExito. PasswordRequirement draws the
 * pill-shaped check chips used for the rule and match indicators.
 */
package com.garnotra.kardexdigital.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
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
import com.garnotra.kardexdigital.viewmodel.CambiarPasswordViewModel
import com.garnotra.kardexdigital.viewmodel.CambiarPasswordViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel

/**
 * If the caller passes no sharedViewModel, it comes from the current ViewModelStoreOwner, and the
 * default factory is built with that same instance. Parameter order matters, because the second
 * default reads the first.
 */
@Composable
fun CambiarPasswordScreen(navController: NavController, sharedViewModel: SharedViewModel = viewModel(),
cambiarPasswordViewModel: CambiarPasswordViewModel = viewModel(factory = CambiarPasswordViewModelFactory(sharedViewModel))) {

    // These are plain reads on every composition, so the screen redraws on a change only when the
    // view model backs these properties with Compose state.
    val password = cambiarPasswordViewModel.password
    val password2 = cambiarPasswordViewModel.password2
    val loading = cambiarPasswordViewModel.isLoading
    val mensaje = cambiarPasswordViewModel.mensaje
    val esExito = cambiarPasswordViewModel.esExito

    // The rule flags are only read here, never computed. The chip labels assume what each one
    // means, so the labels and the view model's checks must stay in step.
    val hasMinLength = cambiarPasswordViewModel.hasMinLength
    val hasNumber = cambiarPasswordViewModel.hasNumber
    val hasLowercase = cambiarPasswordViewModel.hasLowercase

    // These UI-only flags use remember, not rememberSaveable, so they reset to false (fields
    // hidden, checklists collapsed) after a configuration change such as rotation.
    var passwordFocused by remember { mutableStateOf(false) }
    var password2Focused by remember { mutableStateOf(false) }
    var showPassword by remember { mutableStateOf(false) }
    var showPassword2 by remember { mutableStateOf(false) }

    val context = LocalContext.current
    val snackbarHostState = remember { SnackbarHostState() }
    val scrollState = rememberScrollState()

    // Keyed on mensaje, so it runs again each time the view model sets a new resource id.
    // showSnackbar suspends until the snackbar closes, and only then is limpiarMensaje called.
    // When that clears mensaje to null, the effect restarts, finds null and does nothing. Setting
    // the same id twice in a row without clearing would not restart it.
    LaunchedEffect(mensaje) {
        mensaje?.let {
            // mensaje is an Android string resource id, resolved through the context here because
            // showSnackbar is outside composition and cannot call stringResource.
            snackbarHostState.showSnackbar(context.getString(it))
            cambiarPasswordViewModel.limpiarMensaje()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.cpasswordv_titulo)) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF013176),
                    titleContentColor = Color.White
                )
            )
        },
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState) { data ->
                Snackbar(
                    snackbarData = data,
                    containerColor = if (esExito) Color(0xFF2E7D32) else Color(0xFFC62828),
                    contentColor = Color.White
                )
            }
        }
    ) { padding ->
        Box(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .background(Color(0xFF013176))
        ) {
            // verticalScroll keeps the card reachable when the keyboard or a small screen leaves
            // too little height for the centered layout.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scrollState)
                    .padding(horizontal = 16.dp, vertical = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Card(
                    modifier = Modifier
                        .padding(12.dp),
                    shape = RoundedCornerShape(10.dp),
                    elevation = CardDefaults.cardElevation(defaultElevation = 20.dp)
                ) {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top
                    ) {
                        Text(
                            text = stringResource(R.string.cpasswordv_titulo),
                            modifier = Modifier.padding(bottom = 32.dp),
                            style = MaterialTheme.typography.headlineMedium
                        )


                        // Recomputed on each recomposition, so tapping the eye icon swaps masking
                        // at once. The confirmation field has its own independent flag.
                        val visualTransformation = if (showPassword) VisualTransformation.None
                        else PasswordVisualTransformation()

                        // The field is fully controlled: if onPasswordChange does not update
                        // password, typed characters do not appear.
                        OutlinedTextField(
                            value = password,
                            onValueChange = { cambiarPasswordViewModel.onPasswordChange(it)},
                            label = { Text("Nueva contraseña") },
                            modifier = Modifier
                                .fillMaxWidth()
                                .onFocusChanged { passwordFocused = it.isFocused },
                            trailingIcon = {
                                val icon = if (showPassword) painterResource(R.drawable.baseline_visibility_24) else painterResource(R.drawable.baseline_visibility_off_24)
                                IconButton(onClick = { showPassword = !showPassword }) {
                                    Icon(painter = icon, contentDescription = if (showPassword) "Ocultar contraseña" else "Mostrar contraseña")
                                }
                            },
                            visualTransformation = visualTransformation,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            singleLine = true
                        )


                        Spacer(modifier = Modifier.height(12.dp))

                        // The checklist appears only while the first field holds focus, as
                        // reported by onFocusChanged above. Leaving the field hides it even when
                        // rules are unmet.
                        if (passwordFocused) {
                            // FlowRow wraps chips onto extra lines when the card is too narrow,
                            // with 8 dp gaps both across and down.
                            FlowRow(
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                PasswordRequirement("Minimo 8 caracteres", hasMinLength)
                                PasswordRequirement("Un Número", hasNumber)
                                PasswordRequirement("Una letra Minúscula", hasLowercase)
                            }
                        }

                        val visualTransformation2 = if (showPassword2) VisualTransformation.None
                        else PasswordVisualTransformation()

                        OutlinedTextField(
                            value = password2,
                            onValueChange = { cambiarPasswordViewModel.onPassword2Change(it) },
                            label = { Text("Confirmar contraseña") },
                            modifier = Modifier
                                .fillMaxWidth()
                                .onFocusChanged { password2Focused = it.isFocused },
                            trailingIcon = {
                                val icon = if (showPassword2) painterResource(R.drawable.baseline_visibility_24) else painterResource(R.drawable.baseline_visibility_off_24)
                                IconButton(onClick = { showPassword2 = !showPassword2 }) {
                                    Icon(painter = icon, contentDescription = if (showPassword2) "Ocultar contraseña" else "Mostrar contraseña")
                                }
                            },
                            visualTransformation = visualTransformation2,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                            singleLine = true
                        )


                        Spacer(modifier = Modifier.height(8.dp))

                        // Unlike the checklist, this chip stays visible after focus leaves once
                        // the field has text. For example, typing "abc" and tapping elsewhere
                        // keeps it shown, while a blank field shows it only while focused.
                        if (password2Focused || password2.isNotBlank()) {
                            // passwordsMatch is read straight from the view model rather than
                            // compared here, so this screen has one source for the result.
                            PasswordRequirement("Las contraseñas coinciden", cambiarPasswordViewModel.passwordsMatch)
                        }


                        Spacer(modifier = Modifier.height(16.dp))


                        // enabled depends only on loading, not on the requirement flags, so
                        // whatever validation applies must come from cambiarPassword. Disabling
                        // during loading blocks repeat taps while a request is running.
                        Button(
                            onClick = { cambiarPasswordViewModel.cambiarPassword() },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(48.dp),
                            enabled = !loading,
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xF20A1F44),
                                contentColor = Color.White
                            )
                        ) { Text("Guardar", fontWeight = FontWeight.Bold) }
                    }
                }
            }
            // Overlay de carga
            LoadingDialog(
                visible = loading,
                mensaje = stringResource(R.string.cpasswordv_a)
            )

        }
    }
}

// Componente para mostrar requisitos de validación
@Composable
fun PasswordRequirement(text: String, valid: Boolean) {
    // when over a Boolean with both branches is exhaustive, so no else is needed.
    val bg = when (valid) {
        true -> Color(0xFF2E7D32)
        false -> Color(0xFFC62828)
    }
    // The symbol repeats the color cue, so the state still reads when the color cannot be told
    // apart.
    val symbol = if (valid) "✓" else "✗"

    // RoundedCornerShape(50) is percent-based, giving a pill at any chip size. clip comes before
    // background so the fill follows the rounded shape, and padding comes after so it insets the
    // text inside the colored area.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(bg)
            .padding(horizontal = 12.dp, vertical = 6.dp)
    ) {
        Text("$symbol $text", color = Color.White, style = MaterialTheme.typography.bodySmall)
    }
}
