/*
 * Builds a PDF report of a frame's analysis results and writes it to the app's external files
 * directory. createPdf opens the first page and calls draw, which reaches trussData through
 * onDraw. trussData builds rows of strings with the get…Data helpers and hands each table to
 * drawTable. drawTable measures the columns, draws the header through drawHeader, and opens new
 * pages through createNewPage when the running y passes the bottom limit. The layout state lives
 * in fields: curPdfPage and curCanvas point at the open page, and lineH, tableWidth and yTop are
 * written while measuring or drawing a header and read later for rows and borders.
 */
package com.evbedor.aframe.pdf

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.pdf.PdfDocument
import android.util.Log
import android.view.View
import com.evbedor.aframe.obj.Frame
import com.evbedor.aframe.obj.Material
import com.evbedor.aframelite.pdf.PdfMode
import com.evbedor.aframelite.util.FF.arNumber
import java.io.File
import java.io.FileOutputStream

/**
 * AframeLite's report (its pdf/Pdf.kt) for Aframe's frame: a view whose draw output goes onto
 * PdfDocument page canvases; createPdf closes the document, so each instance produces one file.
 */
class Pdf(context: Context?, var curFrame: Frame) : View(context) {
    /**
     * 612 by 792 PostScript points is US Letter (8.5 × 11 in at 72 points per inch).
     */
    private val pageWidth: Int = 612
    private val pageHeight: Int = 792
    /**
     * Incremented before each page is started, so the first page is 1. pdfBorder prints it in the
     * footer.
     */
    var curPage: Int = 0
    /**
     * Only DATA produces output in onDraw; any other mode draws nothing.
     */
    var curMode: PdfMode = PdfMode.DATA
    var curCanvas: Canvas? = null
    var curPdfPage: PdfDocument.Page? = null
    var pdf: PdfDocument
    /**
     * The tallest text height measured so far, in any table. It is never reset, so later tables
     * use at least the row height of earlier ones.
     */
    private var lineH: Int = 0
    /**
     * The sum of every column width plus one gap each, for the table measured last. drawHeader
     * sizes the grey header band from it.
     */
    private var tableWidth: Int = 0

    /**
     * Used for table text and the thin row rules. drawHeader changes its text size for the title
     * and then restores it.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Used for the header band and the grid lines. Its style switches between FILL and STROKE and
     * its colour between light grey and black.
     */
    private val paintText = Paint(Paint.ANTI_ALIAS_FLAG)

    private val margin: Float = 12F
    /**
     * The top edge of the current table's header band, set by drawHeader. drawTable draws the
     * vertical column lines from here down.
     */
    var yTop: Float = 0F
    /**
     * Padding in points added to each column; cell text sits half of it inside the column's right
     * edge.
     */
    private val gap = 5

    init {
        pdf = PdfDocument()
    }

    /**
     * The steps run in a fixed order: open the first page, draw, finish the last open page, write
     * the file, close the document. A failed write is only logged, and the File object is returned
     * anyway.
     */
    fun createPdf(): File {
        curMode = PdfMode.DATA
        createNewPage(pdf)
        curCanvas = curPdfPage!!.canvas
        this.draw(curCanvas)
        // Only the last page is finished here; createNewPage finishes each earlier page when it
        // opens the next one.
        pdf.finishPage(curPdfPage!!)
        // Named after the frame, so a later report for a frame with the same name replaces the
        // earlier file.
        val file = File(this.context.getExternalFilesDir(null), curFrame.frameName + ".pdf")
        try {
            val fOut = FileOutputStream(file)
            pdf.writeTo(fOut)
            fOut.flush()
            fOut.close()
        } catch (e: Exception) {
            Log.e("FrameLog", e.toString())
        }

        pdf.close()

        return file
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        when (curMode) {
            // createPdf calls draw with the open page's canvas, so canvas is never null on this
            // path.
            PdfMode.DATA -> trussData(canvas!!)
            else -> {}
        }
    }

