/*
 * Runs the calculating drawer entries 5 to 7 on frames set up with FrameTest's helpers and checks
 * the numbers and drawings on the result screens. Most tests use cantilever(), which the worked
 * numbers show as a 4 m cantilever of two 2 m members with 10 kN at node 3. Drawn text is read
 * with textDrawn or pathsDrawn, list rows come fresh from their adapters, and each spinner change
 * is followed by idling the main looper. An unloaded frame must stop every entry before a progress
 * dialog appears, and an edit made after one calculation must reach the next.
 */
package com.evbedor.aframelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evbedor.aframelite.result.DiagramActivity;
import com.evbedor.aframelite.result.ResultActivity;
import com.evbedor.aframelite.result.TableResultActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Drawer entries 5-7 on a frame built in the editor: the result screens and their numbers. */
public class ResultTest extends FrameTest {

    /**
     * Spinner selection listeners run from the main looper, so idling it makes the page or member
     * change take effect before the test reads the screen.
     */
    private static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A fresh row from the adapter does not depend on the list having laid out its children.
     */
    private static View row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void calculatingEntriesCheckTheFrameFirst() throws Exception {
        unloadedCantilever();
        for (int entry = 5; entry <= 7; entry++) {
            assertNull(runEntry(entry));
            assertEquals("No loads applied to the frame.", ShadowToast.getTextOfLatestToast());
            // The frame is checked before any work starts, so a refused entry shows no progress
            // dialog.
            assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        }
    }

    @Test
    public void stiffnessMatrixShowsDofLocalAndFrameStiffnessAndMemberForces() throws Exception {
        cantilever();
        ResultActivity result = open(runEntry(5), ResultActivity.class);
        // Node n carries the DOF numbers 3n-2, 3n-1 and 3n.
        List<String> dof = textDrawn(result.findViewById(R.id.frameView));
        // The last nine drawn texts are the DOF labels of nodes 1 to 3, drawn in the order 3n-1,
        // 3n-2, 3n: node 2 gives 5, 4, 6.
        assertEquals(Arrays.asList("2", "1", "3", "5", "4", "6", "8", "7", "9"), dof.subList(dof.size() - 9, dof.size()));

        select(result, R.id.spPage, 1);
        // Position 1 of each spinner picks the local stiffness page and Member-2.
        select(result, R.id.spMember, 1);
        List<String> local = textDrawn(result.findViewById(R.id.localStiffness));
        assertTrue(local.contains("Local Stiffness: Member-2"));
        // A = 0.01 m², E = 2e8 kN/m², L = 2 m.
        assertTrue(local.contains("(0.0100)(2.000e+08)/2.0000  =  1.000e+06"));

        select(result, R.id.spPage, 2);
        List<String> frame = textDrawn(result.findViewById(R.id.frameStiffnessView));
        // D4 to D9 solved: tip deflection P·L³/3EI = 10·64/60000 and rotation P·L²/2EI at D8 and D9.
        assertEquals(Arrays.asList("0.0000", "-0.00333", "-0.00300", "0.0000", "-0.01067", "-0.00400"),
                frame.subList(frame.size() - 7, frame.size() - 1));

        select(result, R.id.spPage, 3);
        List<String> force = textDrawn(result.findViewById(R.id.memberForceView));
        // [q] of member 1: 10 kN shear, 40 kN-m at the support and 20 kN-m at mid-length.
        assertEquals(Arrays.asList("0.00", "10.00", "40.00", "0.00", "-10.00", "-20.00"), force.subList(force.size() - 7, force.size() - 1));
    }

    @Test
    public void equilibriumCheckShowsTheEquationsAndTheDeformedShape() throws Exception {
        cantilever();
        DiagramActivity diagram = open(runEntry(6), DiagramActivity.class);
        // Fy sums the 10 kN reaction and the 10 kN load; the moment line sums the 40 kN-m reaction
        // and the load times its 4 m lever arm.
        assertEquals(" + 10.00 - 10.00 = 0.0000", ((TextView) diagram.findViewById(R.id.txtFy)).getText().toString());
        assertEquals(" + 40.00 - (10.00)(4.00) = 0.0000", ((TextView) diagram.findViewById(R.id.txtFz)).getText().toString());

        select(diagram, R.id.spPage, 1);
        // One press of the up button on the deformed-shape page must show a scale of 1.50.
        diagram.findViewById(R.id.btnUp).performClick();
        assertEquals("1.50", ((TextView) diagram.findViewById(R.id.txtScale)).getText().toString());
    }

    @Test
    public void equilibriumOfAHorizontalLoadOnADescendingMemberSumsToZero() throws Exception {
        // The member runs from (0, 4) down to (3, 0), 5 m long, so the load covers its middle 2 m
        // on an inclined member.
        openFrame();
        node(1, 0, 4, KValue.NODE_FIXED);
        node(2, 3, 0, KValue.NODE_FREE);
        member(1, 1, 2);
        // 1 kN/m acting across, from 1 m after node 1 to 2 m before node 2 on the 5 m member.
        load(1, KValue.kLoadTypeUniform, 1, 2, 1);
        frame.loads.get(0).loadDirection = KValue.kLoadDirectionHorizontal;
        db.checkLoad(frame, frame.loads.get(0));
        String sumM = ((TextView) open(runEntry(6), DiagramActivity.class).findViewById(R.id.txtFz)).getText().toString();
        // The sum is the last word of the text; the 1e-3 tolerance allows for rounding, and the
        // full text serves as the failure message.
        assertEquals(sumM, 0, Float.parseFloat(sumM.substring(sumM.lastIndexOf(' ') + 1)), 1e-3);
    }

