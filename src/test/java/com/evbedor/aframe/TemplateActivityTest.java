/*
 * Checks the template list reached from the main menu: listing, adding, previewing, renaming and
 * deleting templates, and which template a new frame falls back to. row() builds a row view
 * straight from the adapter, so it shows the data at the moment of the call. rename() clicks a
 * row, takes the TemplateEditActivity it starts, types the name and presses OK, after which the
 * list shows the change.
 */
package com.evbedor.aframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evbedor.aframe.main.MainActivity;
import com.evbedor.aframe.template.TemplateActivity;
import com.evbedor.aframe.template.TemplateEditActivity;
import com.evbedor.aframe.util.ActivitiesBridge;
import com.evbedor.aframelite.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TemplateActivityTest extends AppTest {

    private TemplateActivity openTemplates(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_main_template);
        return next(main, TemplateActivity.class);
    }

    private View row(TemplateActivity templates, int position) {
        ListView list = (ListView) templates.findViewById(R.id.lvTemplate);
        return list.getAdapter().getView(position, null, list);
    }

    /** Opens the row's template in the editor, types the name and presses OK. */
    private void rename(TemplateActivity templates, int position, String name) {
        ListView list = (ListView) templates.findViewById(R.id.lvTemplate);
        // The position is passed as both position and id of the click.
        list.performItemClick(row(templates, position), position, position);
        TemplateEditActivity edit = next(templates, TemplateEditActivity.class);
        ((EditText) edit.findViewById(R.id.txtTemplateName)).setText(name);
        edit.findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void templatesAreListedAddedPreviewedAndEdited() {
        TemplateActivity templates = openTemplates(startApp());
        // Row text1 shows the template name.
        assertEquals("SI", ((TextView) row(templates, 0).findViewById(android.R.id.text1)).getText().toString());

        shadowOf(templates).clickMenuItem(R.id.action_add_template);
        assertEquals(3, ((ListView) templates.findViewById(R.id.lvTemplate)).getAdapter().getCount());
        // The added template comes third, after SI and US, and is named New Template.
        assertEquals("New Template", db.getTemplates().get(2).tempName);

        row(templates, 2).findViewById(R.id.imgBtnPreview).performClick();
        // Preview shows a toast naming the row's position.
        assertEquals("preview 2", ShadowToast.getTextOfLatestToast());

        rename(templates, 2, "Metric");
        // Renaming sets the description too, and the row shows it as text2.
        assertEquals("Metric", db.getTemplates().get(2).tempName);
        assertEquals("Metric", db.getTemplates().get(2).tempDescription);
        assertEquals("Metric", ((TextView) row(templates, 2).findViewById(android.R.id.text2)).getText().toString());

        // Home finishes the template screen.
        shadowOf(templates).clickMenuItem(android.R.id.home);
        assertTrue(templates.isFinishing());
    }

    @Test
    public void newFrameKeepsADefaultTemplateAfterTheDefaultIsRenamedOrDeleted() {
        MainActivity main = startApp();
        TemplateActivity templates = openTemplates(main);
        // The first template, SI, is renamed, yet the new frame 1 still gets kN reactions.
        rename(templates, 0, "Metric");
        addFrameFromMenu(main);
        assertEquals("kN", reactionUnitOfFrame(1));

        // Deleting that template leaves only US, whose kip reactions frame 2 takes.
        row(templates, 0).findViewById(R.id.imgBtnDelete).performClick();
        assertEquals(1, db.getTemplates().size());
        assertEquals(1, ((ListView) templates.findViewById(R.id.lvTemplate)).getAdapter().getCount());
        addFrameFromMenu(main);
        assertEquals("kip", reactionUnitOfFrame(2));
    }

    @Test
    public void afterADeleteARowOpensItsOwnTemplate_andTheLastTemplateStays() {
        TemplateActivity templates = openTemplates(startApp());
        // After row 0 is deleted, row 0 refers to US, so positions follow the remaining templates.
        row(templates, 0).findViewById(R.id.imgBtnDelete).performClick();
        ListView list = (ListView) templates.findViewById(R.id.lvTemplate);
        list.performItemClick(row(templates, 0), 0, 0);
        assertEquals("US", ActivitiesBridge.getCurTemplate().tempName);

        // Deleting the last template is refused with a toast, and adding afterwards brings the
        // count to two.
        row(templates, 0).findViewById(R.id.imgBtnDelete).performClick();
        assertEquals("Cannot delete template!", ShadowToast.getTextOfLatestToast());
        shadowOf(templates).clickMenuItem(R.id.action_add_template);
        assertEquals(2, db.getTemplates().size());
    }

    private String reactionUnitOfFrame(int frameID) {
        // Reads the reaction unit from the frame's single units row.
        Cursor units = db.getUnits(frameID);
        units.moveToFirst();
        return units.getString(units.getColumnIndex("unit_reaction"));
    }
}