    private fun trussData(cv: Canvas) {
        val unitX = curFrame.unitX
        val unitDef: String = curFrame.unitDeflection
        val unitR: String = curFrame.unitReaction
        val unitF: String = curFrame.unitShear
        val unitM: String = curFrame.unitMoment
        val unitE: String = curFrame.unitE
        val unitA: String = curFrame.unitA
        val unitI: String = curFrame.unitI

        // x0 = 36 and y0 = 48 + 40 = 88. This puts the first table just below the page-header
        // rule, which pdfBorder draws at 2·12 + 40 = 64.
        var x0 = 3 * margin
        var y0 = 4 * margin + 40F //-> top-left of the rect frame

        // Twelve headers, one for each of the twelve cells getNodeData adds to every row.
        var data = getNodeData(curFrame)
        var header = listOf("Node", "x-Co.(" + unitX + ")", "y-Co.(" + unitX + ")", "x-Res", "y-Res", "z-Res",
            "Rx(" + unitR + ")", "Ry(" + unitR + ")", "Rz(" + unitM + ")",
            "δx(" + unitDef + ")", "δy(" + unitDef + ")", "δz(rad)")
        y0 = drawTable(x0, y0, "Nodes", header, data, null)

        data = getMemberData(curFrame)
        // The column indexes are zero-based and inclusive, so columns 5–7 and 8–10 are the two
        // groups of Axial, Shear and Moment for the member's two ends.
        val spanTxt = listOf(
            SpanText("Begin Node", 5, 7),
            SpanText("End Node", 8, 10)
        )
        header = listOf("Mem#", "from-to", "E(" + unitE + ")", "A(" + unitA + ")", "I(" + unitI + ")",
            "Axial(" + unitF + ")", "Shear(" + unitF + ")", "Moment(" + unitM + ")",
            "Axial(" + unitF + ")", "Shear(" + unitF + ")", "Moment(" + unitM + ")")
        y0 = drawTable(x0, y0, "Members", header, data, spanTxt)

        //Sections
        header = listOf(
            "sect#", "x(" + unitX + ")", "δx(" + unitDef + ")",
            "δy(" + unitDef + ")", "Shear(" + unitF + ")", "Moment(" + unitM + ")"
        )
        // One section table per member, using the member's position in members as the index into
        // memberShearMoment.
        for ((i, member) in curFrame.members.withIndex()) {
            data = getSectionData(curFrame, i)
            // Starts a new page when less than 100 pt is left above 792 − 48 = 744 (that is, once
            // y0 passes 644). This keeps a title and header from landing at the very bottom of a
            // page; drawTable itself breaks rows at 704.
            if (y0 > pageHeight - 4 * margin - 100F) {
                createNewPage(pdf)
                y0 = 4 * margin + 40F
            }
            y0 = drawTable(x0, y0, "Section: Member-${member.elementNo}", header, data, null)
        }
    }

    /**
     * Returns the y at which the next table's title should start: two line heights below this
     * table's bottom border.
     */
    private fun drawTable(x0: Float, y0: Float, title: String, headers: List<String>,
                          data: List<List<String>>, spanHeaders: List<SpanText>?): Float {
        // Must run before drawHeader, because it also updates lineH and tableWidth, which the
        // header uses.
        val colWidth = setColumnWidth(headers, data)
        var y1 = y0
        var x = x0
        var cv = curCanvas!!
        y1 = drawHeader(cv, x, y1, title, headers, colWidth, spanHeaders)

        paint.strokeWidth = 0.125F
        // Each cell is right-aligned. x steps to the column's right edge, and the text ends gap/2
        // (integer 2) before it. For example, with x0 = 36 and a first column 30 wide, x = 71 and
        // a 20-wide number starts at 49.
        for (row in data) {
            x = x0
            for ((i, str) in row.withIndex()) {
                x += colWidth[i] + gap
                val bounds = Rect()
                paint.getTextBounds(str, 0, str.length, bounds)
                cv.drawText(str, x - gap / 2 - bounds.width(), y1, paint)
            }
            cv.drawLine(x0, y1 + 2, x, y1 + 2, paint)
            // Rows are spaced 1.2 × lineH apart.
            y1 += 1.2F * lineH

            // When the next row's baseline would fall below 792 − 48 − 40 = 704, this page's table
            // is closed off. y1 is moved back up to just under the last row, and the left and
            // column lines are drawn. Then a new page is opened and the title and header are
            // repeated on it.
            if (y1 > pageHeight - 4 * margin - 40F) { //Draw table border
                y1 += 2F - 1.2F * lineH
                cv.drawLine(x0, yTop, x0, y1, paintText) //Left
                x = x0
                for (w in colWidth) {
                    x += gap + w
                    cv.drawLine(x, yTop, x, y1, paintText) //each col.
                }
                //Draw Header -> New Page
                createNewPage(pdf)
                // The local canvas must switch to the new page, because the previous page has just
                // been finished.
                cv = curPdfPage!!.canvas
                y1 = 4 * margin + 40F
                y1 = drawHeader(cv, x0, y1, title, headers, colWidth, spanHeaders)
                paint.strokeWidth = 0.125F
            }
        }
        // After the loop, y1 is one row pitch past the last row. Taking back that pitch and adding
        // 2 ends the vertical lines on the last row's underline.
        y1 += 2F - 1.2F * lineH
        cv.drawLine(x0, yTop, x0, y1, paintText) //Left
        x = x0
        for (w in colWidth) {
            x += gap + w
            cv.drawLine(x, yTop, x, y1, paintText) //each col.
        }
        // Adds two line heights of space before whatever is drawn next.
        return y1 + 2 * lineH //Last y
    }

