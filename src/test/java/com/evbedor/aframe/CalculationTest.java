package com.evbedor.aframe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.evbedor.aframe.edit.FrameEditActivity;
import com.evbedor.aframe.main.MainActivity;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.obj.Node;
import com.evbedor.aframelite.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class CalculationTest extends AppTest {

    /** Waits for the worker thread's result dialog and returns its text. */
    private String resultDialog() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            if (dialog != null && "Calculation Result".equals(shadowOf(dialog).getTitle().toString())) {
                return shadowOf(dialog).getMessage().toString();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no result dialog");
    }

    @Test
    public void currentFrameResultGivesItsReactionsAndDisplacements() throws Exception {
        MainActivity main = startApp();
        addFrameFromMenu(main);
        Cursor c = db.getAllFrames();
        c.moveToFirst();
        Frame frame = new Frame(c, main);
        // cantilever 2 m long, fixed at node 1, 1 kN down at mid-span
        db.addNode(frame, 1, 0, 0);
        db.addNode(frame, 2, 2, 0);
        frame.refreshData();
        Node fixed = frame.nodes.get(0);
        fixed.nodeType = 3;
        fixed.setNodeRestrained();
        db.updateNode(fixed);
        db.addElement(frame, 1, 1, 2);
        frame.refreshData();
        db.addLoad(frame, 1);

        main = startApp();
        ListView list = (ListView) main.findViewById(R.id.frameListView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        FrameEditActivity editor = next(main, FrameEditActivity.class);
        editor.onNavigationDrawerItemSelected(5);
        String result = resultDialog();
        // hand statics: R = P = 1 kN, M = P a = 1 kN-m; tip deflection P a^2 (3L - a) / 6EI and
        // rotation P a^2 / 2EI with EI = 1 GPa x 1 cm4 = 0.01 kN-m2 (the default material)
        assertTrue(result, result.contains("Node 1\n  Rx = 0.0 kN, Ry = 1.00 kN, Mz = 1.00 kN-m"));
        assertTrue(result, result.contains("Node 2\n  Rx = 0.0 kN, Ry = 0.0 kN, Mz = 0.0 kN-m\n  dX = 0.0 m, dY = -83.33 m, rotation = -50.00 rad"));
    }
}
