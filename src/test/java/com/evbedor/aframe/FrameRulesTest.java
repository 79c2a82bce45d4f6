/*
 * Checks node numbering and the result tables that follow a calculation, building frames directly
 * through DatabaseManager rather than through the editor screens. frameWithNodes sets up the
 * frame; calculatedBeam adds a fixed support, two members and a load, runs FrameCalculation and
 * makes the frame current in ActivitiesBridge; show() then attaches a result table fragment to a
 * bare host activity so its list can be read.
 */
package com.evbedor.aframe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evbedor.aframe.calculation.FrameCalculation;
import com.evbedor.aframe.main.MainActivity;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.obj.Node;
import com.evbedor.aframe.result.TableResultMemberFragment;
import com.evbedor.aframe.util.ActivitiesBridge;
import com.evbedor.aframelite.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class FrameRulesTest extends AppTest {

    /** A new frame F1 with nodes 1..n along x, 2 apart. */
    private Frame frameWithNodes(int n) {
        MainActivity main = startApp();
        // The frame comes from the default template and is read back as the first frame row.
        db.addNewFrame(db.getDefaultTemplate());
        Cursor c = db.getAllFrames();
        c.moveToFirst();
        Frame frame = new Frame(c, main);
        for (int i = 1; i <= n; i++) {
            // Node i sits at x = 2(i - 1), y 0, so n = 3 gives x 0, 2 and 4, a 4 m span.
            db.addNode(frame, i, 2 * (i - 1), 0);
        }
        // refreshData reloads the frame's lists so that the stored nodes appear in frame.nodes.
        frame.refreshData();
        return frame;
    }

    @Test
    public void addedNodeTakesTheNumberAfterTheHighest() {
        Frame frame = frameWithNodes(4);
        // Node 2 is the one passed in, yet with nodes 1 to 4 the new node is numbered 5, after the
        // highest.
        Node added = db.addNode(frame, frame.nodes.get(1));
        assertEquals(5, added.nodeNo);
        // addNode sorts the frame's own node list; its numbering stays valid
        assertEquals("No loads applied to the frame.", db.checkFrame(frame));
    }

    /** A host for result tables, after making a 4 m beam fixed at node 1, in two members, the calculated current frame. */
    private FragmentActivity calculatedBeam() {
        Frame frame = frameWithNodes(3);
        Node fixed = frame.nodes.get(0);
        // Node 1 becomes type 3 and is marked restrained before being saved.
        fixed.nodeType = 3;
        fixed.setNodeRestrained();
        db.updateNode(fixed);
        db.addElement(frame, 1, 1, 2);
        db.addElement(frame, 2, 2, 3);
        // The frame is refreshed after the members and again after the load, so addLoad and the
        // calculation see what was stored.
        frame.refreshData();
        db.addLoad(frame, 1);
        frame.refreshData();
        new FrameCalculation(db, frame).doCalculation();
        // The result tables read the calculated frame from ActivitiesBridge, so it is set before
        // any table is shown.
        ActivitiesBridge.setCurrentFrame(frame);
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void sectionTableHeadsEachMemberWithItsNumber() {
        FragmentActivity host = calculatedBeam();
        // Spinner position 1 is member 2, so the header reads Member-2.
        ListView sections = (ListView) show(host, new TableResultSectionFragment(), 1).findViewById(R.id.lvMemberSection);
        assertEquals("Member-2", header(sections).getText().toString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aSecondTableLeavesTheFirstItsRowsAndHeadersTakeTheirSizeOnce() {
        FragmentActivity host = calculatedBeam();
        ListView sections = (ListView) show(host, new TableResultSectionFragment(), 1).findViewById(R.id.lvMemberSection);
        // A second section table, showing member 1.
        show(host, new TableResultSectionFragment(), 0);
        assertEquals("Member-2", header(sections).getText().toString());

        // Under xhdpi a size scaled twice would differ from the pixel value getDimension returns,
        // which a density of 1 could not reveal.
        float size = host.getResources().getDimension(R.dimen.title_text_size);
        assertEquals(size, header(sections).getTextSize(), 0.01f);
        assertEquals(size, header((ListView) show(host, new TableResultNodeFragment(), -1).findViewById(R.id.lvResultNode)).getTextSize(), 0.01f);
        assertEquals(size, header((ListView) show(host, new TableResultMemberFragment(), -1).findViewById(R.id.lvResultMember)).getTextSize(), 0.01f);
    }

    /** Adds a result table to the host and, for a section table, picks the member at that spinner position. */
    private static View show(FragmentActivity host, Fragment table, int member) {
        // commitNow attaches the fragment at once, so its view exists for the lookups below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, table).commitNow();
        if (member >= 0) {
            ((Spinner) table.getView().findViewById(R.id.spSelectMember)).setSelection(member);
            // Idling the main looper lets the spinner's selection listener run before the list is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return table.getView();
    }

    private static TextView header(ListView list) {
        // Builds row 0 from the adapter, the row that carries the header.
        return (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtHeader);
    }
}