    /**
     * Draws the title at 16 pt, then any spanning group headers, then the grey band with the
     * column titles. It returns the baseline for the first data row.
     */
    private fun drawHeader(cv: Canvas, x0: Float, y0: Float, title: String, headers: List<String>,
                           colWidth: List<Int>, spanHeaders: List<SpanText>?): Float {
        var y = y0
        var x = x0
        // The title is larger; the table keeps the text size its columns were measured with.
        val tableTextSize = paint.textSize
        paint.textSize = 16F
        var bounds = Rect()
        paint.getTextBounds(title, 0, title.length, bounds)
        cv.drawText(title, x0, y, paint)
        // Moves down by 1.25 times the title's measured height.
        y += 1.25F * bounds.height()
        paint.textSize = tableTextSize
        var spanH = 0
        // For each span, x1 ends at the left edge of column col1 and x2 at the right edge of
        // column col2; both sum width plus gap over the columns before them. For col1 = 5 and col2
        // = 7, x1 adds columns 0–4 and x2 adds columns 0–7.
        if (spanHeaders != null) {
            for (span in spanHeaders) {
                var x1 = x0
                var x2 = x0
                for ((i, w) in colWidth.withIndex()) { //span start and end
                    if (i < span.col1) {
                        x1 += gap + w
                    }
                    if (i <= span.col2) {
                        x2 += gap + w
                    }
                }
                bounds = textSize(span.text, paint)
                spanH = bounds.height()
                // Centres the span text between x1 and x2, one text height above y. It is boxed
                // from 1.6 line heights above y down to y.
                val xx = x1 + (x2 - x1 - bounds.width()) / 2
                cv.drawText(span.text, xx, y - bounds.height(), paint) //Header Column
                paintText.color = Color.BLACK
                paintText.style = Paint.Style.STROKE
                cv.drawRect(x1, y - 1.6F * lineH, x2, y, paintText) //Frame-Heading
            }
        }

        // Moves y down by the height of the last span's text, or by nothing when there are no
        // spans. This leaves room for the column titles under the span boxes.
        y += spanH
        yTop = y - lineH - 2

        paintText.style = Paint.Style.FILL
        paintText.color = Color.LTGRAY
        // The same rectangle is filled light grey and then outlined in black, giving the shaded,
        // bordered header band.
        cv.drawRect(x, yTop, x + tableWidth, y + 2, paintText)

        //Main-Headers
        paintText.color = Color.BLACK
        paintText.style = Paint.Style.STROKE
        cv.drawRect(x, yTop, x + tableWidth, y + 2, paintText)

        x = x0
        for ((i, str) in headers.withIndex()) {
            val bounds = Rect()
            paint.getTextBounds(str, 0, str.length, bounds)
            // Each column title is centred in its column, shifted right by half the gap.
            cv.drawText(str, (colWidth[i] - bounds.width()) / 2 + x + gap / 2, y, paint)
            x += colWidth[i] + gap
        }
        return y + 1.2F * lineH
    }

