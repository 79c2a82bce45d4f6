package com.evbedor.aframelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.widget.TextView;

import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.obj.Node;
import com.evbedor.aframelite.result.DiagramActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The stiffness calculation behind drawer entries 5-8 on known frames, against hand statics (kN,
 * m; EI = 20000 kN-m²), as saved to the database and kept for the section tables.
 */
public class CalculationTest extends FrameTest {
    private static final float EI = 20000;

    /** The frame as saved by the calculation. */
    private Frame saved() {
        return new Frame(db.getFrame(frame.frameID), editor);
    }

    @Test
    public void cantileverDeflectsByPL3over3EIAndItsSupportTakesLoadAndMoment() throws Exception {
        cantilever();
        runEntry(7);
        Frame saved = saved();
        assertEquals(-10 * 64 / (3 * EI), saved.getNode(3).dispY, 1e-6);
        assertEquals(-10 * 16 / (2 * EI), saved.getNode(3).dispZ, 1e-6);
        assertEquals(10, saved.getNode(1).nodeRy, 1e-4);
        assertEquals(40, saved.getNode(1).nodeRz, 1e-4);
        // At 1 m from the support: deflection P·x²(3L-x)/6EI, shear P, moment -P(L-x).
        FrameData at1 = frame.memberShearMoment.get(0).get(5);
        assertEquals(1, at1.x, 1e-5);
        assertEquals(-10 * 1 * (12 - 1) / (6 * EI), at1.deflectionY, 1e-6);
        assertEquals(10, at1.shear, 1e-4);
        assertEquals(-30, at1.moment, 1e-4);
    }

    @Test
    public void simplySupportedBeamUnderUniformAndTriangularLoad() throws Exception {
        beam(6);
        // 5 kN/m over the 6 m span, and a load rising from 0 at 1 m to 6 kN/m at 5 m (12 kN,
        // 3.67 m from the left end).
        load(1, KValue.kLoadTypeUniform, 0, 0, 5);
        load(1, KValue.kLoadTypeTriangleRight, 1, 1, 6);
        runEntry(7);
        Frame saved = saved();
        assertEquals(15 + 12 * (6 - 11 / 3f) / 6, saved.getNode(1).nodeRy, 1e-4);
        assertEquals(15 + 12 * (11 / 3f) / 6, saved.getNode(2).nodeRy, 1e-4);
        // Left of the triangle only the uniform load acts.
        FrameData before = frame.memberShearMoment.get(0).get(1);
        assertEquals(0.6, before.x, 1e-5);
        assertEquals(saved.getNode(1).nodeRy - 5 * 0.6, before.shear, 1e-4);
        assertEquals(saved.getNode(1).nodeRy * 0.6 - 5 * 0.36 / 2, before.moment, 1e-4);
        // At mid-span: moment wL²/8 + (4.67·3 - 3·2/3) and deflection 5wL⁴/384EI plus half of
        // that of 6 kN/m over the middle c = 4 m, w·c(8L³ - 4Lc² + c³)/384EI.
        FrameData mid = frame.memberShearMoment.get(0).get(6);
        assertEquals(3, mid.x, 1e-5);
        assertEquals(22.5 + 12, mid.moment, 1e-3);
        assertEquals(-(5 * 1296 * 5 + 3 * 4 * (8 * 216 - 4 * 6 * 16 + 64)) / (384 * EI), mid.deflectionY, 1e-7);
    }

    @Test
    public void deflectionRightOfTriangularLoadsThatEndBeforeTheMemberEnd() throws Exception {
        beam(4);
        // Over the first a = 2 m a load rising to 10 kN/m and one falling from 20 kN/m. Right of
        // them, b = L - x from the roller, the deflection is b·a²(10(K/3 - a²/5) + 20(K/6 -
        // a²/20))/6L·EI with K = L² - b².
        load(1, KValue.kLoadTypeTriangleRight, 0, 2, 10);
        load(1, KValue.kLoadTypeTriangleLeft, 0, 2, 20);
        runEntry(7);
        FrameData at = frame.memberShearMoment.get(0).get(9);
        assertEquals(3.6, at.x, 1e-5);
        float k = 16 - 0.16f;
        assertEquals(-0.4 * 4 * (10 * (k / 3 - 0.8) + 20 * (k / 6 - 0.2)) / (6 * 4 * EI), at.deflectionY, 1e-7);
    }

    /** A beam of that length (m), a hinge at node 1 and a roller at node 2. */
    private void beam(int length) {
        openFrame();
        node(1, 0, 0, KValue.NODE_HINGE);
        node(2, length, 0, KValue.NODE_ROLLER);
        member(1, 1, 2);
    }

