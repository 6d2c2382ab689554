/*
 * Stand-in for the PDF engine of Android's PdfDocument, which Robolectric (the app's host here) lacks:
 * its natives do nothing. This shadow keeps the text drawn on each page and writes it after a PDF
 * header, so the kardex, ficha and citación exports give a file whose text can be read. It is applied
 * to every run through shadows= in src/test/resources/robolectric.properties.
 */
package stubs.pdf

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.OutputStream

@Implements(PdfDocument::class)
class PdfSombra {
    private val texto = StringBuilder()

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        val lienzo = object : Canvas(Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888)) {
            override fun drawText(t: String, x: Float, y: Float, p: Paint) { texto.append(t).append('\n') }
            override fun drawText(t: CharSequence, i: Int, f: Int, x: Float, y: Float, p: Paint) { texto.append(t, i, f).append('\n') }
            override fun drawTextRun(t: CharSequence, i: Int, f: Int, ci: Int, cf: Int, x: Float, y: Float, rtl: Boolean, p: Paint) { texto.append(t, i, f).append('\n') }
        }
        val page = PdfDocument.Page::class.java.getDeclaredConstructor(Canvas::class.java, PdfDocument.PageInfo::class.java)
        return page.apply { isAccessible = true }.newInstance(lienzo, info)
    }

    @Implementation fun finishPage(page: PdfDocument.Page) {}
    @Implementation fun writeTo(out: OutputStream) = out.write("%PDF-1.4\n$texto%%EOF\n".toByteArray())
}
