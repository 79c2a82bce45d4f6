package com.evbedor.aframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.evbedor.EditorSteps;
import com.evbedor.aframe.calculation.FrameCalculation;
import com.evbedor.aframe.edit.FrameEditActivity;
import com.evbedor.aframe.main.MainActivity;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.obj.Node;
import com.evbedor.aframelite.R;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Drawer entries 5 to 8 on frames built through the database calls that the editor's screens
 * make, against hand statics. The default material gives EI = 1 GPa x 1 cm4 = 0.01 kN-m2.
 */
public class CalculationTest extends AppTest {
    private static final int[] FIXED_FREE = {KValue.NODE_FIXED, KValue.NODE_FREE};
    private static final int[] HINGE_FREE_ROLLER = {KValue.NODE_HINGE, KValue.NODE_FREE, KValue.NODE_ROLLER};
    private MainActivity main;

    /** A new frame with nodes at the x, y pairs, of those support types, and a member between each two in turn. */
    private Frame frame(int[] supports, float... xy) {
        Frame frame = new Frame(db.getFrame((int) db.addNewFrame(db.getDefaultTemplate())), main);
        for (int i = 0; i < supports.length; i++) {
            db.addNode(frame, i + 1, xy[2 * i], xy[2 * i + 1]);
        }
        frame.refreshData();
        for (int i = 0; i < supports.length; i++) {
            Node node = frame.nodes.get(i);
            node.nodeType = supports[i];
            node.setNodeRestrained();
            db.updateNode(node);
            if (i > 0) {
                db.addElement(frame, i, i, i + 1);
            }
        }
        frame.refreshData();
        return frame;
    }

    /** Adds a load as the load screen does, then sets its member, type, place (m) and value (kN, kN/m). */
    private void load(Frame frame, int member, int type, float left, float right, float value) {
        db.addLoad(frame, frame.loads.size() + 1);
        frame.refreshData();
        Load load = frame.loads.get(frame.loads.size() - 1);
        load.atElement = member;
        load.loadType = type;
        load.loadValue = value;
        db.loadUpdateLeftLocation(frame, load, left);
        db.loadUpdateRightLocation(frame, load, right);
        frame.refreshData();
    }

