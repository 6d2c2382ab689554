package com.garnotra.kardexdigital.components

import android.content.Context
import android.content.Intent
import android.net.Uri

fun enviarMensajeWhatsApp(
    context: Context,
    numero: String?,
    mensaje: String,
    idObservacion: Int? = null,
    onUpdateNotification: () -> Unit = {},
    onError: (String) -> Unit
) {
    // 1. Validación clásica: No vacío, solo números, longitud mínima
    if (numero.isNullOrEmpty() || numero.any { !it.isDigit() } || numero.length < 8) {
        // Invalid numbers return here, before onUpdateNotification, so nothing is recorded or
        // opened.
        onError("Número de teléfono inválido")
        return
    }

    // 2. Notificar el envío antes de abrir WhatsApp
    onUpdateNotification()

    // 3. Construir el enlace (formato internacional con prefijo 591)
    val mensajeCodificado = Uri.encode(mensaje)
    val url = "https://wa.me/591$numero?text=$mensajeCodificado"

    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    try {
        // If startActivity throws, onUpdateNotification has already run. The failure only reaches
        // onError.
        context.startActivity(intent)
    } catch (e: Exception) {
        // Por si WhatsApp no está instalado o no se pudo abrir
        onError("WhatsApp no está instalado o hubo un error al abrir")
    }
}
/**
 * Intenta enviar un mensaje por SMS.
 * @param context Contexto de la aplicación.
 * @param numero Número de teléfono del destinatario.
 * @param mensaje Cuerpo del mensaje.
 * @param onUpdateNotification Callback que se ejecuta al iniciar el envío.
 * @param onError Callback para manejar errores con una cadena de texto.
 */
fun enviarMensajeSMS(
    context: Context,
    numero: String?,
    mensaje: String,
    onUpdateNotification: () -> Unit = {},
    onError: (String) -> Unit
) {
    // 1. Validación clásica
    if (numero.isNullOrEmpty() || numero.any { !it.isDigit() } || numero.length < 8) {
        onError("Número de teléfono inválido")
        return
    }

    // 2. Ejecutar el registro antes de abrir la app de mensajes
    onUpdateNotification()

    // 3. Abrir la aplicación de mensajes nativa
    val uri = Uri.parse("smsto:591$numero")
    // The sms_body extra prefills the text. The recipient is smsto: followed by 591 and the
    // digits.
    val intent = Intent(Intent.ACTION_SENDTO, uri).apply {
        putExtra("sms_body", mensaje)
    }

    try {
        context.startActivity(intent)
    } catch (e: Exception) {
        onError("No se encontró una aplicación de SMS instalada")
    }
}
