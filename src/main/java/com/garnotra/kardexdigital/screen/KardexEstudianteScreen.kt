/*
 * Shows one student's kardex of observations as a Compose screen, filtered locally by year and
 * month, and exports the rows being shown to a multi-page A4 PDF. The screen reads the student and
 * user from SharedViewModel, and the observations, gestiones, loading flag and messages from
 * KardexEstudianteViewModel. Deletion goes through the view model: a non-null observacionAEliminar
 * opens the confirmation dialog, which then calls eliminarObservacion or cancelarEliminar. For
 * export, the button launches a document launcher, and its Uri callback hands the filtered list to
 * guardarPdfProfesionalEnUri, which draws the pages and writes them to that Uri.
 */
package com.garnotra.kardexdigital.screen

import android.content.Context
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.graphics.toColorInt
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.garnotra.kardexdigital.R
import com.garnotra.kardexdigital.components.DatosCard
import com.garnotra.kardexdigital.components.Dropdown
import com.garnotra.kardexdigital.components.FormularioDialog
import com.garnotra.kardexdigital.components.LoadingDialog
import com.garnotra.kardexdigital.components.crearIntentPdf
import com.garnotra.kardexdigital.components.rememberPdfLauncher
import com.garnotra.kardexdigital.model.EstudianteResponse
import com.garnotra.kardexdigital.model.ObservacionEstudianteResponse
import com.garnotra.kardexdigital.viewmodel.KardexEstudianteViewModel
import com.garnotra.kardexdigital.viewmodel.KardexEstudianteViewModelFactory
import com.garnotra.kardexdigital.viewmodel.SharedViewModel

