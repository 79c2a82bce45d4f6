/*
 * Drives the frame editor end to end under Robolectric. Each test opens the app's one frame, moves
 * between screens with drawer picks, acts on their views, and checks the result in database rows,
 * shared preferences, toasts or the drawing view. The row helpers at the bottom join chosen
 * columns of one cursor row with "|", so a single assertEquals covers a whole record in a fixed
 * column order. The list field is set only by openFrame and is reused after a frame delete to look
 * at the main list again.
 */
package com.evbedor.aframelite;

import static com.evbedor.EditorSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.evbedor.aframelite.edit.FrameEditActivity;
import com.evbedor.aframelite.edit.FrameSetting;
import com.evbedor.aframelite.edit.LoadFragment;
import com.evbedor.aframelite.edit.MaterialFragment;
import com.evbedor.aframelite.edit.MemberFragment;
import com.evbedor.aframelite.edit.NodeFragment;
import com.evbedor.aframelite.edit.PropertyFragment;
import com.evbedor.aframelite.main.MainActivity;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.util.ActivitiesBridge;
import com.evbedor.aframelite.view.FrameView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

/** The frame editor, driven from the main list through the drawer to each screen's views. */
public class FrameEditorTest extends AppTest {
    /**
     * Toast text expected when the copy button is refused.
     */
    private static final String DEMO = "This is a demo version.\nTo create more Frames please get full version.";
    /**
     * Controller of the main list built by openFrame; null in tests that start from the main menu
     * instead.
     */
    private ActivityController<MainActivity> list;

    @Test
    public void listClickOpensPropertiesAndEachDrawerEntryShowsItsScreenAndTitle() {
        FrameEditActivity editor = openFrame();
        assertScreen(editor, PropertyFragment.class, "Properties");
        // With only the frame's first node, the members entry is refused with a toast and the
        // properties screen stays shown; loads likewise wait for a member, so nodes, then members,
        // then loads.
        pick(editor, 2);
        assertEquals("Input at least 2 nodes before edit member.", ShadowToast.getTextOfLatestToast());
        assertScreen(editor, PropertyFragment.class, "Properties");
        pick(editor, 1);
        assertScreen(editor, NodeFragment.class, "Nodes");
        // A new frame has one node, so this add makes two and the members screen becomes
        // reachable.
        click(screen(editor), R.id.btnAddNode);
        pick(editor, 3);
        assertEquals("Input at least 1 member before edit load.", ShadowToast.getTextOfLatestToast());
        assertScreen(editor, NodeFragment.class, "Nodes");
        pick(editor, 2);
        assertScreen(editor, MemberFragment.class, "Members");
        click(screen(editor), R.id.btnAddMember);
        pick(editor, 3);
        assertScreen(editor, LoadFragment.class, "Loads");
        pick(editor, 4);
        assertScreen(editor, MaterialFragment.class, "Materials");
        pick(editor, 0);
        assertScreen(editor, PropertyFragment.class, "Properties");
    }

    @Test
    public void propertiesSaveTheFrame_copyIsRefused_deleteTakesTheFrameOffTheList() {
        FrameEditActivity editor = openFrame();
        View v = screen(editor);
        enter(v, R.id.txtFrameNo, "Portal");
        enter(v, R.id.txtFrameDescription, "two bays");
        // Each enter commits its field at once, which is why the frame row read right after
        // already holds all three values.
        enter(v, R.id.txtSections, "20");
        Cursor frame = db.getFrame(frameId());
        assertEquals("Portal", frame.getString(frame.getColumnIndex("frame_name")));
        assertEquals("two bays", frame.getString(frame.getColumnIndex("frame_description")));
        assertEquals(20, frame.getInt(frame.getColumnIndex("frame_sections")));

        click(v, R.id.btnCopy);
        assertEquals(DEMO, ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getAllFrames().getCount());

        // The id is read before the delete so the frame's decimals can still be queried by it
        // afterwards.
        int id = frameId();
        click(v, R.id.btnDelete);
        confirm();
        assertTrue(editor.isFinishing());
        assertEquals(0, db.getAllFrames().getCount());
        // The delete also removes the frame's decimals row and, as it was the only frame, leaves
        // no materials.
        assertEquals(0, db.getDecimals(id).getCount());
        assertEquals(0, db.getMaterials().getCount());
        // The list is paused and resumed, as when the user comes back to it, before its adapter is
        // counted.
        list.pause().resume();
        assertEquals(0, ((ListView) list.get().findViewById(R.id.frameListView)).getAdapter().getCount());
    }

