package com.garnotra.kardexdigital.components

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable

/**
 * Pide al sistema un documento PDF nuevo con el nombre dado (sin extensión).
 */
fun crearIntentPdf(nombre: String): Intent =
    Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        type = "application/pdf"
        putExtra(Intent.EXTRA_TITLE, "$nombre.pdf")
    }

/**
 * Lanzador del selector de documentos: entrega el Uri elegido; si el usuario cancela, nada.
 */
@Composable
fun rememberPdfLauncher(onUri: (Uri) -> Unit): ManagedActivityResultLauncher<Intent, ActivityResult> =
    rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { resultado ->
        resultado.data?.data?.let(onUri)
    }
