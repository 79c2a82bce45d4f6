/*
 * Selects what Pdf.onDraw renders; only DATA draws content.
 */
package com.evbedor.aframelite.pdf

enum class PdfMode { DATA, NODE, MEMBER }
