/*
 * Shows a student's detection form as a scrollable list of sections, each with its questions and
 * answers, and can export the same data as a multi-page A4 PDF. The screen reads the student from
 * SharedViewModel, and reads the loading flag, an optional message and the sections from
 * FichaEstudianteViewModel. The download button calls launcher.launch with the intent from
 * crearIntentPdf. When the launcher callback receives a Uri, guardarFichaPdfEnUri lays out every
 * section and question with StaticLayout, starts a new page whenever the next block would pass a
 * bottom limit, and writes the document through the ContentResolver. dibujarPiePagina stamps the
 * page number on each page just before that page is finished.
 */
package com.garnotra.kardexdigital.screen

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.text.StaticLayout
import android.text.TextPaint
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.DatosCard
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.components.crearIntentPdf
import com.garnotra.kardexdigital.components.rememberPdfLauncher
import com.garnotra.kardexdigital.model.EstudianteResponse
import com.garnotra.kardexdigital.model.SeccionFicha
import com.garnotra.kardexdigital.viewmodel.FichaEstudianteViewModel
import com.garnotra.kardexdigital.viewmodel.FichaEstudianteViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel

/**
 * The default FichaEstudianteViewModel is built by a factory that receives the same
 * sharedViewModel instance, so both view models share that instance when the defaults are used.
 */
@Composable
fun FichaEstudianteScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    fichaEstudianteViewModel: FichaEstudianteViewModel = viewModel(
        factory = FichaEstudianteViewModelFactory(sharedViewModel)
    )
) {
    val context = LocalContext.current
    // This value is read once per composition and is captured by the PDF callback and by the
    // button handler below.
    val estudiante = sharedViewModel.estudiante

    val isLoading = fichaEstudianteViewModel.isLoading
    val mensaje = fichaEstudianteViewModel.mensaje
    // The view model's preguntas property supplies the list of SeccionFicha, and each section
    // holds its own questions.
    val seccionesFicha = fichaEstudianteViewModel.preguntas

    // The callback receives the Uri chosen for the export and writes the current student and
    // sections to it. The download button below is what starts this launcher.
    val launcher = rememberPdfLauncher { uri ->
        guardarFichaPdfEnUri(context, uri, estudiante, seccionesFicha)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Ficha de Detección") },
                navigationIcon = {
                    IconButton(onClick = remember(navController) { { navController.popBackStack() } }) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.back),
                            tint = Color.White
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF013176),
                    titleContentColor = Color.White
                )
            )
        }
    ) { innerPadding ->
        LoadingDialog(isLoading, stringResource(R.string.mensaje_cargando))

        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // mensaje holds a string resource id, which stringResource resolves. When it is null,
            // no error row is added.
            mensaje?.let {
                item {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = stringResource(it),
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }

            // Each section adds one title item and then one item per question, so the list order
            // matches the PDF order.
            seccionesFicha.forEach { seccion ->
                item {
                    Text(
                        text = seccion.nombre_seccion,
                        modifier = Modifier.padding(start = 16.dp, top = 20.dp, bottom = 8.dp),
                        color = Color(0xFF013176),
                        style = MaterialTheme.typography.titleMedium
                    )
                }
                // An answer that is null is shown as "Sin respuesta", the same fallback the PDF
                // uses.
                items(seccion.preguntas.size) { index ->
                    val fila = seccion.preguntas[index]
                    DatosCard(
                        nombre = fila.enunciado,
                        campos = listOf("R. " to (fila.respuesta ?: "Sin respuesta"))
                    )
                }
            }


            item {
                Spacer(Modifier.height(16.dp))

                val colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xF20A1F44),
                    contentColor = Color.White
                )
                val shape = RoundedCornerShape(10.dp)
                val modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 16.dp)
                // Keyed on estudiante and launcher, so the file name follows the current student.
                // With no student it falls back to "estudiante".
                val onClick = remember(estudiante, launcher) {
                    {
                        val nombreEstudiante = estudiante?.nombre_estudiante ?: "estudiante"
                        launcher.launch(crearIntentPdf("Ficha_$nombreEstudiante"))
                    }
                }

                Button(
                    onClick = onClick,
                    modifier = modifier,
                    shape = shape,
                    colors = colors
                ) {
                    Text(stringResource(R.string.download_file))
                }
            }
        }
    }
}

