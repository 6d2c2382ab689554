/*
 * Builds the screen that lists students at risk and lets staff notify each student's parents or
 * export every citation to a PDF. ListaEstudianteRiesgoScreen reads the student list, loading flag
 * and message from ListaEstudianteRiesgoViewModel, and the course and meeting date and time from
 * SharedViewModel. It passes those values to an EstudianteItem card per student. Each card
 * composes a citation text and hands it to enviarMensajeWhatsApp, recording an observation through
 * the view model when the send succeeds. The download button asks for a target file, and
 * guardarPdfCitacion then writes one word-wrapped, justified citation per student, with
 * drawLineJustified drawing each line.
 */
package com.garnotra.kardexdigital.screen

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.components.crearIntentPdf
import com.garnotra.kardexdigital.components.enviarMensajeWhatsApp
import com.garnotra.kardexdigital.components.rememberPdfLauncher
import com.garnotra.kardexdigital.model.ListaEstudianteRiesgoResponse
import com.garnotra.kardexdigital.viewmodel.ListaEstudianteRiesgoViewModel
import com.garnotra.kardexdigital.viewmodel.ListaEstudianteRiesgoViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Both view models default to viewModel(), and the list view model is built by a factory that
 * receives the shared view model, so the list can read the selected course and citation data.
 */
@Composable
fun ListaEstudianteRiesgoScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    listaEstudianteRiesgoViewModel: ListaEstudianteRiesgoViewModel = viewModel(
        factory = ListaEstudianteRiesgoViewModelFactory(
            sharedViewModel = sharedViewModel
        )
    )
) {
    val estudiantes = listaEstudianteRiesgoViewModel.estudiantesRiesgo
    val loading = listaEstudianteRiesgoViewModel.isLoading
    val mensajeError = listaEstudianteRiesgoViewModel.mensaje
    val esExito = listaEstudianteRiesgoViewModel.esExito
    // curso and datosCitacion may be null; every use below falls back to an empty string, except
    // the PDF file name, which uses "SinCurso".
    val curso = sharedViewModel.curso
    val datosCitacion = sharedViewModel.datosCitacion
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current


    // The callback receives the uri chosen by the user and renders the PDF from the values
    // captured in this composition: the current student list, course name, date and time.
    val pdfLauncher = rememberPdfLauncher { uri ->
        guardarPdfCitacion(context, uri, estudiantes, curso?.nombre_curso ?: "", datosCitacion?.fechaCitacion ?: "", datosCitacion?.horaCitacion ?: "")
    }

    // Keyed on the message, so the effect reruns whenever it changes. mensajeError is a string
    // resource id, resolved here with getString. showSnackbar suspends until the snackbar is
    // dismissed, so limpiarMensaje runs only after the user has seen it.
    LaunchedEffect(mensajeError) {
        mensajeError?.let {
            snackbarHostState.showSnackbar(context.getString(it))
            listaEstudianteRiesgoViewModel.limpiarMensaje()
        }
    }


    Scaffold(
        topBar = {
            TopAppBar(
                title = listaRiesgoTitleLambda,
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }, content = listaRiesgoBackIconLambda)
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
    )
    { padding ->
        Box(
            modifier = Modifier.fillMaxSize().padding(padding)
        ) {
            // Drawn inside the same Box before the grid, and shown only while the view model
            // reports loading.
            LoadingDialog(visible = loading, mensaje = stringResource(R.string.mensaje_cargando))

            // Cells are at least 300dp wide and the grid is capped at 900dp wide, so extra screen
            // width adds no further columns.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(300.dp),
                modifier = Modifier
                    .widthIn(max = 900.dp)
                    .fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // One card per student. Null course or citation fields reach the card as empty
                // strings.
                items(estudiantes) { estudiante ->
                    // -----  Item -----
                    EstudianteItem(estudiante, curso?.nombre_curso ?: "", datosCitacion?.fechaCitacion ?: "", datosCitacion?.horaCitacion ?: "",snackbarHostState)
                }

                // A plain item takes a single grid cell, so the download button sits in the next
                // free cell after the cards rather than spanning the whole row.
                item {
                    Spacer(modifier = Modifier.height(16.dp))
                    // The suggested file name is the fixed prefix plus the course name, for
                    // example course "5A" gives "CitacionPadreFamilia5A".
                    Button(
                        onClick = {
                            val nombreCurso = curso?.nombre_curso ?: "SinCurso"
                            pdfLauncher.launch(crearIntentPdf("CitacionPadreFamilia" + nombreCurso))
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 16.dp),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xF20A1F44),
                            contentColor = Color.White
                        ),
                        content = descargarCitacionButtonLambda
                    )
                }
            }

            // While a message is set, it is also shown as text in the middle of the screen, below
            // the grid's button, not only in the snackbar.
            if (mensajeError != null) {
                Text(
                    text = stringResource(mensajeError),
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.Black,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge.copy(
                        fontWeight = FontWeight.Bold
                    ),
                )
            }

        }
    }

}