    /** Starts the app and opens the named frame from the frame list in the editor. */
    private FrameEditActivity openInEditor(String name) {
        main = startApp();
        ListView list = (ListView) main.findViewById(R.id.frameListView);
        int row = 0;
        while (!((Frame) list.getItemAtPosition(row)).frameName.equals(name)) {
            row++;
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return next(main, FrameEditActivity.class);
    }

    /** Picks a drawer entry, waits (bounded) for the thread it starts, and returns the result dialog's text or null. */
    private String runEntry(FrameEditActivity editor, int position) throws InterruptedException {
        ShadowAlertDialog.reset();
        EditorSteps.pickAndWait(editor, position);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && "Calculation Result".equals(shadowOf(dialog).getTitle().toString())
                ? shadowOf(dialog).getMessage().toString() : null;
    }

    @Test
    public void currentFrameResultGivesItsReactionsAndDisplacements() throws Exception {
        main = startApp();
        // cantilever 2 m long, fixed at node 1, 1 kN down at mid-span
        load(frame(FIXED_FREE, 0, 0, 2, 0), 1, KValue.kLoadTypePointVertical, 1, 1, 1);
        String result = runEntry(openInEditor("F1"), 5);
        // hand statics: R = P = 1 kN, M = P a = 1 kN-m; tip deflection P a^2 (3L - a) / 6EI and
        // rotation P a^2 / 2EI
        assertTrue(result, result.contains("Node 1\n  Rx = 0.0 kN, Ry = 1.00 kN, Mz = 1.00 kN-m"));
        assertTrue(result, result.contains("Node 2\n  Rx = 0.0 kN, Ry = 0.0 kN, Mz = 0.0 kN-m\n  dX = 0.0 m, dY = -83.33 m, rotation = -50.00 rad"));
    }

    @Test
    public void equilibriumCheckSumsEachStoredFrameToZero() throws Exception {
        main = startApp();
        // a cantilever with 1 kN at its tip, and a simply supported beam under 1 kN/m
        load(frame(FIXED_FREE, 0, 0, 2, 0), 1, KValue.kLoadTypePointVertical, 2, 0, 1);
        Frame simple = frame(HINGE_FREE_ROLLER, 0, 0, 2, 0, 4, 0);
        load(simple, 1, KValue.kLoadTypeUniform, 0, 0, 1);
        load(simple, 2, KValue.kLoadTypeUniform, 0, 0, 1);
        String result = runEntry(openInEditor("F1"), 6);
        assertTrue(result, result.contains("Frame F1\n  ΣFx = ") && result.contains("Frame F2\n  ΣFx = "));
        Matcher sum = Pattern.compile("Σ(Fx|Fy|M) = (\\S+) ").matcher(result);
        int sums = 0;
        for (; sum.find(); sums++) {
            assertEquals(result, 0, Float.parseFloat(sum.group(2)), 1e-3);
        }
        assertEquals(result, 6, sums);
    }

    @Test
    public void pointLoadOnASupportIsPartOfItsReaction() throws Exception {
        main = startApp();
        // 6 m, hinge at node 1, roller at node 2, 10 kN/m over the span and 20 kN down right on node 1
        Frame beam = frame(new int[]{KValue.NODE_HINGE, KValue.NODE_ROLLER}, 0, 0, 6, 0);
        load(beam, 1, KValue.kLoadTypeUniform, 0, 0, 10);
        load(beam, 1, KValue.kLoadTypePointVertical, 0, 6, 20);
        FrameEditActivity editor = openInEditor("F1");
        String result = runEntry(editor, 5);
        assertTrue(result, result.contains("Node 1\n  Rx = 0.0 kN, Ry = 50.00 kN"));
        assertTrue(result, result.contains("Node 2\n  Rx = 0.0 kN, Ry = 30.00 kN"));
        Matcher fy = Pattern.compile("ΣFy = (\\S+) ").matcher(runEntry(editor, 6));
        assertTrue(fy.find());
        assertEquals(0, Float.parseFloat(fy.group(1)), 1e-3);
    }

    @Test
    public void horizontalPointLoadOnABeamCountsOnce() {
        main = startApp();
        // a portal 4 m high and 6 m wide, fixed at its feet; on its beam a load across has the
        // offsets 0 and 0, measured along the beam's vertical projection
        Frame portal = frame(new int[]{KValue.NODE_FIXED, KValue.NODE_FREE, KValue.NODE_FREE, KValue.NODE_FIXED}, 0, 0, 0, 4, 6, 4, 6, 0);
        load(portal, 2, KValue.kLoadTypePointHorizontal, 0, 0, 10);
        assertTrue(new FrameCalculation(db, portal).calculate());
        assertEquals(-10, portal.getNode(1).nodeRx + portal.getNode(4).nodeRx, 1e-3);
    }

    @Test
    public void verticalLoadPartWayUpAColumnGoesDownItsAxis() {
        main = startApp();
        // a 4 m column fixed at its foot; 1 kN across at 2 m up, turned to a vertical load as the
        // load type spinner does
        Frame column = frame(FIXED_FREE, 0, 0, 0, 4);
        load(column, 1, KValue.kLoadTypePointHorizontal, 2, 2, 1);
        column.loads.get(0).loadType = KValue.kLoadTypePointVertical;
        db.checkLoad(column, column.loads.get(0));
        column.refreshData();
        assertTrue(new FrameCalculation(db, column).calculate());
        assertEquals(1, column.getNode(1).nodeRy, 1e-3);
        assertEquals(0, column.getNode(1).nodeRz, 1e-3);
        assertEquals(0, station(column, 3.2f).deflectionX, 1e-3);
    }

    @Test
    public void loadCaseResultsSolveEachLoadOnItsOwn() throws Exception {
        main = startApp();
        // a 2 m cantilever with 1 kN at its tip (load 1) and 1 kN/m over its length (load 2)
        Frame cantilever = frame(FIXED_FREE, 0, 0, 2, 0);
        load(cantilever, 1, KValue.kLoadTypePointVertical, 2, 0, 1);
        load(cantilever, 1, KValue.kLoadTypeUniform, 0, 0, 1);
        String result = runEntry(openInEditor("F1"), 7);
        // tip load: R = P, M = P L, tip deflection P L^3 / 3EI, rotation P L^2 / 2EI
        assertTrue(result, result.contains("Frame F1, load 1\nNode 1\n  Rx = 0.0 kN, Ry = 1.00 kN, Mz = 2.00 kN-m\n"
                + "  dX = 0.0 m, dY = 0.0 m, rotation = 0.0 rad\nNode 2\n  Rx = 0.0 kN, Ry = 0.0 kN, Mz = 0.0 kN-m\n"
                + "  dX = 0.0 m, dY = -266.67 m, rotation = -200.00 rad\n"));
        // uniform load: R = w L, M = w L^2 / 2, tip deflection w L^4 / 8EI, rotation w L^3 / 6EI
        assertTrue(result, result.contains("Frame F1, load 2\nNode 1\n  Rx = 0.0 kN, Ry = 2.00 kN, Mz = 2.00 kN-m\n"
                + "  dX = 0.0 m, dY = 0.0 m, rotation = 0.0 rad\nNode 2\n  Rx = 0.0 kN, Ry = 0.0 kN, Mz = 0.0 kN-m\n"
                + "  dX = 0.0 m, dY = -200.00 m, rotation = -133.33 rad\n"));
        // each case is undone: the frame keeps both loads
        cantilever.refreshData();
        assertEquals(2, cantilever.loads.size());
    }

    @Test
    public void pdfReportIsWrittenAndSentToAViewer() throws Exception {
        main = startApp();
        load(frame(FIXED_FREE, 0, 0, 2, 0), 1, KValue.kLoadTypePointVertical, 2, 0, 1);
        assertEquals(null, runEntry(openInEditor("F1"), 8));
        File report = new File(main.getExternalFilesDir(null), "F1.pdf");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.fromFile(report), view.getData());
        try (PDDocument pdf = Loader.loadPDF(report)) {
            assertEquals(1, pdf.getNumberOfPages());
            assertEquals(612, pdf.getPage(0).getMediaBox().getWidth(), 0);
            assertEquals(792, pdf.getPage(0).getMediaBox().getHeight(), 0);
        }
    }

