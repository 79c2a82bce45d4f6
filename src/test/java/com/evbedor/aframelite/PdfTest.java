/*
 * Runs drawer entry 8 on a frame built by FrameTest's helpers and reads the written file back with
 * PDFBox. Native graphics mode lets the page canvases draw real pixels. The tests cover the viewer
 * intent and page size, the "pdf_count" preference that cuts reports off after the eleventh, and a
 * frame without loads, which gets only a toast and no file.
 */
package com.evbedor.aframelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Drawer entry 8: the PDF report of the open frame, its viewer intent and the demo's PDF count. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfTest extends FrameTest {

    private File report() {
        // The report is named after frame F1 and kept in the app's external files directory, the
        // same file the viewer intent points at.
        return new File(editor.getExternalFilesDir(null), "F1.pdf");
    }

    private SharedPreferences settings() {
        return editor.getSharedPreferences("AframeLite", Context.MODE_PRIVATE);
    }

    @Test
    public void pdfReportIsWrittenAndSentToAViewer() throws Exception {
        cantilever();
        Intent view = runEntry(8);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.fromFile(report()), view.getData());
        try (PDDocument pdf = Loader.loadPDF(report())) {
            assertTrue(pdf.getNumberOfPages() >= 1);
            // 612 by 792 points is 8.5 by 11 inches at 72 points per inch; a delta of 0 demands
            // the exact size.
            assertEquals(612, pdf.getPage(0).getMediaBox().getWidth(), 0);
            assertEquals(792, pdf.getPage(0).getMediaBox().getHeight(), 0);
        }
    }

    @Test
    public void pdfCountStopsReportsPastTheDemoLimit() throws Exception {
        cantilever();
        // As after ten reports: the eleventh is still made, the twelfth is refused.
        settings().edit().putInt("pdf_count", 10).commit();
        assertNotNull(runEntry(8));
        // Deleting the eleventh report lets the later assertions show that the refused run wrote
        // no new file; assertTrue also proves the file was there.
        assertTrue(report().delete());
        assertNull(runEntry(8));
        assertEquals("This is a demo version.\nTo create more Frames please get full version.", ShadowToast.getTextOfLatestToast());
        assertFalse(report().exists());
        // The count rises on the refused run too: 10, then 11 for the report that was made, then
        // 12.
        assertEquals(12, settings().getInt("pdf_count", 0));
    }

    @Test
    public void invalidFrameMakesNoPdf() throws Exception {
        unloadedCantilever();
        assertNull(runEntry(8));
        assertEquals("No loads applied to the frame.", ShadowToast.getTextOfLatestToast());
        assertFalse(report().exists());
    }
}