/**
 * Renders one student card with the citation message and two send buttons. Default viewModel()
 * calls return the existing instances for the same owner, so the factory here matters only if the
 * card is the first to request the view model.
 */
@Composable
fun EstudianteItem(
    estudiante: ListaEstudianteRiesgoResponse,
    curso: String,
    fecha: String,
    hora: String,
    snackbarHostState:SnackbarHostState,
    sharedViewModel: SharedViewModel = viewModel(),
    listaEstudianteRiesgoViewModel: ListaEstudianteRiesgoViewModel = viewModel(
        factory = ListaEstudianteRiesgoViewModelFactory(
            sharedViewModel = sharedViewModel
        )
    )
) {
    // The scope lets the non-suspending error callbacks launch the suspending showSnackbar.
    val coroutineScope = rememberCoroutineScope()

    val context = LocalContext.current

    // ----- Tarjeta principal -----
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 10.dp),
    ) {
        // ----- Contenedor general -----
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Null surnames become empty strings, so the separating spaces stay: paterno null,
            // materno "Rojas", nombre "Ana" gives " Rojas Ana".
            val nombre =
                (estudiante.ap_paterno_estudiante ?: "") + " " + (estudiante.ap_materno_estudiante ?: "") + " " + estudiante.nombre_estudiante
            // ----- Contenedor nombre estudiante -----

            Text(
                text = nombre,
                color = Color(0xFF013176),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontWeight = FontWeight.Bold
                )
            )
            // ----- Area -----
            Spacer(modifier = Modifier.height(8.dp))
            // Shows the at-risk subjects, or nothing when the field is null.
            val riesgo = estudiante.materias_en_riesgo ?: ""
            Text(
                text = riesgo,
                color = Color.Black,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge.copy(
                    fontWeight = FontWeight.Bold
                )
            )


            // ----- Contenedor botones -----
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // The name keeps the stored casing, unlike the PDF, which upper-cases it. The
                // message embeds course, date and time exactly as passed in, even when they are
                // empty.
                val nombreCompleto = (estudiante.ap_paterno_estudiante ?: "") + " " + (estudiante.ap_materno_estudiante ?: "") + " " + estudiante.nombre_estudiante
                val mensaje =
                    "La Dirección, Comisión Técnica Pedagógica y Asesores(as) de U.E. Colegio Modelo citan a Ud. Sr. Padre de familia la ENTREVISTA/AULA ABIERTA para informarle sobre el proceso de aprendizaje de su hijo(a) " +
                            nombreCompleto +
                            " del curso $curso que llevara a cabo el dia $fecha a horas $hora Área Humanística y Área Técnica en las instalaciones de la Unidad Educativa.\n" +
                            "Por la importancia de la misma se ruega puntualidad.\n" +
                            "En caso de inasistencia no nos hacemos responsables sobre lo que pueda pasar con la calificacion final trimestral de su hijo(a), por lo que se le pide y agradece su asistencia.\n" +
                            "NOTA. Áreas en dificultad: " + "${estudiante.materias_en_riesgo}"

                // Resolved during composition because stringResource is composable and cannot be
                // called inside onClick.
                val envioNotificacion = stringResource(R.string.envio_notificacion)
                // Sends the citation to the father's number. Only on success is the observation
                // stored with the student id, the full message and the notification label. A
                // failure message is shown in the shared snackbar instead.
                Button(
                    onClick = {
                        enviarMensajeWhatsApp(
                            context,
                            estudiante.celular_papa,
                            mensaje,
                            onUpdateNotification = {
                                listaEstudianteRiesgoViewModel.registrarObservacion(
                                    estudiante.id_estudiante,
                                    mensaje,
                                    envioNotificacion
                                )
                            },
                            onError = { message ->
                                coroutineScope.launch {
                                    snackbarHostState.showSnackbar(message)
                                }
                            }
                        )
                    },
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xF225D366),
                        contentColor = Color.Black
                    ),
                    content = notificacionPapaButtonLambda
                )
                // Same flow as the father's button but with the mother's number. The error
                // lambda's parameter shadows the outer mensaje only inside that lambda, so the
                // recorded observation still carries the citation text.
                Button(
                    onClick = {
                        enviarMensajeWhatsApp(
                            context,
                            estudiante.celular_mama,
                            mensaje,
                            onUpdateNotification = {
                                listaEstudianteRiesgoViewModel.registrarObservacion(
                                    estudiante.id_estudiante,
                                    mensaje,
                                    envioNotificacion
                                )
                            },
                            onError = { mensaje ->
                                coroutineScope.launch {
                                    snackbarHostState.showSnackbar(mensaje)
                                }
                            }
                        )
                    },
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xF225D366),
                        contentColor = Color.Black
                    ),
                    content = notificacionMamaButtonLambda
                )
            }

            // Bottom spacing inside the card below the buttons.
            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