    /**
     * Finishes the open page, if any, before starting the next. Only one page may be open at a
     * time, and the page number goes up before the new PageInfo is built.
     */
    fun createNewPage(pdf: PdfDocument) {
        if (curPdfPage != null) {
            pdf.finishPage(curPdfPage!!)
        }
        val pageInfo =
            PdfDocument.PageInfo.Builder(pageWidth, pageHeight, ++curPage).create()
        curPdfPage = pdf.startPage(pageInfo)
        curCanvas = curPdfPage!!.canvas

        pdfBorder(curCanvas!!)
    }

    /**
     * Each column is as wide as its widest header or cell text. Every row must have no more cells
     * than there are headers, or colWidth[i] goes out of range.
     */
    private fun setColumnWidth(headers: List<String>, data: List<List<String>>): List<Int> {
        val colWidth = ArrayList<Int>()
        for (str in headers) {
            val bounds = Rect()
            paint.getTextBounds(str, 0, str.length, bounds)
            colWidth.add(bounds.width())
            lineH = lineH.coerceAtLeast(bounds.height())
        }
        for (row in data) {
            for ((i, str) in row.withIndex()) {
                val bounds = Rect()
                paint.getTextBounds(str, 0, str.length, bounds)
                colWidth[i] = colWidth[i].coerceAtLeast(bounds.width())
                lineH = lineH.coerceAtLeast(bounds.height())
            }
        }
        // For example, widths 30 and 40 give tableWidth = 35 + 45 = 80.
        tableWidth = colWidth.sumOf { it + gap }
        return colWidth
    }

    private fun pdfBorder(cv: Canvas) {
        // w and h are used as the right and bottom coordinates. The outer box runs from (12, 12)
        // to (588, 768), and the inner box from (24, 24) to (576, 756).
        val w = pageWidth - 2 * margin
        val h = pageHeight - 2 * margin
        val paint = Paint(Paint.ANTI_ALIAS_FLAG) //create a new one to prevent interfering of other canvas setup
        paint.color = Color.BLACK
        paint.strokeWidth = 2F
        paint.style = Paint.Style.STROKE
        cv.drawRect(margin, margin, w, h, paint)
        paint.strokeWidth = 1F
        cv.drawRect(2 * margin, 2 * margin, w - margin, h - margin, paint)

        //Line under the page header
        val x1 = 2 * margin //X
        val x2 = w - margin
        // The rule under the page header is at y = 64, 40 pt below the inner box's top.
        val y1 = 2 * margin + 40F
        val y2 = y1
        cv.drawLine(x1, y1, x2, y2, paint)

        val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG) //create a new one to prevent interfering of other canvas setup

        mTextPaint.textSize = 18F
        val str = "Frame: " + curFrame.frameName
        var bounds = textSize(str, mTextPaint)
        // The title baseline sits about 20 pt above the rule, adjusted by half the text height.
        cv.drawText(str, 10 + x1, y1 - 20 + bounds.height()/2, mTextPaint)