    /** Draws the view; gives the bounds of each text's path, and adds those of each dark grey (load arrow) path to arrows. */
    private static Map<String, RectF> pathsDrawn(View view, final List<RectF> arrows) {
        // Keyed by the text, so a string drawn twice keeps only the bounds of its last path.
        final Map<String, RectF> texts = new HashMap<>();
        // The canvas records text on paths and paths instead of drawing them, while every other
        // call still draws into the bitmap. createBitmap refuses a zero size, so the view must
        // already be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
                texts.put(text, new RectF());
                path.computeBounds(texts.get(text), true);
            }

            @Override
            public void drawPath(Path path, Paint paint) {
                // Only dark grey paint counts as a load arrow; paths in other colours are neither
                // drawn nor recorded.
                if (paint.getColor() == Color.DKGRAY) {
                    arrows.add(new RectF());
                    path.computeBounds(arrows.get(arrows.size() - 1), true);
                }
            }
        };
        view.draw(canvas);
        return texts;
    }

    @Test
    public void loadsOnABeamDrawnRightToLeftSitOnItsLoadedPart() throws Exception {
        openFrame();
        node(1, 0, 0, KValue.NODE_HINGE);
        node(2, 6, 0, KValue.NODE_ROLLER);
        // The member starts at node 2, x = 6, and ends at node 1, x = 0, so distances along it run
        // right to left.
        member(1, 2, 1);
        // 5 kN/m from 1 m to 4 m along the member, which runs from x = 6 to x = 0, and a right
        // triangle load of -6 kN/m, which pulls.
        load(1, KValue.kLoadTypeUniform, 1, 2, 5);
        load(1, KValue.kLoadTypeTriangleRight, 0, 0, -6);
        List<RectF> arrows = new ArrayList<>();
        RectF label = pathsDrawn(open(runEntry(6), DiagramActivity.class).findViewById(R.id.frameView), arrows).get("5.00 kN/m");
        // The label runs along the loaded part, x = 5 m to x = 2 m.
        assertEquals(2 / 5f, label.left / label.right, 1e-4);
        // The pulling arrows have their heads at their outer ends, off the member (y = 0).
        boolean headOffTheMember = false;
        for (RectF head : arrows) {
            // A zero-height path is a flat line; a head counts only if it has height and its top
            // lies more than one pixel down.
            headOffTheMember |= head.height() > 0 && head.top > 1;
        }
        assertTrue(headOffTheMember);
    }

    @Test
    public void frameResultsShowNodeMemberAndSectionTables() throws Exception {
        cantilever();
        TableResultActivity table = open(runEntry(7), TableResultActivity.class);
        // Row 0 of each table is its header, so row 1 is node 1, the fixed support carrying 10 kN
        // and 10 × 4 = 40 kN-m.
        View support = row(table, R.id.lvResultNode, 1);
        assertEquals("Fixed", text(support, R.id.txtNodeType));
        assertEquals("10.00", text(support, R.id.txtRy));
        assertEquals("40.00", text(support, R.id.txtRz));

        select(table, R.id.spPage, 1);
        View member = row(table, R.id.lvResultMember, 1);
        assertEquals("10.00", text(member, R.id.txtShear1));
        assertEquals("40.00", text(member, R.id.txtMoment1));

        select(table, R.id.spPage, 2);
        select(table, R.id.spSelectMember, 1);
        // On member 2, 1 m from its start is also 1 m from the tip, where the 10 kN tip load gives
        // 10 kN-m.
        View section = row(table, R.id.lvMemberSection, 6);
        assertEquals("1.00", text(section, R.id.txtPos));
        assertEquals("10.00", text(section, R.id.txtShear));
        assertEquals("-10.00", text(section, R.id.txtMoment));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aSecondTableScreenLeavesTheFirstItsRowsAndHeadersTakeTheirSizeOnce() throws Exception {
        cantilever();
        Intent intent = runEntry(7);
        TableResultActivity first = open(intent, TableResultActivity.class);
        select(first, R.id.spPage, 2);
        select(first, R.id.spSelectMember, 1);
        // The second screen's section table shows member 1.
        TableResultActivity second = open(intent, TableResultActivity.class);
        select(second, R.id.spPage, 2);
        assertEquals("Member-2", text(row(first, R.id.lvMemberSection, 0), R.id.txtHeader));

        float size = second.getResources().getDimension(R.dimen.title_text_size);
        int[] lists = {R.id.lvResultNode, R.id.lvResultMember, R.id.lvMemberSection};
        for (int page = 0; page < lists.length; page++) {
            select(second, R.id.spPage, page);
            assertEquals(size, ((TextView) row(second, lists[page], 0).findViewById(R.id.txtHeader)).getTextSize(), 0.01f);
        }
    }

    @Test
    public void editsMadeAfterTheStiffnessMatrixReachTheNextCalculation() throws Exception {
        cantilever();
        // Entry 5 runs first, so entry 7 is a later calculation made after the material changed.
        runEntry(5);
        // The edit screens keep the frame they were built with; E is doubled there.
        frame.materials.get(0).matE *= 2;
        db.updateMaterial(frame.materials.get(0));
        runEntry(7);
        // With E doubled, EI is 40000, so the tip deflection is −10·64/(3·40000) ≈ −0.00533.
        assertEquals(-10 * 64 / (3 * 40000f), frame.getNode(3).dispY, 1e-6);
    }
}
