package com.evbedor.aframe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evbedor.aframe.calculation.FrameCalculation;
import com.evbedor.aframe.main.MainActivity;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.obj.Node;
import com.evbedor.aframe.util.ActivitiesBridge;
import com.evbedor.aframelite.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FrameRulesTest extends AppTest {

    /** A new frame F1 with nodes 1..n along x, 2 apart. */
    private Frame frameWithNodes(int n) {
        MainActivity main = startApp();
        db.addNewFrame(db.getDefaultTemplate());
        Cursor c = db.getAllFrames();
        c.moveToFirst();
        Frame frame = new Frame(c, main);
        for (int i = 1; i <= n; i++) {
            db.addNode(frame, i, 2 * (i - 1), 0);
        }
        frame.refreshData();
        return frame;
    }

    @Test
    public void addedNodeTakesTheNumberAfterTheHighest() {
        Frame frame = frameWithNodes(4);
        Node added = db.addNode(frame, frame.nodes.get(1));
        assertEquals(5, added.nodeNo);
        // addNode sorts the frame's own node list; its numbering stays valid
        assertEquals("No loads applied to the frame.", db.checkFrame(frame));
    }

    @Test
    public void sectionTableHeadsEachMemberWithItsNumber() {
        Frame frame = frameWithNodes(3);
        Node fixed = frame.nodes.get(0);
        fixed.nodeType = 3;
        fixed.setNodeRestrained();
        db.updateNode(fixed);
        db.addElement(frame, 1, 1, 2);
        db.addElement(frame, 2, 2, 3);
        frame.refreshData();
        db.addLoad(frame, 1);
        frame.refreshData();
        new FrameCalculation(db, frame).doCalculation();
        ActivitiesBridge.setCurrentFrame(frame);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TableResultSectionFragment table = new TableResultSectionFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, table).commitNow();
        ((Spinner) table.getView().findViewById(R.id.spSelectMember)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView sections = (ListView) table.getView().findViewById(R.id.lvMemberSection);
        TextView header = (TextView) sections.getAdapter().getView(0, null, sections).findViewById(R.id.txtHeader);
        assertEquals("Member-2", header.getText().toString());
    }
}