    @Test
    public void simplySupportedBeamUnderUniformLoadMatchesHandStatics() {
        main = startApp();
        // 4 m, hinge at node 1, roller at node 3, node 2 at mid-span, 1 kN/m over both members
        Frame simple = frame(HINGE_FREE_ROLLER, 0, 0, 2, 0, 4, 0);
        load(simple, 1, KValue.kLoadTypeUniform, 0, 0, 1);
        load(simple, 2, KValue.kLoadTypeUniform, 0, 0, 1);
        FrameCalculation calculation = new FrameCalculation(db, simple);
        assertTrue(calculation.calculate());
        String result = calculation.getResult();
        // reactions w L / 2, mid-span deflection 5 w L^4 / 384EI, end rotations w L^3 / 24EI
        assertTrue(result, result.contains("Node 1\n  Rx = 0.0 kN, Ry = 2.00 kN, Mz = 0.0 kN-m\n  dX = 0.0 m, dY = 0.0 m, rotation = -266.67 rad"));
        assertTrue(result, result.contains("Node 2\n  Rx = 0.0 kN, Ry = 0.0 kN, Mz = 0.0 kN-m\n  dX = 0.0 m, dY = -333.33 m, rotation = 0.0 rad"));
        assertTrue(result, result.contains("Node 3\n  Rx = 0.0 kN, Ry = 2.00 kN, Mz = 0.0 kN-m\n  dX = 0.0 m, dY = 0.0 m, rotation = 266.67 rad"));
    }

    /** The station of the frame's first member at x, as the PDF's section table prints it. */
    private static FrameData station(Frame frame, float x) {
        for (FrameData data : frame.memberShearMoment.get(0)) {
            if (Math.abs(data.x - x) < 1e-3) {
                return data;
            }
        }
        throw new AssertionError("no station at " + x);
    }