    @Test
    public void frameSettingsShowTheRows_okSavesUnitsAndDecimals_cancelSavesNothing() throws Exception {
        // Two nodes and one member, plus one load, so the settings have a frame with loads to
        // convert.
        FrameEditActivity editor = frameWith(1, 1);
        pick(editor, 3);
        click(screen(editor), R.id.btnAddLoad);
        pick(editor, 0);

        FrameSetting settings = openSettings(editor);
        ListView rows = (ListView) settings.findViewById(R.id.lstSetting);
        // Rows 1 to 3 hold the name, description and sections defaults; row 6 is the x unit and
        // row 8 the force unit, each shown as a zero with its decimals and unit.
        assertEquals(17, rows.getAdapter().getCount());
        assertEquals("F1", rowValue(rows, 1));
        assertEquals("Frame No. F1", rowValue(rows, 2));
        assertEquals("10", rowValue(rows, 3));
        assertEquals("0.00 m", rowValue(rows, 6));
        assertEquals("0.00 kN", rowValue(rows, 8));
        // After this setUnit call, row 6 shows mm with three decimals; Cancel must then leave
        // unit_x at "m".
        setUnit(rows, 6, 1, 3);
        assertEquals("0.000 mm", rowValue(rows, 6));
        click(settings.getWindow().getDecorView(), R.id.btnFrameSettingCancel);
        assertTrue(settings.isFinishing());
        assertEquals("m", unitsRow("unit_x"));

        settings = openSettings(editor);
        rows = (ListView) settings.findViewById(R.id.lstSetting);
        // Clicking row 5 must open no dialog, so the latest dialog is still the one seen before
        // the click.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(rows).performItemClick(5);
        assertSame(before, ShadowAlertDialog.getLatestDialog());
        setUnit(rows, 6, 1, 3);
        click(settings.getWindow().getDecorView(), R.id.btnFrameSettingOK);
        // The OK click does not wait for the save, so this polls up to 500 times at 10 ms, about 5
        // s, for the screen to finish, then idles the main looper before checking.
        for (int i = 0; i < 500 && !settings.isFinishing(); i++) Thread.sleep(10);
        idle();
        assertTrue(settings.isFinishing());
        assertEquals("mm", unitsRow("unit_x"));
        Cursor decimals = db.getDecimals(frameId());
        decimals.moveToFirst();
        // The decimals table keeps the three chosen for the x unit.
        assertEquals(3, decimals.getInt(decimals.getColumnIndex("unit_x")));
        // As read on the app's next start, the load is still at the middle of the 1 m member.
        assertEquals(0.5, new Frame(db.getFrame(frameId()), editor).loads.get(0).atLeft, 1e-4);

        // Node 2 sits at x = 1 m, so in the new unit it reads 1,000.00 with the label mm.
        pick(editor, 1);
        click(screen(editor), R.id.btnNextNode);
        assertEquals("mm", text(screen(editor), R.id.lblUnitX));
        assertEquals("1,000.00", text(screen(editor), R.id.txtX));
    }

    @Test
    public void frameSettingsCancelGivesTheFrameBackItsNameAndUnits() {
        // One node added and no member, enough to have node 2 at x = 1 m to read back.
        FrameEditActivity editor = frameWith(1, 0);
        pick(editor, 0);
        FrameSetting settings = openSettings(editor);
        ListView rows = (ListView) settings.findViewById(R.id.lstSetting);
        // A new name and a different x unit are set in the settings; Cancel must undo both in the
        // database and on the node screen.
        setName(rows, "Portal");
        setUnit(rows, 6, 2, 2);
        click(settings.getWindow().getDecorView(), R.id.btnFrameSettingCancel);
        assertEquals("F1", row(db.getFrame(frameId()), 0, "frame_name"));
        pick(editor, 1);
        click(screen(editor), R.id.btnNextNode);
        assertEquals("m", text(screen(editor), R.id.lblUnitX));
        assertEquals("1.00", text(screen(editor), R.id.txtX));
    }