/**
 * Guarda las secciones de la ficha en un PDF.
 */
fun guardarFichaPdfEnUri(
    context: Context,
    uri: Uri,
    estudiante: EstudianteResponse?,
    secciones: List<SeccionFicha>
) {
    // Version A4 en puntos (72 puntos por pulgada)
    val pageWidth = 595
    // Together with 595, this gives the page size in points, and every page in the document uses
    // it.
    val pageHeight = 842

    val document = PdfDocument()

    // Margenes consistentes
    val margenIzquierdo = 50f
    val margenDerecho = 50f
    val margenSuperior = 50f

    // This is the usable text width: 595 - 50 - 50 = 495 points. Each StaticLayout wraps its lines
    // at this width.
    val anchoMaximo = pageWidth - margenIzquierdo - margenDerecho
    // The page-break checks below subtract a reserve from this value: 80 for section titles and 60
    // for questions. This keeps text clear of the footer drawn at pageHeight - 20 = 822.
    val limiteInferior = pageHeight.toFloat()

    // Paints
    val paintLabel = TextPaint().apply {
        textSize = 10f
        color = android.graphics.Color.BLACK
        isAntiAlias = true
    }
    val paintLabelBold = TextPaint().apply {
        textSize = 10f
        isFakeBoldText = true
        color = android.graphics.Color.BLACK
    }
    val paintTitulo = TextPaint().apply {
        textSize = 12f
        isFakeBoldText = true
        color = android.graphics.Color.parseColor("#013176")
    }
    val paintEncabezadoFondo = Paint().apply {
        color = android.graphics.Color.parseColor("#013176")
    }

    // pageNumber, pageInfo, page, canvas and y are vars because the local function nuevaPagina
    // replaces them. All later drawing goes through the reassigned canvas.
    var pageNumber = 1
    var pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create()
    var page = document.startPage(pageInfo)
    var canvas = page.canvas
    var y = margenSuperior

    // This is a local function, so it draws on whichever canvas the page currently holds.
    // nuevaPagina calls it only after the new page has been started.
    fun dibujarEncabezado() {
        // Encabezado (banda color)
        val altoEncabezado = 60
        canvas.drawRect(
            0f, 0f,
            pageWidth.toFloat(), altoEncabezado.toFloat(),
            paintEncabezadoFondo
        )

        // Nombre del colegio en el encabezado
        val paintNombreColegio = Paint().apply {
            color = android.graphics.Color.WHITE
            textSize = 16f
            isFakeBoldText = true
        }
        val nombreColegio = "Unidad Educativa Ejemplo"
        canvas.drawText(nombreColegio, margenIzquierdo, 45f, paintNombreColegio)

    }

    // The order of steps matters here. The footer is drawn on the old canvas before finishPage,
    // and the header is drawn only after the new page and canvas have been assigned.
    fun nuevaPagina() {
        // Pie de página de la página actual
        dibujarPiePagina(canvas, margenIzquierdo, pageHeight, pageNumber)

        document.finishPage(page)
        pageNumber++
        pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create()
        page = document.startPage(pageInfo)
        canvas = page.canvas
        // On continuation pages, text starts at 50 + 40 = 90, below the 60-point header band.
        y = margenSuperior + 40f

        dibujarEncabezado()
    }

    // The finally block closes the PdfDocument even if the drawing or writing code throws.
    try {
        // Primera página
        dibujarEncabezado()

        val titulo = "Ficha de Detección de Necesidades Específicas de Apoyo Educativo(NEAE)"
        // On the first page, y is 50, so the title's baseline falls at 90.
        canvas.drawText(titulo, margenIzquierdo, y + 40f, paintLabelBold)

        val paintLinea = Paint().apply { color = android.graphics.Color.LTGRAY }
        // The separator line sits at 50 + 58 = 108, and the section content then starts at y =
        // 133.
        val yDespuesEncabezado = y + 58f
        canvas.drawLine(margenIzquierdo, yDespuesEncabezado, margenIzquierdo + anchoMaximo, yDespuesEncabezado, paintLinea)
        y = yDespuesEncabezado + 25f

        val espacioVertical = 10f
        val interlinea = 2f

        // ===== Secciones y preguntas con salto de página
        for (seccion in secciones) {
            val tituloSeccion = seccion.nombre_seccion
            // Section titles wrap within the usable width, so a long name can take several lines,
            // and the whole layout height counts toward the break check.
            val layoutSeccion = StaticLayout.Builder
                .obtain(tituloSeccion, 0, tituloSeccion.length, paintTitulo, anchoMaximo.toInt())
                .build()

            // The title is moved to a new page when its bottom would pass 842 - 80 = 762. For
            // example, with y = 750, a 16-point title gives 766, which starts a new page where y
            // becomes 90.
            if (y + layoutSeccion.height > limiteInferior - 80f) nuevaPagina()

            canvas.save()
            canvas.translate(margenIzquierdo, y)
            layoutSeccion.draw(canvas)
            canvas.restore()
            // Each block is drawn with save, translate and restore, so the layout draws at
            // (margin, y) and the canvas transform does not build up.
            y += layoutSeccion.height + espacioVertical

            for (p in seccion.preguntas) {
                val pregunta = p.enunciado
                // The answer gets its own layout and the regular paint, while the question uses
                // the bold paint.
                val respuesta = "R: " + (p.respuesta ?: "Sin respuesta")

                val layoutPregunta = StaticLayout.Builder
                    .obtain(pregunta, 0, pregunta.length, paintLabelBold, anchoMaximo.toInt())
                    .build()
                val layoutRespuesta = StaticLayout.Builder
                    .obtain(respuesta, 0, respuesta.length, paintLabel, anchoMaximo.toInt())
                    .build()

                // Si no caben ambos (pregunta + respuesta), salto de página
                if (y + layoutPregunta.height + layoutRespuesta.height + espacioVertical * 1.5f > limiteInferior - 60f) {
                    // The question and its answer are kept on one page. For example, with y = 740,
                    // a 24-point question and a 12-point answer, 740 + 24 + 12 + 15 = 791 is more
                    // than 782, so both move to the next page.
                    nuevaPagina()
                }

                canvas.save()
                canvas.translate(margenIzquierdo, y)
                layoutPregunta.draw(canvas)
                canvas.restore()
                // There is only a 2-point gap between a question and its answer, and 12 points
                // after the answer.
                y += layoutPregunta.height + interlinea

                canvas.save()
                canvas.translate(margenIzquierdo, y)
                layoutRespuesta.draw(canvas)
                canvas.restore()
                y += layoutRespuesta.height + espacioVertical * 1.2f
            }

            // This adds 10 more points between the last answer of a section and the next section's
            // title.
            y += espacioVertical
        }

        // Pie de la ultima pagina
        dibujarPiePagina(canvas, margenIzquierdo, pageHeight, pageNumber)

        // The last page is never finished inside the loop, so it is finished here, after its
        // footer has been drawn.
        document.finishPage(page)

        uri.let {
            try {
                // If openOutputStream returns null, nothing is written and no error is reported.
                // Exceptions thrown while writing are printed and not rethrown, so the caller gets
                // no sign that the write failed.
                context.contentResolver.openOutputStream(it)?.use { os -> document.writeTo(os) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    } finally {
        document.close()
    }
}

/**
 * Dibuja el pie de página.
 */
private fun dibujarPiePagina(canvas: Canvas, margenIzquierdo: Float, pageHeight: Int, pageNumber: Int) {
    // A new Paint is created on every call, and the function is called once per page.
    val paintPie = Paint().apply {
        textSize = 8f
        color = android.graphics.Color.GRAY
    }
    val textoPie = "P\u00e1gina $pageNumber | Kardex Digital "
    // The footer's baseline sits 20 points above the bottom edge. This lies under both bottom
    // limits used by the break checks.
    canvas.drawText(textoPie, margenIzquierdo, pageHeight - 20f, paintPie)
}