    @Test
    public void sectionsUnderTriangleAndColumnLoadsMatchHandStatics() {
        main = startApp();
        // 4 m simply supported, a load rising from 0 at 1 m to 1 kN/m at 4 m: R = 0.375 kN at node 1
        Frame simple = frame(new int[]{KValue.NODE_HINGE, KValue.NODE_ROLLER}, 0, 0, 4, 0);
        load(simple, 1, KValue.kLoadTypeTriangleRight, 1, 0, 1);
        assertTrue(new FrameCalculation(db, simple).calculate());
        // left of the load: shear R, moment R x
        assertEquals(0.375, station(simple, 0.4f).shear, 1e-4);
        assertEquals(0.15, station(simple, 0.4f).moment, 1e-4);
        // M = R x - w (x - a)^3 / 6 (L - a); the deflection is M / EI integrated twice
        assertEquals(0.6944, station(simple, 2).moment, 1e-3);
        assertEquals(-116.53, station(simple, 2).deflectionY, 0.05);
        // 4 m column fixed at its foot, 1 kN across at 2 m: above the load the deflection is
        // P a^3 / 3EI + P a^2 / 2EI (x - a)
        Frame column = frame(FIXED_FREE, 0, 0, 0, 4);
        load(column, 1, KValue.kLoadTypePointHorizontal, 2, 2, 1);
        assertTrue(new FrameCalculation(db, column).calculate());
        assertEquals(506.67, station(column, 3.2f).deflectionX, 0.05);
        // 4 m simply supported, over the first a = 2 m a load rising to 1 kN/m and one falling from
        // 2 kN/m; right of them, b = L - x from the roller, the deflection is
        // b a^2 (1 (K/3 - a^2/5) + 2 (K/6 - a^2/20)) / 6 L EI with K = L^2 - b^2
        Frame shortLoads = frame(new int[]{KValue.NODE_HINGE, KValue.NODE_ROLLER}, 0, 0, 4, 0);
        load(shortLoads, 1, KValue.kLoadTypeTriangleRight, 0, 2, 1);
        load(shortLoads, 1, KValue.kLoadTypeTriangleLeft, 0, 2, 2);
        assertTrue(new FrameCalculation(db, shortLoads).calculate());
        assertEquals(-62.40, station(shortLoads, 3.6f).deflectionY, 0.05);
    }

    @Test
    public void unloadedUnstableAndLongFramesEndWithAMessage() throws Exception {
        main = startApp();
        frame(FIXED_FREE, 0, 0, 2, 0);
        // a sloping member that no support holds
        load(frame(new int[]{KValue.NODE_FREE, KValue.NODE_FREE}, 0, 0, 3, 4), 1, KValue.kLoadTypePointVertical, 1, 2, 1);
        // 1000 m under 1 kN/m, sampled in 7 sections: reactions w L / 2
        Frame longBeam = frame(new int[]{KValue.NODE_HINGE, KValue.NODE_ROLLER}, 0, 0, 1000, 0);
        load(longBeam, 1, KValue.kLoadTypeUniform, 0, 0, 1);
        longBeam.sections = 7;
        db.updateFrame(longBeam);

        assertEquals(null, runEntry(openInEditor("F1"), 5));
        assertEquals("No loads applied to the frame.", ShadowToast.getTextOfLatestToast());
        FrameEditActivity editor = openInEditor("F2");
        assertEquals("The frame is unstable: its stiffness matrix is singular.", runEntry(editor, 5));
        // no PDF of a frame that could not be solved: its reason instead
        assertEquals("The frame is unstable: its stiffness matrix is singular.", runEntry(editor, 8));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        String result = runEntry(openInEditor("F3"), 5);
        assertTrue(result, result.contains("Node 1\n  Rx = 0.0 kN, Ry = 500.00 kN"));
        assertTrue(result, result.contains("Node 2\n  Rx = 0.0 kN, Ry = 500.00 kN"));
    }
}
