/*
 * Opens the template list from the main screen's menu and checks its rows, the default toggle,
 * adding a copy, and the editor's OK and Cancel. It also checks that the default template is the
 * one the main screen's new-frame dialog preselects. Each test must call openTemplates first. It
 * sets main, which newFrameDialogChoice uses, and templates, whose pause and resume reload the
 * list after an edit.
 */
package com.evbedor.aframelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evbedor.EditorSteps;
import com.evbedor.aframelite.main.MainActivity;
import com.evbedor.aframelite.template.TemplateActivity;
import com.evbedor.aframelite.template.TemplateEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class TemplateTest extends AppTest {
    private MainActivity main;
    /**
     * Kept so a test can pause and resume the list screen, as happens when an editor closes.
     */
    private ActivityController<TemplateActivity> templates;

    private TemplateActivity openTemplates() {
        main = startApp();
        shadowOf(main).clickMenuItem(R.id.menu_main_template);
        // The menu item must start TemplateActivity; that same intent is then built and set up, so
        // the screen gets what the menu passed.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), intent.getComponent().getClassName());
        templates = Robolectric.buildActivity(TemplateActivity.class, intent).setup();
        return templates.get();
    }

    private ListView list(TemplateActivity screen) {
        ListView lv = (ListView) screen.findViewById(R.id.lvTemplate);
        // The list is not laid out by itself here; populating it creates the row children that
        // getChildAt reads.
        shadowOf(lv).populateItems();
        return lv;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the row's editor, renames the template, sets its length unit to "in" and presses OK or Cancel. */
    private void edit(TemplateActivity screen, int position, String name, int button) {
        ListView lv = list(screen);
        // Clicks the row as a user would, with the position also given as the id.
        lv.performItemClick(lv.getChildAt(position), position, position);
        TemplateEditActivity editor = next(screen, TemplateEditActivity.class);
        ((EditText) editor.findViewById(R.id.txtTemplateName)).setText(name);
        ((Spinner) editor.findViewById(R.id.spX)).setSelection(4);
        editor.findViewById(button).performClick();
        // Both OK and Cancel must close the editor.
        assertTrue(editor.isFinishing());
    }

    /** The template preselected in the main screen's new-frame dialog. */
    private Object newFrameDialogChoice() {
        shadowOf(main).clickMenuItem(R.id.menu_add_frame);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's view is the template spinner; its selected item is compared with a template
        // name string.
        return ((Spinner) shadowOf(dialog).getView()).getSelectedItem();
    }

    @Test
    public void listShowsEachTemplateWithItsUnitsAndTheDefault_upReturns() {
        TemplateActivity screen = openTemplates();
        ListView lv = list(screen);
        assertEquals(2, lv.getCount());
        View us = lv.getChildAt(1);
        assertEquals("US", text(us, R.id.txtTemplateName));
        // The seven unit fields are joined with spaces, so one assertion checks them all.
        assertEquals("ft kip kip-ft kip/ft ksi in² in⁴", text(us, R.id.txtX) + " " + text(us, R.id.txtF) + " "
                + text(us, R.id.txtM) + " " + text(us, R.id.txtDistributedLoad) + " " + text(us, R.id.txtE) + " "
                + text(us, R.id.txtA) + " " + text(us, R.id.txtI));
        // Only row 0, SI, starts as the default.
        assertTrue(((ToggleButton) lv.getChildAt(0).findViewById(R.id.toggleDefaultTemplate)).isChecked());
        assertFalse(((ToggleButton) us.findViewById(R.id.toggleDefaultTemplate)).isChecked());

        // The Up (home) item must finish the screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addCopiesTheFirstTemplateAsNewTemplate() {
        TemplateActivity screen = openTemplates();
        shadowOf(screen).clickMenuItem(R.id.action_add_template);
        // The new template is the third row and takes the first template's units, such as cm⁴.
        View row = list(screen).getChildAt(2);
        assertEquals("New Template", text(row, R.id.txtTemplateName));
        assertEquals("cm⁴", text(row, R.id.txtI));
        assertEquals(3, db.getTemplates().size());
    }

    @Test
    public void toggleMakesTheDefaultThatANewFramePreselects() {
        TemplateActivity screen = openTemplates();
        ListView lv = list(screen);
        lv.getChildAt(1).findViewById(R.id.toggleDefaultTemplate).performClick();
        // Checking US unchecks SI, so there is only one default at a time; the list is populated
        // again to read the new state.
        assertFalse(((ToggleButton) list(screen).getChildAt(0).findViewById(R.id.toggleDefaultTemplate)).isChecked());
        assertEquals("US", newFrameDialogChoice());
    }

    @Test
    public void editOkSavesNameAndUnit_cancelChangesNothing() {
        TemplateActivity screen = openTemplates();
        // Cancel comes first: the name and length unit must stay "US" and "ft".
        edit(screen, 1, "Imperial", R.id.btnCancel);
        assertEquals("US", db.getTemplates().get(1).tempName);
        assertEquals("ft", db.getTemplates().get(1).tempX);

        edit(screen, 1, "Imperial", R.id.btnOk);
        assertEquals("Imperial", db.getTemplates().get(1).tempName);
        assertEquals("in", db.getTemplates().get(1).tempX);
        // The saved values are already in the database; the list shows them after the screen is
        // paused and resumed.
        templates.pause().resume();
        View row = list(screen).getChildAt(1);
        assertEquals("Imperial", text(row, R.id.txtTemplateName));
        assertEquals("in", text(row, R.id.txtX));
    }

    @Test
    public void cancelAfterANameEnteredLeavesTheTemplateAsItWas() {
        TemplateActivity screen = openTemplates();
        ListView lv = list(screen);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        TemplateEditActivity editor = next(screen, TemplateEditActivity.class);
        // Here the name is typed into the field through EditorSteps rather than set directly, and
        // then Cancel is pressed.
        EditorSteps.enter(editor.getWindow().getDecorView(), R.id.txtTemplateName, "Changed");
        editor.findViewById(R.id.btnCancel).performClick();
        templates.pause().resume();
        assertEquals("SI", text(list(screen).getChildAt(0), R.id.txtTemplateName));
    }

    @Test
    public void renamingTheDefaultKeepsItTheDefaultForANewFrame() {
        TemplateActivity screen = openTemplates();
        edit(screen, 0, "Metric", R.id.btnOk);
        // The renamed default stays preselected under its new name.
        assertEquals("Metric", newFrameDialogChoice());
    }
}