    @Test
    public void nodesAreAddedSelectedEditedSupportedAndDeleted() {
        FrameEditActivity editor = openFrame();
        pick(editor, 1);
        View v = screen(editor);
        // A new frame starts with one node, node 1.
        assertEquals(1, db.getNodes(frameId()).getCount());
        click(v, R.id.btnAddNode);
        // Adding gives node 2 at x 1, y 1 with the default increments of 1.
        assertEquals("2", text(v, R.id.txtNodeNo));
        assertEquals("1.00", text(v, R.id.txtY));
        click(v, R.id.btnPreviousNode);
        assertEquals("1", text(v, R.id.txtNodeNo));
        // Spinner position 1 is node 2, so the fields switch back to it.
        select(v, R.id.spNode, 1);
        assertEquals("2", text(v, R.id.txtNodeNo));

        enter(v, R.id.txtX, "3");
        enter(v, R.id.txtNodeNo, "5");
        select(v, R.id.spSupport, 3);
        select(v, R.id.spDirection, 2);
        // Columns are number, x, y, support type, direction: node 2 renumbered to 5, x 3, y 1,
        // with spinner positions 3 and 2 stored as they are.
        assertEquals("5|3|1|3|2", nodeRow(1));

        click(v, R.id.btnNodeSetting);
        AlertDialog increments = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) increments.findViewById(R.id.txtXInc)).setText("2");
        confirm();
        // The dialog writes the x increment to the "AframeLite" preferences as a float.
        assertEquals(2f, editor.getSharedPreferences("AframeLite", Context.MODE_PRIVATE).getFloat("x_increment", 0), 0);
        click(v, R.id.btnAddNode);
        // Traced: number 5 + 1 = 6, x 3 + 2 = 5, y 1 + 1 = 2, support type 0 and direction 1.
        assertEquals("6|5|2|0|1", nodeRow(2));
        FrameView drawing = (FrameView) v.findViewById(R.id.frameView);
        assertEquals(3, drawing.getCurFrame().nodes.size());

        // The delete drops the count from three to two both in the database and in the drawing's
        // frame.
        click(v, R.id.btnDeleteNode);
        confirm();
        assertEquals(2, db.getNodes(frameId()).getCount());
        assertEquals(2, drawing.getCurFrame().nodes.size());

        click(v, R.id.btnZoomIn);
        // Zoom in multiplies the scale by 1.1, and zoom out then by 0.9: 1.1 × 0.9 = 0.99; reset
        // returns it to 1.
        assertEquals(1.1f, zoom(drawing), 1e-6);
        click(v, R.id.btnZoomOut);
        assertEquals(0.99f, zoom(drawing), 1e-6);
        click(v, R.id.btnReset);
        assertEquals(1f, zoom(drawing), 0);
    }

    @Test
    public void incrementsLeftEmptyKeepTheirValues() {
        FrameEditActivity editor = frameWith(1, 1);
        // frameWith leaves the members screen shown, so this button is there without a pick.
        click(screen(editor), R.id.btnmemberIncrement);
        ((EditText) ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.txtMemberInc)).setText("");
        confirm();
        pick(editor, 1);
        click(screen(editor), R.id.btnNodeSetting);
        ((EditText) ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.txtXInc)).setText("");
        confirm();
        SharedPreferences prefs = editor.getSharedPreferences("AframeLite", Context.MODE_PRIVATE);
        // Both increments keep their values of 1 after the fields are emptied and confirmed.
        assertEquals("1|1.0", prefs.getInt("member_increment", 0) + "|" + prefs.getFloat("x_increment", 0));
    }

    @Test
    public void fieldsCommitOnTheKeyboardsNextAction_notOnTheCallKey() {
        FrameEditActivity editor = openFrame();
        EditText name = (EditText) screen(editor).findViewById(R.id.txtFrameNo);
        name.setText("Portal");
        // A CALL key-up on the name field must not commit it.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CALL));
        assertEquals("F1", row(db.getFrame(frameId()), 0, "frame_name"));
        // The keyboard acts on the focused field of the focused window.
        ((ShadowViewRootImpl) Shadow.extract(name.getViewRootImpl())).callWindowFocusChanged(true);
        name.requestFocus();
        name.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        idle();
        assertEquals("Portal", row(db.getFrame(frameId()), 0, "frame_name"));

        pick(editor, 4);
        EditText material = (EditText) screen(editor).findViewById(R.id.txtMatName);
        material.setText("Steel");
        material.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CALL));
        // Mat-1 is the default name of a new frame's material.
        assertEquals("Mat-1", row(db.getMaterials(), 0, "mat_name"));
        material.requestFocus();
        material.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        idle();
        assertEquals("Steel", row(db.getMaterials(), 0, "mat_name"));
    }

    @Test
    public void membersAreAddedSelectedEditedRenumberedAndDeleted() {
        FrameEditActivity editor = frameWith(2, 2);
        View v = screen(editor);
        // Columns are number, from node, to node, material: members chain nodes 1-2 and 2-3 with
        // material 1, and the last one added is the one shown.
        assertEquals("1|1|2|1", memberRow(0));
        assertEquals("2|2|3|1", memberRow(1));
        assertEquals("2", text(v, R.id.txtMemberNo));
        click(v, R.id.btnPreviuosMember);
        assertEquals("1", text(v, R.id.txtMemberNo));
        select(v, R.id.spMember, 1);
        assertEquals("2", text(v, R.id.txtMemberNo));

        select(v, R.id.spFromNode, 0);
        enter(v, R.id.txtMemberNo, "5");
        // From-node position 0 is node 1, so member 2 now runs from node 1 to node 3 as number 5.
        assertEquals("5|1|3|1", memberRow(1));
        // Renumbering edits the member in place; the drawing still has two members.
        assertEquals(2, ((FrameView) v.findViewById(R.id.frameView)).getCurFrame().members.size());

        click(v, R.id.btnmemberIncrement);
        AlertDialog increments = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) increments.findViewById(R.id.txtMemberInc)).setText("10");
        confirm();
        click(v, R.id.btnAddMember);
        // Traced: 5 + 10 = 15 for the new member's number.
        assertEquals("15|2|3|1", memberRow(2));

        click(v, R.id.btnDeleteMember);
        confirm();
        // The shown member is deleted, taking the count from three back to two.
        assertEquals(2, db.getElements(frameId()).getCount());
    }

    @Test
    public void afterADeleteTheSelectedMemberIsTheOneShownAndDeletedNext() {
        FrameEditActivity editor = frameWith(2, 2);
        View v = screen(editor);
        // Member 1 is shown and deleted; member 2 must be shown next, so the second delete removes
        // it and none are left.
        click(v, R.id.btnPreviuosMember);
        click(v, R.id.btnDeleteMember);
        confirm();
        assertEquals("2", text(v, R.id.txtMemberNo));
        click(v, R.id.btnDeleteMember);
        confirm();
        assertEquals(0, db.getElements(frameId()).getCount());
    }

    @Test
    public void theMaterialSpinnerShowsEachMembersOwnMaterial() {
        FrameEditActivity editor = frameWith(2, 2);
        pick(editor, 4);
        click(screen(editor), R.id.btnAdd);
        pick(editor, 2);
        View v = screen(editor);
        // The members screen opens on member 1 again, so the second material goes to member 1.
        select(v, R.id.spMaterial, 1);
        click(v, R.id.btnNextMember);
        assertEquals(0, ((Spinner) v.findViewById(R.id.spMaterial)).getSelectedItemPosition());
        // Member 2 keeps material 1, which the spinner shows as position 0 when it is reached.
        assertEquals("2|2|3|1", memberRow(1));
    }

    @Test
    public void loadsAreAddedSelectedChangedAndDeleted() {
        FrameEditActivity editor = frameWith(2, 2);
        pick(editor, 3);
        View v = screen(editor);
        click(v, R.id.btnAddLoad);
        click(v, R.id.btnAddLoad);
        // Columns are number, member, type, direction, left, right, value: a new load is type 0,
        // direction 0, at 0.5 from each end, value 1.
        assertEquals("1|1|0|0|0.5|0.5|1", loadRow(0));
        click(v, R.id.btnPreviuosLoad);
        assertEquals("1", text(v, R.id.txtLoadNo));
        select(v, R.id.spLoad, 1);
        assertEquals("2", text(v, R.id.txtLoadNo));

        select(v, R.id.spAtMember, 1);
        select(v, R.id.spLoadType, 2);
        assertEquals("2", text(v, R.id.txtLoadNo));
        select(v, R.id.spLoadDirection, 1);
        enter(v, R.id.txtLoadValue, "5");
        enter(v, R.id.txtFromNode1, "0.25");
        enter(v, R.id.txtFromNode2, "0.5");
        // Load 2 is moved to member 2 with type 2, direction 1, value 5, and distances of 0.25 and
        // 0.5.
        assertEquals("2|2|2|1|0.25|0.5|5", loadRow(1));
        enter(v, R.id.txtFromNode1, "3");
        // A left distance of 3 lies past the end of member 2, which is about 1.41 m long, and both
        // distances go back to 0.
        assertEquals("2|2|2|1|0|0|5", loadRow(1));

        click(v, R.id.btnDeleteLoad);
        confirm();
        assertEquals(1, db.getLoads(frameId()).getCount());
        // With load 2 deleted, load 1 is the one shown.
        assertEquals("1", text(v, R.id.txtLoadNo));
    }

    @Test
    public void materialsOfANewFrameAreEditedAddedAndDeleted() {
        MainActivity main = startApp();
        // A frame added from the menu opens the editor straight from this activity, unlike
        // openFrame.
        addFrameFromMenu(main);
        FrameEditActivity editor = next(main, FrameEditActivity.class);
        pick(editor, 4);
        View v = screen(editor);
        assertEquals("Mat-1", text(v, R.id.txtMatName));
        enter(v, R.id.txtMatName, "Steel");
        enter(v, R.id.txtE, "200");
        enter(v, R.id.txtMatNo, "3");
        // The 200 typed for E is stored as 2e+08, scaled by 1e6 to the frame's stored unit.
        assertEquals("3|Steel|2e+08", materialRow(0));

        click(v, R.id.btnAdd);
        // The added material takes number 3 + 1 = 4 and a name built from it, with E 1e+06.
        assertEquals("4|Mat#4|1e+06", materialRow(1));
        assertEquals("Mat#4", text(v, R.id.txtMatName));
        click(v, R.id.btnPrevious);
        assertEquals("Steel", text(v, R.id.txtMatName));
        click(v, R.id.btnNext);
        click(v, R.id.btnDelete);
        // Mat#4 is the one shown and is removed, and Steel is shown in its place.
        confirm();
        assertEquals(1, db.getMaterials().getCount());
        assertEquals("Steel", text(v, R.id.txtMatName));
    }

    @Test
    public void materialDeleteIsRefusedWhileUsedOrLast() {
        FrameEditActivity editor = frameWith(1, 1);
        pick(editor, 4);
        // The frame's only material is refused.
        click(screen(editor), R.id.btnDelete);
        assertEquals("Cannot delete material!", ShadowToast.getTextOfLatestToast());
        click(screen(editor), R.id.btnAdd);
        pick(editor, 2);
        select(screen(editor), R.id.spMaterial, 1);
        assertEquals("1|1|2|2", memberRow(0));
        pick(editor, 4);
        click(screen(editor), R.id.btnNext);
        // The toast is cleared so the next check cannot pass on the earlier toast.
        ShadowToast.reset();
        // Material 2, now used by member 1, is refused as well, and the screen reports the one
        // member using it.
        click(screen(editor), R.id.btnDelete);
        assertEquals("Cannot delete material!", ShadowToast.getTextOfLatestToast());
        assertEquals("Total members used: 1", text(screen(editor), R.id.txt_total_members));
        assertEquals(2, db.getMaterials().getCount());
    }

    @Test
    public void deletingANodeTakesItsMembersAndLoads_theLastNodeStays() {
        FrameEditActivity editor = frameWith(1, 1);
        pick(editor, 3);
        click(screen(editor), R.id.btnAddLoad);
        pick(editor, 1);
        click(screen(editor), R.id.btnNextNode);
        // Deleting node 2 also removes the member that ends on it and the load on that member.
        click(screen(editor), R.id.btnDeleteNode);
        confirm();
        assertEquals(1, db.getNodes(frameId()).getCount());
        assertEquals(0, db.getElements(frameId()).getCount());
        assertEquals(0, db.getLoads(frameId()).getCount());
        // The one node left is refused.
        click(screen(editor), R.id.btnDeleteNode);
        assertEquals("Cannot delete node!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getNodes(frameId()).getCount());
    }

    @Test
    public void loadsFollowARenumberedMember_andANewLoadGoesOnTheFirstMember() {
        FrameEditActivity editor = frameWith(2, 2);
        pick(editor, 3);
        click(screen(editor), R.id.btnAddLoad);
        pick(editor, 2);
        enter(screen(editor), R.id.txtMemberNo, "7");
        // Loads refer to a member by its number, so renumbering member 1 to 7 updates the load to
        // member 7.
        assertEquals("1|7", loadRow(0).substring(0, 3));
        pick(editor, 3);
        click(screen(editor), R.id.btnAddLoad);
        // Load 2 lands on member 2, not on member 7.
        assertEquals("2|2", loadRow(1).substring(0, 3));
        assertEquals("2", text(screen(editor), R.id.txtLoadNo));
    }

    /**
     * Opens the app's one frame as a user would, from a fresh main list rather than from the add.
     */
    private FrameEditActivity openFrame() {
        MainActivity first = startApp();
        addFrameFromMenu(first);
        // The editor intent started by the add is taken off this activity and dropped.
        shadowOf(first).getNextStartedActivity();
        // A second main list is built so the frame can be opened by clicking its first row.
        list = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf((ListView) list.get().findViewById(R.id.frameListView)).performItemClick(0);
        FrameEditActivity editor = next(list.get(), FrameEditActivity.class);
        // Runs posted main-looper work so the editor's first screen is ready.
        idle();
        return editor;
    }

    /** Opens a frame and adds nodes after node 1 and then members, each on its screen. */
    private FrameEditActivity frameWith(int nodesAdded, int members) {
        FrameEditActivity editor = openFrame();
        pick(editor, 1);
        for (int i = 0; i < nodesAdded; i++) click(screen(editor), R.id.btnAddNode);
        pick(editor, 2);
        for (int i = 0; i < members; i++) click(screen(editor), R.id.btnAddMember);
        return editor;
    }

    private FrameSetting openSettings(FrameEditActivity editor) {
        // The settings activity is started from the properties screen's unit button.
        click(screen(editor), R.id.btnUnitSettings);
        return next(editor, FrameSetting.class);
    }

    private static String rowValue(ListView rows, int row) {
        // Renders the row's view to read the value text it shows.
        return text(rows.getAdapter().getView(row, null, rows), R.id.textValue);
    }

    private static float zoom(FrameView drawing) {
        try {
            // The scale factor is private to the view, so it is read by reflection; a failed
            // lookup fails the test.
            java.lang.reflect.Field f = FrameView.class.getDeclaredField("mScaleFactor");
            f.setAccessible(true);
            return f.getFloat(drawing);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private int frameId() {
        // Id of the frame that the editor is working on.
        return ActivitiesBridge.getCurrentFrame().frameID;
    }

    private String unitsRow(String column) {
        // The units table has one row per frame, read from its first row.
        Cursor units = db.getUnits(frameId());
        units.moveToFirst();
        return units.getString(units.getColumnIndex(column));
    }

    private String nodeRow(int row) {
        return row(db.getNodes(frameId()), row, "node_no", "node_x", "node_y", "node_type", "node_direction");
    }

    private String memberRow(int row) {
        return row(db.getElements(frameId()), row, "element_no", "from_node", "to_node", "material_no");
    }

    private String loadRow(int row) {
        return row(db.getLoads(frameId()), row, "load_no", "load_at", "load_type", "load_direction", "load_left", "load_right", "load_value");
    }

    private String materialRow(int row) {
        return row(db.getMaterials(), row, "mat_no", "mat_name", "mat_e");
    }
}