//--------------------------- PDF -----------------------------------------
fun guardarPdfCitacion(
    context: Context,
    uri: Uri,
    estudiantes: List<ListaEstudianteRiesgoResponse>,
    curso: String,
    fecha: String,
    hora: String
) {
    // Pages are 595 by 842 points, which is A4. Citations are stacked top to bottom with yPosition
    // as the running baseline, and a new page starts before any citation that might not fit. An
    // empty student list still yields one blank page, because the first page is started before the
    // loop.
    val pdfDocument = PdfDocument()
    // The regular paint is for body text. The bold paint has the same size, so highlighted words
    // differ only in weight. The title paint centres text on its x coordinate.
    val paint = Paint().apply {
        textSize = 11f
        color = android.graphics.Color.BLACK
        isAntiAlias = true
    }
    val pintaNegrita = Paint().apply {
        textSize = 11f
        color = android.graphics.Color.BLACK
        isFakeBoldText= true
        isAntiAlias = true
    }
    val titlePaint = Paint().apply {
        textSize = 14f
        isFakeBoldText = true
        color = android.graphics.Color.BLACK
        textAlign = Paint.Align.CENTER
        isAntiAlias = true
    }

    // pageNumber only numbers pages for PageInfo and rises by one per page break.
    var pageNumber = 1
    val pageInfo = PdfDocument.PageInfo.Builder(595, 842, pageNumber).create()
    var page = pdfDocument.startPage(pageInfo)
    var canvas = page.canvas

    // A 60-point top margin, restored on every new page.
    var yPosition = 60

    estudiantes.forEachIndexed { index, estudiante ->

        // Salto de página si no cabe más contenido
        if (yPosition + 250 > 842) {
            pdfDocument.finishPage(page)
            pageNumber++
            val newPageInfo = PdfDocument.PageInfo.Builder(595, 842, pageNumber).create()
            page = pdfDocument.startPage(newPageInfo)
            canvas = page.canvas
            yPosition = 60
        }
        // ----------------------- Título -----------------------
        canvas.drawText("CITACIÓN", 297f, yPosition.toFloat(), titlePaint)
        // Leaves 34 points between the title baseline and the first text line.
        yPosition += 34

        // ----------------------- param-----------------------
        val apPaterno = estudiante.ap_paterno_estudiante ?: ""
        val apMaterno = estudiante.ap_materno_estudiante ?: ""
        val nombre = estudiante.nombre_estudiante
        // Missing surnames leave double spaces here, but the later split on \s+ collapses them.
        // Locale.ROOT keeps upper-casing independent of the device language.
        val nombreCompleto =
            listOf(apPaterno, apMaterno, nombre).joinToString(" ").uppercase(Locale.ROOT)
        val riesgo = estudiante.materias_en_riesgo ?: "N/A"
        // Blank date or time prints as "N/A", but the bold checks below still compare against the
        // raw fecha and hora.
        val fechaTexto = if (fecha.isNotBlank()) fecha else "N/A"
        val horaTexto = if (hora.isNotBlank()) hora else "N/A"
        // ----------------------- Texto citación -----------------------
        val textoCitacion = """
            La Dirección, Comisión Técnica Pedagógica y Asesores(as) de U.E. "Colegio Modelo" citan a Ud. Sr. Padre de familia la ENTREVISTA/AULA ABIERTA para informarle sobre el proceso de aprendizaje de su hijo(a) $nombreCompleto del curso $curso que llevará a cabo el día $fechaTexto a horas $horaTexto Área Humanística y Área Técnica en las instalaciones de la Unidad Educativa.
            Por la importancia de la misma se ruega puntualidad.
            En caso de inasistencia no nos hacemos responsables sobre lo que pueda pasar con la calificación final trimestral de su hijo(a), por lo que se le pide y agradece su asistencia.
            NOTA. Áreas en dificultad: $riesgo
        """.trimIndent()

        // ----------------------- Texto justificado línea por línea -----------------------
        val lineas = textoCitacion.split("\n").filter { it.isNotBlank() }

        lineas.forEach { linea ->
            val palabras = linea.split("\\s+".toRegex()).filter { it.isNotBlank() }
            // 495 equals 545 minus 50, the right and left x bounds passed to drawLineJustified.
            // The two must change together.
            val maxWidth = 495f
            var currentLine = mutableListOf<String>()
            var lineWidth = 0f
            val spaceWidth = paint.measureText(" ")

            for (i in palabras.indices) {
                val palabra = palabras[i]
                // Periods and commas are removed before matching, so "Ana," still matches a name
                // containing "ANA".
                val palabraLimpia = palabra.replace("[.,]".toRegex(), "")
                // Matching is by case-insensitive substring, so any word occurring anywhere inside
                // the name, course, date or time is measured as bold. drawLineJustified repeats
                // this exact rule, and both must stay identical or the wrapping widths will not
                // match the drawn widths.
                val usarNegrita = nombreCompleto.contains(palabraLimpia, ignoreCase = true) ||
                        curso.contains(palabraLimpia, ignoreCase = true) ||
                        fecha.contains(palabraLimpia, ignoreCase = true) ||
                        hora.contains(palabraLimpia, ignoreCase = true) ||
                        palabra.contains("NOTA.")
                val paintPalabra = if (usarNegrita) pintaNegrita else paint
                val widthPalabra = paintPalabra.measureText(palabra)

                if (currentLine.isNotEmpty() && lineWidth + spaceWidth + widthPalabra > maxWidth) {
                    drawLineJustified(canvas, currentLine, 50, yPosition, 545, paint, pintaNegrita, nombreCompleto, curso, fecha, hora, lastLine = false)
                    currentLine = mutableListOf(palabra)
                    lineWidth = widthPalabra
                    yPosition += 17
                } else {
                    // A space is counted only between words, never before the first one.
                    if (currentLine.isNotEmpty()) lineWidth += spaceWidth
                    currentLine.add(palabra)
                    lineWidth += widthPalabra
                }
            }

            // The last line of a paragraph is drawn with normal spacing instead of being stretched
            // to the margin.
            if (currentLine.isNotEmpty()) {
                drawLineJustified(canvas, currentLine, 50, yPosition, 545, paint, pintaNegrita, nombreCompleto, curso, fecha, hora, lastLine = true)
                yPosition += 17
            }

            // Adds 3 extra points between paragraphs.
            yPosition += 3
        }

        // Adds a 17-point gap between one student's citation and the next.
        yPosition += 17
    }

    // Every started page must be finished before the document is written out.
    pdfDocument.finishPage(page)

    try {
        // If the resolver returns no stream, nothing is written. use closes the stream even if
        // writeTo throws.
        context.contentResolver.openOutputStream(uri)?.use { out ->
            pdfDocument.writeTo(out)
        }
    } catch (e: Exception) {
        // A write failure is only printed; the caller is not told.
        e.printStackTrace()
    } finally {
        // Closing in finally releases the document whether writing succeeded, failed or was
        // skipped.
        pdfDocument.close()
    }
}

