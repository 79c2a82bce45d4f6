/*
 * Drives the main screen through AppTest's startApp and checks what lands in the database db and
 * on screen. A first start writes the "framePrefix" preference, 28 SI unit rows and two templates.
 * A frame saved between two starts is listed with its name, date and drawing. Frames added one
 * after another each get one unit row of their own. The add-frame menu item writes frame F1 with
 * its units and decimals and opens the editor; a second press only shows the demo toast.
 */
package com.evbedor.aframelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evbedor.aframelite.edit.FrameEditActivity;
import com.evbedor.aframelite.main.MainActivity;
import com.evbedor.aframelite.view.FrameView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void firstStartSeedsPreferencesUnitsAndTemplates() {
        MainActivity main = startApp();
        assertEquals("F", main.getSharedPreferences("AframeLite", Context.MODE_PRIVATE).getString("framePrefix", null));
        assertEquals(28, db.getUnitGroup("SI").getCount());
        // Templates come back in a fixed order: index 0 is the one named SI, and index 1 is the
        // one whose moment unit is kip-ft.
        assertEquals("SI", db.getTemplates().get(0).tempName);
        assertEquals("kip-ft", db.getTemplates().get(1).tempMoment);
        assertNotNull(main.findViewById(R.id.frameListView));
    }

    @Test
    public void savedFramesAreListedWithDrawingNameAndDate() {
        // The first start seeds the templates that addFrame takes; only the second start builds a
        // list that holds the new frame.
        MainActivity first = startApp();
        db.addFrame("Portal", "a frame", db.getTemplates().get(0));
        MainActivity main = startApp();
        ListView list = (ListView) main.findViewById(R.id.frameListView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Portal", ((TextView) row.findViewById(R.id.frameName)).getText().toString());
        // Only the length is checked, since the date text depends on when the frame was saved.
        assertEquals(19, ((TextView) row.findViewById(R.id.createdDate)).getText().length());
        assertNotNull(((FrameView) row.findViewById(R.id.frameView)).getCurFrame());
    }

    @Test
    public void framesAddedWithinOneSecondGetTheirOwnUnits() {
        startApp();
        int first = (int) db.addFrame("A", "a", db.getTemplates().get(0));
        int second = (int) db.addFrame("B", "b", db.getTemplates().get(1));
        // Both frames are added within the same second, yet each must get exactly one unit row,
        // and the second must carry template 1's force unit rather than template 0's.
        assertEquals(1, db.getUnits(first).getCount());
        Cursor units = db.getUnits(second);
        units.moveToFirst();
        assertEquals(db.getTemplates().get(1).tempForce, units.getString(units.getColumnIndex("unit_reaction")));
    }

    @Test
    public void newFrameIsWrittenWithItsUnitsAndOpened_demoAllowsOnlyOne() {
        MainActivity main = startApp();
        addFrameFromMenu(main);
        Cursor frames = db.getAllFrames();
        assertEquals(1, frames.getCount());
        frames.moveToFirst();
        // The name is the seeded prefix "F" followed by 1.
        assertEquals("F1", frames.getString(frames.getColumnIndex("frame_name")));
        int id = frames.getInt(frames.getColumnIndex("_id"));
        Cursor units = db.getUnits(id);
        units.moveToFirst();
        // kN is the force unit of the default template, index 0, which the new frame takes.
        assertEquals("kN", units.getString(units.getColumnIndex("unit_reaction")));
        assertEquals(1, db.getDecimals(id).getCount());
        FrameEditActivity editor = next(main, FrameEditActivity.class);
        assertEquals("F1", ((TextView) editor.findViewById(R.id.txtFrameNo)).getText().toString());

        // A second press must not add a frame: the toast appears and the count stays at one.
        shadowOf(main).clickMenuItem(R.id.menu_add_frame);
        assertEquals("This is a demo version.\nTo create more Frames please get full version.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getAllFrames().getCount());
    }
}