    /** A portal 4 m high and 6 m wide, fixed at its feet, nodes 1 and 4. */
    private void portal() {
        openFrame();
        node(1, 0, 0, KValue.NODE_FIXED);
        node(2, 0, 4, KValue.NODE_FREE);
        node(3, 6, 4, KValue.NODE_FREE);
        node(4, 6, 0, KValue.NODE_FIXED);
        member(1, 1, 2);
        member(2, 2, 3);
        member(3, 3, 4);
    }

    @Test
    public void portalReactionsBalanceItsLoads() throws Exception {
        portal();
        // 10 kN to the right at mid-height of the left column and 5 kN/m down over the 6 m beam.
        load(1, KValue.kLoadTypePointHorizontal, 2, 2, 10);
        load(2, KValue.kLoadTypeUniform, 0, 0, 5);
        runEntry(7);
        Node left = saved().getNode(1), right = saved().getNode(4);
        assertEquals(-10, left.nodeRx + right.nodeRx, 1e-3);
        assertEquals(30, left.nodeRy + right.nodeRy, 1e-3);
        assertEquals(10 * 2 + 30 * 3, left.nodeRz + right.nodeRz + 6 * right.nodeRy, 1e-3);
        // The split, the sway and the column 1.2 m up, as an independent solve of the same
        // stiffness equations gives.
        assertEquals(14.3339, left.nodeRy, 1e-3);
        assertEquals(10.1471, right.nodeRz, 1e-3);
        assertEquals(8.7638e-4, saved().getNode(2).dispX, 1e-7);
        FrameData column = frame.memberShearMoment.get(0).get(3);
        assertEquals(1.2, column.x, 1e-5);
        assertEquals(1.5325e-4, column.deflectionX, 1e-7);
    }

    @Test
    public void pointLoadOnASupportIsPartOfItsReaction() throws Exception {
        beam(6);
        // 10 kN/m over the 6 m span and 20 kN down right on node 1.
        load(1, KValue.kLoadTypeUniform, 0, 0, 10);
        load(1, KValue.kLoadTypePointVertical, 0, 6, 20);
        TextView sumFy = (TextView) open(runEntry(6), DiagramActivity.class).findViewById(R.id.txtFy);
        assertEquals(" + 50.00 + 30.00 - 60.00 - 20.00 = 0.0000", sumFy.getText().toString());
    }

    @Test
    public void horizontalPointLoadOnABeamCountsOnce() throws Exception {
        portal();
        // Measured along the beam's vertical projection, both offsets are 0.
        load(2, KValue.kLoadTypePointHorizontal, 0, 0, 10);
        runEntry(7);
        assertEquals(-10, saved().getNode(1).nodeRx + saved().getNode(4).nodeRx, 1e-3);
    }

    @Test
    public void verticalLoadPartWayUpAColumnGoesDownItsAxis() throws Exception {
        openFrame();
        node(1, 0, 0, KValue.NODE_FIXED);
        node(2, 0, 4, KValue.NODE_FREE);
        member(1, 1, 2);
        // 10 kN across at 2 m up, turned to a vertical load as the load type spinner does.
        load(1, KValue.kLoadTypePointHorizontal, 2, 2, 10);
        frame.loads.get(0).loadType = KValue.kLoadTypePointVertical;
        db.checkLoad(frame, frame.loads.get(0));
        runEntry(7);
        assertEquals(10, saved().getNode(1).nodeRy, 1e-3);
        assertEquals(0, saved().getNode(1).nodeRz, 1e-3);
        assertEquals(0, frame.memberShearMoment.get(0).get(3).deflectionX, 1e-7);
    }

    @Test
    public void longBeamIsSampledInItsSections() throws Exception {
        beam(1000);
        load(1, KValue.kLoadTypeUniform, 0, 0, 1);
        frame.sections = 7;
        db.updateFrame(frame);
        runEntry(7);
        assertEquals(500, saved().getNode(1).nodeRy, 0.01);
    }

    @Test
    public void unstableFrameClosesTheProgressAndOpensNothing() throws Exception {
        openFrame();
        // A sloping member that no support holds: the solve swaps rows, then finds no pivot.
        node(1, 0, 0, KValue.NODE_FREE);
        node(2, 3, 4, KValue.NODE_FREE);
        member(1, 1, 2);
        load(1, KValue.kLoadTypePointVertical, 1, 2, 1);
        for (int entry = 5; entry <= 8; entry++) {
            assertNull(runEntry(entry));
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