        mTextPaint.textSize = 10F
        val strPage = "-Page $curPage-"
        bounds = textSize(strPage, mTextPaint)
        // The page number is centred at x = 294, just above the outer box's bottom edge.
        cv.drawText(strPage, w / 2 - bounds.width() / 2, h - bounds.height() / 2.75F, mTextPaint)
    }

    private fun textSize(str: String, paint: Paint): Rect {
        val bounds = Rect()
        paint.getTextBounds(str, 0, str.length, bounds)
        return bounds
    }

    /**
     * Returns node report data (excluding header row).
     * Each entry is a list of string cells.
     */
    private fun getNodeData(frame: Frame): List<List<String>> {
        // Starts with an empty first row that is removed at the end, so a frame with no nodes
        // returns an empty list.
        val data = mutableListOf<MutableList<String>>(mutableListOf())
        val kM = frame.kMoment
        val kF = frame.kReaction
        val kDeflection = frame.kDeflection

        frame.nodes.forEach {
            val rowData = ArrayList<String>()
            rowData.add("${it.nodeNo}")
            // Coordinates are divided by kX to give display units and always shown with 2
            // decimals; the displacements use frame.decDeflection.
            rowData.add(arNumber(it.nodeX / frame.kX, "", "", 2))
            rowData.add(arNumber(it.nodeY / frame.kX, "", "", 2))
            // A restraint flag of 0 marks that direction with "●", and only those directions get a
            // reaction value; the others show "-".
            rowData.add(if (it.nodeResX == 0) "●" else "")
            rowData.add(if (it.nodeResY == 0) "●" else "")
            rowData.add(if (it.nodeResZ == 0) "●" else "")
            rowData.add(if (it.nodeResX == 0) arNumber(it.nodeRx / kF, "", "", 2) else "-")
            rowData.add(if (it.nodeResY == 0) arNumber(it.nodeRy / kF, "", "", 2) else "-")
            rowData.add(if (it.nodeResZ == 0) arNumber(it.nodeRz / kM, "", "", 2) else "-")
            rowData.add(arNumber(it.dispX / kDeflection, "", "", frame.decDeflection))
            rowData.add(arNumber(it.dispY / kDeflection, "", "", frame.decDeflection))
            // Rotation is not divided by a unit factor and is shown in radians, as its header
            // says.
            rowData.add(arNumber(it.dispZ, "", "", frame.decDeflection))
            data.add(rowData)
        }

        // Remove the placeholder first row
        data.removeAt(0)
        return data
    }

    /**
     * Returns member report data.
     */
    private fun getMemberData(frame: Frame): List<List<String>> {
        // Uses the same placeholder first row as getNodeData, removed before returning.
        val data = mutableListOf<MutableList<String>>(mutableListOf())
        val kF = frame.kShear
        val kM = frame.kMoment
        val kE = frame.kE
        val kA = frame.kA
        val kI = frame.kI
        var mat: Material

        frame.members.forEach {
            mat = it.material()
            val rowData = ArrayList<String>()
            rowData.add("${it.elementNo}")
            rowData.add("${it.fromNode} - ${it.toNode}")
            rowData.add(arNumber(mat.matE / kE, "", "", frame.decE))
            rowData.add(arNumber(mat.matA / kA, "", "", frame.decA))
            rowData.add(arNumber(mat.matI / kI, "", "", frame.decI))
            // Axial and shear forces both use kShear and decShear; moments use kMoment and
            // decMoment.
            rowData.add(arNumber(it.axialFrom / kF, "", "", frame.decShear))
            rowData.add(arNumber(it.shearFrom / kF, "", "", frame.decShear))
            rowData.add(arNumber(it.momentFrom / kM, "", "", frame.decMoment))
            rowData.add(arNumber(it.axialTo / kF, "", "", frame.decShear))
            rowData.add(arNumber(it.shearTo / kF, "", "", frame.decShear))
            rowData.add(arNumber(it.momentTo / kM, "", "", frame.decMoment))
            data.add(rowData)
        }

        data.removeAt(0)
        return data
    }

    /**
     * Returns section report data for a given member index.
     */
    private fun getSectionData(frame: Frame, index: Int): List<List<String>> {
        // Requires an entry in memberShearMoment for every member index that trussData passes in.
        val memData = frame.memberShearMoment[index]
        val kX = frame.kX
        val kDef = frame.kDeflection
        val kF = frame.kShear
        val kM = frame.kMoment

        val data = mutableListOf<MutableList<String>>(mutableListOf())

        memData.forEachIndexed { i, m ->
            val rowData = ArrayList<String>()
            // Section rows are numbered from 1 in the order the member's data lists them.
            rowData.add("${i + 1}")
            rowData.add(arNumber(m.x / kX, "", "", frame.decX))
            rowData.add(arNumber(m.deflectionX / kDef, "", "", frame.decDeflection))
            rowData.add(arNumber(m.deflectionY / kDef, "", "", frame.decDeflection))
            rowData.add(arNumber(m.shear / kF, "", "", frame.decShear))
            rowData.add(arNumber(m.moment / kM, "", "", frame.decMoment))
            data.add(rowData)
        }

        data.removeAt(0)
        return data
    }

    /**
     * text is drawn centred over the columns col1 through col2; both are zero-based and inclusive.
     */
    class SpanText(val text: String, val col1: Int, val col2: Int)
}