/**
 * The default kardexViewModel is built by a factory that receives this same sharedViewModel
 * instance.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KardexEstudianteScreen(
    navController: NavController,
    sharedViewModel: SharedViewModel = viewModel(),
    kardexViewModel: KardexEstudianteViewModel = viewModel(factory = KardexEstudianteViewModelFactory(sharedViewModel))
) {
    val context = LocalContext.current
    val estudiante = sharedViewModel.estudiante
    val loading = kardexViewModel.isLoading
    val errorMensaje = kardexViewModel.errorMensaje
    val observaciones = kardexViewModel.observaciones
    val observacionAEliminar = kardexViewModel.observacionAEliminar
    val mensaje = kardexViewModel.mensaje
    val esExito = kardexViewModel.esExito

    val gestiones = kardexViewModel.gestiones

    // Stays null until gestiones arrives. While it is null, the year filter keeps only
    // observations whose date is null or has no parseable year, because toIntOrNull() == null then
    // holds.
    var selectedYear by remember { mutableStateOf<Int?>(null) }

    LaunchedEffect(gestiones) {
        // This only fills the year while none is chosen, so a later change to the list keeps the
        // user's pick. A null nombre_gestion leaves it null.
        if (gestiones.isNotEmpty() && selectedYear == null) {
            selectedYear = gestiones.first().nombre_gestion
        }
    }

    // A null month means no month filter, so every observation of the chosen year is shown.
    var selectedMonth by remember { mutableStateOf<String?>(null) }

    // The month number is this list's index plus one, so the names must stay in calendar order.
    val meses = listOf("Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre")

    // The date is read as fixed positions, day at 0-1, month at 3-4 and year at 6-9. For example,
    // "15/03/2024" gives year 2024 here and month 3 below, which matches "Marzo" (index 2 + 1).
    val observacionesDelAnio = observaciones.filter {
        it.fecha_observacion?.substring(6, 10)?.toIntOrNull() == selectedYear
    }
    // The month filter runs on the year-filtered list, so both conditions must hold.
    val observacionesFiltradas = selectedMonth?.let { mesSeleccionado ->
        observacionesDelAnio.filter {
            val mesFecha = it.fecha_observacion?.substring(3, 5)?.toIntOrNull()
            mesFecha == meses.indexOf(mesSeleccionado) + 1
        }
    } ?: observacionesDelAnio

    val snackbarHostState = remember { SnackbarHostState() }
    val usuario = sharedViewModel.usuario

    // The callback receives the chosen Uri and exports the filtered list built in this
    // composition, not the full observations list.
    val launcher = rememberPdfLauncher { uri: Uri ->
        guardarPdfProfesionalEnUri(
            context = context,
            uri = uri,
            estudiante = estudiante,
            observaciones = observacionesFiltradas,
        )
    }

    // Keyed on the message resource id. showSnackbar suspends until the snackbar is dismissed, and
    // limpiarMensaje then clears it, so the same id can trigger this effect again later.
    LaunchedEffect(mensaje) {
        mensaje?.let {
            snackbarHostState.showSnackbar(context.getString(mensaje))
            kardexViewModel.limpiarMensaje()
        }
    }

    // The snackbar colour is read from esExito when the snackbar renders: green on success, red
    // otherwise.
    Scaffold(
        topBar = {
            TopAppBar(
                title = listaObservacionesLambda,
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }){
                        Image(
                            painter = painterResource(id = R.mipmap.ic_flecha_atras_blanco),
                            contentDescription = stringResource(R.string.desc_icono_atras),
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF013176),
                    titleContentColor = Color.White
                )
            )
        },
        snackbarHost = {
            SnackbarHost(
                hostState = snackbarHostState,
                snackbar = { data ->
                    Snackbar(
                        snackbarData = data,
                        containerColor = if (esExito) Color(0xFF2E7D32) else Color(0xFFC62828),
                        contentColor = Color.White
                    )
                }
            )
        }
    )
    { paddingValues ->
        LoadingDialog(
            visible = loading,
            mensaje = stringResource(R.string.mensaje_cargando)
        )
        // Rows in order: student card, year picker, month picker, optional error, one row per
        // filtered observation, then the PDF button.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
        ) {
            item {
                // Missing name or phone values fall back to fixed placeholder text instead of
                // leaving the card empty.
                val nombreEstudiante = estudiante?.nombre_estudiante ?: "Sin nombre"
                val datosEstudiante = listOf(
                    "Contacto Papá" to (estudiante?.celular_papa ?: "No registrado"),
                    "Contacto Mamá" to (estudiante?.celular_mama ?: "No registrado")
                )

                DatosCard(
                    nombre = nombreEstudiante,
                    campos = datosEstudiante
                )
            }

            item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The selected entry is found by matching nombre_gestion with selectedYear.
                    // Picking a year clears the month, so an old month never filters a new year. A
                    // null nombre_gestion is stored as 0.
                    Dropdown(
                        items = gestiones,
                        selectedItem = gestiones.find { it.nombre_gestion == selectedYear },
                        onItemSelected = { nuevoAño ->
                            selectedYear = nuevoAño.nombre_gestion ?: 0
                            selectedMonth = null
                        },
                        label = stringResource(R.string.kardexs_año),
                        itemToString = { it.nombre_gestion.toString() }
                    )
                }
            }

            item {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Months are plain strings, so the selection is the name itself and is turned
                    // into a number only when filtering.
                    Dropdown(
                        items = meses,
                        selectedItem = selectedMonth,
                        onItemSelected = { selectedMonth = it },
                        label = stringResource(R.string.kardexs_mes),
                        itemToString = { it }
                    )
                }
            }
            // The error text is added as an extra row above the list rather than replacing it.
            if (errorMensaje != null) {
                item {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = errorMensaje,
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }

            // Each row gets the view model and the current usuario, and only the filtered
            // observations are listed.
            items(observacionesFiltradas) { observacion ->
                observacionItem(
                    observacion = observacion,
                    usuario = usuario,
                    kardexViewModel = kardexViewModel
                )
            }

            item {
                Spacer(modifier = Modifier.height(16.dp))
                // The PDF file name is "Kardex_" plus the student name, or "Kardex_estudiante"
                // when the name is null.
                Button(
                    onClick = {
                        val nombreEstudiante = estudiante?.nombre_estudiante ?: "estudiante"
                        val nombreArchivo = "Kardex_${nombreEstudiante}"

                        val intent = crearIntentPdf(nombreArchivo)
                        launcher.launch(intent)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xF20A1F44),
                        contentColor = Color.White
                    ),
                content = descargarPdfButtonLambda)
            }
        }

        // Shown while the view model holds an observation to delete. Confirm and dismiss only call
        // the view model, which is expected to clear observacionAEliminar and hide the dialog.
        FormularioDialog(
            visible = observacionAEliminar != null,
            titulo = stringResource(R.string.kardexs_observacion),
            textoBotonConfirmar = stringResource(R.string.eliminar),
            textoBotonCancelar = stringResource(R.string.cancelar),
            confirmEnabled = true,
            onConfirm = {
                kardexViewModel.eliminarObservacion()
            },
            onDismiss = {
                kardexViewModel.cancelarEliminar()
            },
            contenido = confirmarEliminarDialogLambda
        )
    }
}
/**
 * The local helpers share the mutable page, canvas, pageInfo and pageNumber through closure, so a
 * page break inside one helper changes where every later draw lands. The steps run in this order:
 * header, student name, separator, each observation, final footer, finishPage, write, close.
 */