// ----------------------- resaltar palabras  -----------------------
fun drawLineJustified(canvas: Canvas, words: List<String>, x: Int, y: Int, maxX: Int, paint: Paint,boldPaint: Paint, nombreEstudiante: String, curso: String, fecha: String, hora: String, lastLine: Boolean) {
    // Draws one line of words starting at x, using the same bold rule as the wrapping loop.
    // Non-final lines are stretched so the last word ends at maxX.
    if (words.isEmpty()) return
    var totalTextWidth = 0f
    val wordsWithPaint = words.map { word ->
        val palabraLimpia = word.replace("[.,]".toRegex(), "")
        val usarNegrita = nombreEstudiante.contains(palabraLimpia, true) ||
                curso.contains(palabraLimpia, true) ||
                fecha.contains(palabraLimpia, true) ||
                hora.contains(palabraLimpia, true) ||
                word.contains("NOTA.")
        val paintPalabra = if (usarNegrita) boldPaint else paint
        // The total width of the words alone, each measured with its own paint, is what the
        // stretched gaps are computed from.
        totalTextWidth += paintPalabra.measureText(word)
        word to paintPalabra
    }
    val gaps = words.size - 1
    // For example, x = 50, maxX = 545, total width 400 and 5 words give 4 gaps of (495 - 400) / 4
    // = 23.75 points. A last line or a single word uses the regular paint's space width.
    val spaceWidth: Float = if (!lastLine && gaps > 0) (maxX - x - totalTextWidth) / gaps else paint.measureText(" ")
    var xPosition = x.toFloat()
    wordsWithPaint.forEach { (word, palabraPaint) ->
        canvas.drawText(word, xPosition, y.toFloat(), palabraPaint)
        // The gap is also added after the last word, which has no effect because nothing further
        // is drawn.
        xPosition += palabraPaint.measureText(word) + spaceWidth
    }
}
