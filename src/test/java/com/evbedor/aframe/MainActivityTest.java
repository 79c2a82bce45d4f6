/*
 * Checks the main activity on first start and with saved frames: the seeded preferences, unit
 * group and templates, the frame list rows, and frames added from the menu. One test calls
 * startApp a second time so the list is built from a frame stored beforehand.
 */
package com.evbedor.aframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evbedor.aframe.main.MainActivity;
import com.evbedor.aframe.view.FrameView;
import com.evbedor.aframelite.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

    @Test
    public void firstStartSeedsPreferencesUnitsAndTemplates() {
        MainActivity main = startApp();
        // First start stores the frame prefix F, 28 SI units, and two templates: SI first and a
        // second one with kip-ft moments.
        assertEquals("F", main.getSharedPreferences("Aframe", Context.MODE_PRIVATE).getString("framePrefix", null));
        assertEquals(28, db.getUnitGroup("SI").getCount());
        assertEquals("SI", db.getTemplates().get(0).tempName);
        assertEquals("kip-ft", db.getTemplates().get(1).tempMoment);
        assertNotNull(main.findViewById(R.id.frameListView));
    }

    @Test
    public void savedFramesAreListedWithDrawingNameAndDate() {
        startApp();
        // The frame is stored directly, then a new start builds the list from it.
        db.addFrame("Portal", "a frame", db.getTemplates().get(0));
        MainActivity main = startApp();
        ListView list = (ListView) main.findViewById(R.id.frameListView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Portal", ((TextView) row.findViewById(R.id.frameName)).getText().toString());
        // Only the date's length is checked, since its value depends on when the frame was saved.
        assertEquals(19, ((TextView) row.findViewById(R.id.createdDate)).getText().length());
        assertEquals("Portal", ((FrameView) row.findViewById(R.id.frameView)).getCurFrame().frameName);
    }

    @Test
    public void newFramesAreNamedInTurnWithTheirUnitsAndListed() {
        MainActivity main = startApp();
        addFrameFromMenu(main);
        addFrameFromMenu(main);
        addFrameFromMenu(main);
        // Adding from the menu opens no editor.
        assertNull(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
        ListView list = (ListView) main.findViewById(R.id.frameListView);
        assertEquals(3, list.getAdapter().getCount());
        Cursor frames = db.getAllFrames();
        assertEquals(3, frames.getCount());
        while (frames.moveToNext()) {
            String name = frames.getString(frames.getColumnIndex("frame_name"));
            assertEquals("Frame No. " + name, frames.getString(frames.getColumnIndex("frame_description")));
            int id = frames.getInt(frames.getColumnIndex("_id"));
            // Each name is the prefix F plus the row's _id, so id 2 gives F2 with description
            // Frame No. F2; each frame also gets one units row with kN reactions and one decimals
            // row.
            assertEquals("F" + id, name);
            Cursor units = db.getUnits(id);
            assertEquals(1, units.getCount());
            units.moveToFirst();
            assertEquals("kN", units.getString(units.getColumnIndex("unit_reaction")));
            assertEquals(1, db.getDecimals(id).getCount());
        }
    }
}