fun guardarPdfProfesionalEnUri(
    context: Context,
    uri: Uri,
    estudiante: EstudianteResponse?,
    observaciones: List<ObservacionEstudianteResponse>
) {
    val pdfDocument = PdfDocument()
    // A4 size in PDF points (1/72 inch). anchoTextoMax is then 495, which leaves 50 points on each
    // side.
    val anchoA4 = 595
    val altoA4 = 842
    val margenIzq = 50f
    val anchoTextoMax = anchoA4 - 100
    var pageNumber = 1

    // Paints reutilizables
    val bodyPaint = TextPaint().apply { textSize = 12f; color = Color.Black.toArgb(); isAntiAlias = true }
    val boldPaint = TextPaint().apply { textSize = 12f; isFakeBoldText = true; color = Color.Black.toArgb() }
    val headerPaint = Paint().apply { color = "#013176".toColorInt() }

    var pageInfo = PdfDocument.PageInfo.Builder(anchoA4, altoA4, pageNumber).create()
    var page = pdfDocument.startPage(pageInfo)
    var canvas = page.canvas

    fun dibujarEncabezado(ancho: Int, paintHeader: Paint, xOrigen: Float) {
        // The header is a band 70 points tall across the full width, with the title baseline at 45
        // points.
        canvas.drawRect(0f, 0f, ancho.toFloat(), 70f, paintHeader)

        val titlePaint = Paint().apply { color = Color.White.toArgb(); textSize = 18f; isFakeBoldText = true }
        canvas.drawText("Unidad Educativa Ejemplo", xOrigen, 45f, titlePaint)
    }

    fun dibujarPie(xOrigen: Float, altoReal: Int, numActual: Int) {
        val footerPaint = Paint().apply { textSize = 10f; color = Color.Gray.toArgb() }
        // The footer baseline sits 20 points above the bottom edge, inside the 60-point reserve
        // kept by the page-break check.
        canvas.drawText("Página $numActual | Kardex Digital ", xOrigen, altoReal.toFloat() - 20f, footerPaint)
    }

    // Wraps etiqueta plus valor to anchoMax with a StaticLayout, starts a new page when the block
    // would cross altoReal - 60, draws the block and returns the y for the next block. For
    // example, yActual 770 plus height 15 gives 785 > 782, so the block moves to y 100 on a new
    // page.
    fun dibujarTextoMultilineProfesional(
        tPaint: TextPaint,
        anchoMax: Int,
        altoReal: Int, // <--- Valor real del PDF (842)
        anchoRealPagina: Int, // <--- Ancho real (595)
        xOrigen: Float,
        etiqueta: String,
        valor: String,
        yActual: Float
    ): Float {
        val textoCompleto = "$etiqueta $valor"
        val staticLayout = StaticLayout.Builder.obtain(textoCompleto, 0, textoCompleto.length, tPaint, anchoMax)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .build()

        var yDibujo = yActual

        // El límite se calcula con el altoReal del PDF
        if (yDibujo + staticLayout.height > altoReal - 60) {
            // The footer must be drawn before finishPage, because the old canvas can't be used
            // once its page is finished.
            dibujarPie(xOrigen, altoReal, pageNumber)
            pdfDocument.finishPage(page)
            pageNumber++

            // Al crear la nueva página usamos los parámetros reales
            pageInfo = PdfDocument.PageInfo.Builder(anchoRealPagina, altoReal, pageNumber).create()
            page = pdfDocument.startPage(pageInfo)
            canvas = page.canvas

            dibujarEncabezado(anchoRealPagina, headerPaint, xOrigen)
            // 100 leaves room below the 70-point header band. The student name line is not
            // repeated on later pages.
            yDibujo = 100f
        }

        // StaticLayout draws from the canvas origin, so the canvas is translated to the block
        // position and restored afterwards so later absolute draws are not offset.
        canvas.save()
        canvas.translate(xOrigen, yDibujo)
        staticLayout.draw(canvas)
        canvas.restore()

        // Adds a 5-point gap after each block.
        return yDibujo + staticLayout.height + 5f
    }

    // Iniciar dibujo
    dibujarEncabezado(anchoA4, headerPaint, margenIzq)

    val nombreEst = estudiante?.nombre_estudiante ?: "N/A"
    canvas.drawText("ESTUDIANTE: $nombreEst", margenIzq, 100f, boldPaint)

    val separatorPaint = Paint().apply { color = Color.LightGray.toArgb() }
    canvas.drawLine(margenIzq, 120f, anchoA4 - 50f, 120f, separatorPaint)

    // Starts just below the separator line at 120.
    var yPos = 125f

    // Each observation writes five wrapped fields, with null fields replaced by placeholder text.
    // The divider and the 15-point gap are not checked against the page bottom.
    observaciones.forEach { obs ->

        yPos = dibujarTextoMultilineProfesional(bodyPaint, anchoTextoMax, altoA4, anchoA4, margenIzq, "Fecha:", obs.fecha_observacion ?: "N/A", yPos)
        yPos = dibujarTextoMultilineProfesional(bodyPaint, anchoTextoMax, altoA4, anchoA4, margenIzq, "Profesor:", obs.nombre_profesor ?: "N/A", yPos)
        yPos = dibujarTextoMultilineProfesional(bodyPaint, anchoTextoMax, altoA4, anchoA4, margenIzq, "Materia:", obs.materia_observacion ?: "N/A", yPos)
        yPos = dibujarTextoMultilineProfesional(bodyPaint, anchoTextoMax, altoA4, anchoA4, margenIzq, "Observación:", obs.descripcion_observacion ?: "Sin descripción", yPos)
        yPos = dibujarTextoMultilineProfesional(bodyPaint, anchoTextoMax, altoA4, anchoA4, margenIzq, "Notificación:", obs.estado_notificacion ?: "No Notificado", yPos)

        // Línea divisoria
        val linePaint = Paint().apply { color = Color.LightGray.toArgb() }
        // Drawn on the current canvas, which may be a new page if one of the fields above
        // triggered a break.
        canvas.drawLine(margenIzq, yPos, anchoA4 - 50f, yPos, linePaint)

        yPos += 15f
    }

    // Al finalizar, llamamos al pie de página una última vez
    dibujarPie(margenIzq, altoA4, pageNumber)

    pdfDocument.finishPage(page)

    // If openOutputStream returns null, nothing is written but the document is still closed. use
    // closes the stream after writing.
    context.contentResolver.openOutputStream(uri)?.use { outputStream ->
        pdfDocument.writeTo(outputStream)
    }
    // Releases the document. It can't be written after this.
    pdfDocument.close()
}
