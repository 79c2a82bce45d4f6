/*
 * Drives the frame editor end to end under Robolectric: each test starts the main list, adds a
 * frame from its menu, opens it, then works the editor's drawer screens through their widgets and
 * checks both what the views show and what DatabaseManager has stored. Every test begins with
 * openFrame, directly or through frameWith, because openFrame sets the list controller and the
 * database field that frameId, listed and the row helpers read. Row lookups follow the frame that
 * ActivitiesBridge reports as current. Drawer positions run 0 Properties, 1 Nodes, 2 Members, 3
 * Loads and 4 Materials, and position 5 starts a calculation.
 */
package com.evbedor.aframe;

import static com.evbedor.EditorSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.edit.FrameEditActivity;
import com.evbedor.aframe.edit.FrameSetting;
import com.evbedor.aframe.edit.LoadFragment;
import com.evbedor.aframe.edit.MaterialFragment;
import com.evbedor.aframe.edit.MemberFragment;
import com.evbedor.aframe.edit.NodeFragment;
import com.evbedor.aframe.edit.PropertyFragment;
import com.evbedor.aframe.main.MainActivity;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.util.ActivitiesBridge;
import com.evbedor.aframe.view.FrameView;
import com.evbedor.aframelite.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

/** Aframe's frame editor, driven from the main list through the drawer to each screen's views. */
public class FrameEditorTest extends AppTest {
    /**
     * Controller of the main list activity, set by openFrame; the tests pause and resume it to
     * read a rebuilt list, and pass its activity when adding frames from the menu.
     */
    private ActivityController<MainActivity> list;

    @Test
    public void listClickOpensPropertiesAndEachDrawerEntryShowsItsScreenAndTitle() {
        FrameEditActivity editor = openFrame();
        assertScreen(editor, PropertyFragment.class, "Properties");
        // A new frame has one node and Members needs two, so this pick is refused with a toast and
        // the Properties screen stays.
        pick(editor, 2);
        assertEquals("Input at least 2 nodes before edit member.", ShadowToast.getTextOfLatestToast());
        assertScreen(editor, PropertyFragment.class, "Properties");
        pick(editor, 1);
        assertScreen(editor, NodeFragment.class, "Nodes");
        // A second node lets Members open, but with no member yet the Loads entry below is still
        // refused.
        click(screen(editor), R.id.btnAddNode);
        pick(editor, 3);
        assertEquals("Input at least 1 member before edit load.", ShadowToast.getTextOfLatestToast());
        assertScreen(editor, NodeFragment.class, "Nodes");
        pick(editor, 2);
        assertScreen(editor, MemberFragment.class, "Members");
        click(screen(editor), R.id.btnAddMember);
        // With one member in place, the Loads entry now opens.
        pick(editor, 3);
        assertScreen(editor, LoadFragment.class, "Loads");
        pick(editor, 4);
        assertScreen(editor, MaterialFragment.class, "Materials");
        pick(editor, 0);
        assertScreen(editor, PropertyFragment.class, "Properties");
    }

    @Test
    public void propertiesSaveTheFrame_copyIsListed_deleteTakesTheFrameOffTheList() {
        FrameEditActivity editor = openFrame();
        View v = screen(editor);
        // Each field reaches the database as it is typed, with no save step, so the stored row
        // reads name, description and sections joined by bars.
        enter(v, R.id.txtFrameNo, "Portal");
        enter(v, R.id.txtFrameDescription, "two bays");
        enter(v, R.id.txtSections, "20");
        assertEquals("Portal|two bays|20", row(db.getFrame(frameId()), 0, "frame_name", "frame_description", "frame_sections"));

        click(v, R.id.btnCopy);
        // The copy is named after the frame with (Copy) appended, and a second frame row exists at
        // once.
        assertEquals("Copied to Portal(Copy)", ShadowToast.getTextOfLatestToast());
        assertEquals(2, db.getAllFrames().getCount());
        // The list is read only after a pause and resume of the main activity, so it reflects the
        // frames stored by then.
        list.pause().resume();
        assertEquals("[Portal, Portal(Copy)]", listed());

        // Delete asks first; confirming removes the frame and finishes the editor.
        click(v, R.id.btnDelete);
        confirm();
        assertTrue(editor.isFinishing());
        list.pause().resume();
        assertEquals("[Portal(Copy)]", listed());
        // the last frame leaves the list too
        editor = openFirst();
        click(screen(editor), R.id.btnDelete);
        confirm();
        list.pause().resume();
        assertEquals(0, db.getAllFrames().getCount());
        assertEquals("[]", listed());
    }

    @Test
    public void frameSettingsShowEditsAtOnce_cancelKeepsTheFrame_okSavesAndMakesTheDefaults() {
        // Two nodes and no members; frameWith leaves the Members screen open, so position 0 brings
        // back Properties, where the settings button is.
        FrameEditActivity editor = frameWith(1, 0);
        pick(editor, 0);
        FrameSetting settings = openSettings(editor);
        ListView rows = (ListView) settings.findViewById(R.id.lstSetting);
        // The settings list has 17 rows: row 1 shows the frame name and row 6 the x unit with its
        // decimals, where 0.00 m means metres with two decimals.
        assertEquals(17, rows.getAdapter().getCount());
        assertEquals("F1", shownValue(rows, 1));
        assertEquals("0.00 m", shownValue(rows, 6));
        setName(rows, "Portal");
        // These arguments turn row 6 into mm with three decimals, so 0.00 m becomes 0.000 mm, as
        // the asserts below confirm.
        setUnit(rows, 6, 1, 3);
        assertEquals("Portal", shownValue(rows, 1));
        assertEquals("0.000 mm", shownValue(rows, 6));
        // Cancel comes after edits that the list already shows, yet the current frame keeps F1, m
        // and 2 decimals, and the stored x unit stays m.
        click(settings.getWindow().getDecorView(), R.id.btnFrameSettingCancel);
        assertTrue(settings.isFinishing());
        assertEquals("F1|m|2", ActivitiesBridge.getCurrentFrame().frameName + "|" + ActivitiesBridge.getCurrentFrame().unitX + "|" + ActivitiesBridge.getCurrentFrame().decX);
        assertEquals("m", row(db.getUnits(frameId()), 0, "unit_x"));

        // Reopening shows the stored 0.00 m again, so the cancelled edit was not kept anywhere.
        settings = openSettings(editor);
        rows = (ListView) settings.findViewById(R.id.lstSetting);
        assertEquals("0.00 m", shownValue(rows, 6));
        setName(rows, "Portal");
        setUnit(rows, 6, 1, 3);
        // OK writes the name, unit and decimals to the frame's rows and also stores unitX and decX
        // in the Aframe preferences.
        click(settings.getWindow().getDecorView(), R.id.btnFrameSettingOK);
        assertTrue(settings.isFinishing());
        assertEquals("Portal", row(db.getFrame(frameId()), 0, "frame_name"));
        assertEquals("mm", row(db.getUnits(frameId()), 0, "unit_x"));
        assertEquals("3", row(db.getDecimals(frameId()), 0, "unit_x"));
        SharedPreferences prefs = editor.getSharedPreferences("Aframe", Context.MODE_PRIVATE);
        assertEquals("mm|3", prefs.getString("unitX", null) + "|" + prefs.getInt("decX", 0));

        pick(editor, 1);
        // Node 2 lies 1 m along x, so with the x unit now mm its field reads 1,000.00.
        click(screen(editor), R.id.btnNextNode);
        assertEquals("mm", text(screen(editor), R.id.lblUnitX));
        assertEquals("1,000.00", text(screen(editor), R.id.txtX));
        // a new frame takes the new decimals
        addFrameFromMenu(list.get());
        assertEquals("3", row(db.getDecimals(((Frame) frameList().getAdapter().getItem(0)).frameID), 0, "unit_x"));
    }

    @Test
    public void sectionsLeftEmptyOrFractionalKeepTheirCount() {
        // Row 3 holds the section count, 10 for a new frame.
        FrameSetting settings = openSettings(openFrame());
        ListView rows = (ListView) settings.findViewById(R.id.lstSetting);
        // An empty entry and then a fractional one are each typed into the row's edit dialog and
        // confirmed; neither may change the count.
        for (String typed : new String[] {"", "2.5"}) {
            shadowOf(rows).performItemClick(3);
            ((EditText) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView()).setText(typed);
            confirm();
        }
        assertEquals("10", shownValue(rows, 3));
    }

    @Test
    public void aCalculationEndingAfterTheEditorIsDestroyedShowsNoResult() throws InterruptedException {
        // Two nodes and one member, plus the load added below, give the calculation a frame it can
        // run on.
        FrameEditActivity editor = frameWith(1, 1);
        pick(editor, 3);
        click(screen(editor), R.id.btnAddLoad);
        // A rotation destroys the editor that started the calculation.
        ActivityController<FrameEditActivity> calculating = Robolectric.buildActivity(FrameEditActivity.class).setup();
        // Threads alive before the calculation starts, so that the ones it starts can be told
        // apart.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        calculating.get().onNavigationDrawerItemSelected(5);
        // Each new thread with the default Thread-N name is waited on, up to 60 s, so the
        // calculation has ended before the editor is destroyed.
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(worker) && worker.getName().startsWith("Thread-")) worker.join(60000);
        }
        // The progress dialog shown while calculating; a result dialog shown later would replace
        // it as the latest dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Destroying before idle() makes the editor go away before the main thread handles the
        // finished calculation, as a rotation during the calculation would.
        calculating.destroy();
        idle();
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void nodesAreAddedSelectedEditedSupportedAndDeleted() {
        FrameEditActivity editor = openFrame();
        pick(editor, 1);
        View v = screen(editor);
        // A new frame starts with a single node.
        assertEquals(1, db.getNodes(frameId()).getCount());
        click(v, R.id.btnAddNode);
        // The added node is numbered 2, becomes the shown node and has y 1.00.
        assertEquals("2", text(v, R.id.txtNodeNo));
        assertEquals("1.00", text(v, R.id.txtY));
        click(v, R.id.btnPreviousNode);
        assertEquals("1", text(v, R.id.txtNodeNo));
        // Spinner position 1 is node 2.
        select(v, R.id.spNode, 1);
        assertEquals("2", text(v, R.id.txtNodeNo));

        // Each edit is stored as it is made: the second row reads node 2, x 3, y 1, support 3,
        // direction 2.
        enter(v, R.id.txtX, "3");
        select(v, R.id.spSupport, 3);
        select(v, R.id.spDirection, 2);
        assertEquals("2|3|1|3|2", nodeRow(1));

        // The node settings dialog sets the x increment to 2, which is saved as the x_increment
        // preference.
        click(v, R.id.btnNodeSetting);
        AlertDialog increments = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) increments.findViewById(R.id.txtXInc)).setText("2");
        confirm();
        assertEquals(2f, editor.getSharedPreferences("Aframe", Context.MODE_PRIVATE).getFloat("x_increment", 0), 0);
        // The next node is placed from node 2 by the increments, x 3 + 2 = 5 and y 1 to 2, with
        // support 0 and direction 1.
        click(v, R.id.btnAddNode);
        assertEquals("3|5|2|0|1", nodeRow(2));
        // The drawing keeps its own frame, which must follow the database on both add and delete.
        FrameView drawing = (FrameView) v.findViewById(R.id.frameView);
        assertEquals(3, drawing.getCurFrame().nodes.size());

        click(v, R.id.btnDeleteNode);
        confirm();
        assertEquals(2, db.getNodes(frameId()).getCount());
        assertEquals(2, drawing.getCurFrame().nodes.size());
    }

    @Test
    public void membersAreAddedSelectedEditedRenumberedAndDeleted() {
        // Three nodes and two members, left on the Members screen with the last added member
        // shown.
        FrameEditActivity editor = frameWith(2, 2);
        View v = screen(editor);
        // Rows read number, from node, to node and material: each added member joins the next pair
        // of nodes and uses material 1.
        assertEquals("1|1|2|1", memberRow(0));
        assertEquals("2|2|3|1", memberRow(1));
        assertEquals("2", text(v, R.id.txtMemberNo));
        // Previous steps back to member 1, and spinner position 1 returns to member 2.
        click(v, R.id.btnPreviuosMember);
        assertEquals("1", text(v, R.id.txtMemberNo));
        select(v, R.id.spMember, 1);
        assertEquals("2", text(v, R.id.txtMemberNo));

        // Member 2 takes node 1 as its start and then number 5, so 2|2|3|1 becomes 5|1|3|1, while
        // the drawing still holds two members.
        select(v, R.id.spFromNode, 0);
        enter(v, R.id.txtMemberNo, "5");
        assertEquals("5|1|3|1", memberRow(1));
        assertEquals(2, ((FrameView) v.findViewById(R.id.frameView)).getCurFrame().members.size());

        click(v, R.id.btnDeleteMember);
        confirm();
        assertEquals(1, db.getElements(frameId()).getCount());
    }

    @Test
    public void loadsGoOnTheFirstMemberAndAreSelectedChangedAndDeleted() {
        FrameEditActivity editor = frameWith(2, 2);
        // Member 1 is renumbered 7 before any load exists, so load rows show which member number
        // they point to.
        click(screen(editor), R.id.btnPreviuosMember);
        enter(screen(editor), R.id.txtMemberNo, "7");
        pick(editor, 3);
        View v = screen(editor);
        // Two loads are added; the first sits on member 2 with left and right 0.5 and value 1,
        // read as number, member, type, direction, left, right, value.
        click(v, R.id.btnAddLoad);
        click(v, R.id.btnAddLoad);
        assertEquals("1|2|0|0|0.5|0.5|1", loadRow(0));
        click(v, R.id.btnPreviuosLoad);
        assertEquals("1", text(v, R.id.txtLoadNo));
        // Spinner position 1 selects load 2.
        select(v, R.id.spLoad, 1);
        assertEquals("2", text(v, R.id.txtLoadNo));

        // Members spinner position 0 is member 7, so the shown load moves there.
        select(v, R.id.spAtMember, 0);
        select(v, R.id.spLoadType, 2);
        // Changing the type keeps load 2 on screen; later edits still land on its row.
        assertEquals("2", text(v, R.id.txtLoadNo));
        select(v, R.id.spLoadDirection, 1);
        enter(v, R.id.txtLoadValue, "5");
        enter(v, R.id.txtFromNode1, "0.25");
        enter(v, R.id.txtFromNode2, "0.5");
        assertEquals("2|7|2|1|0.25|0.5|5", loadRow(1));

        // Deleting load 2 leaves one load, and load 1 is shown.
        click(v, R.id.btnDeleteLoad);
        confirm();
        assertEquals(1, db.getLoads(frameId()).getCount());
        assertEquals("1", text(v, R.id.txtLoadNo));
    }

    @Test
    public void materialsOfANewFrameAreEditedAddedAndDeleted() {
        FrameEditActivity editor = openFrame();
        pick(editor, 4);
        View v = screen(editor);
        // A new frame brings the material Mat-1, whose name, E and number are edited in turn.
        assertEquals("Mat-1", text(v, R.id.txtMatName));
        enter(v, R.id.txtMatName, "Steel");
        enter(v, R.id.txtE, "200");
        enter(v, R.id.txtMatNo, "3");
        // E typed as 200 is stored as 2e+08, 1e6 times the typed value.
        assertEquals("3|Steel|2e+08", materialRow(0));

        // Add takes the number after the highest, 3 + 1 = 4, names it Mat#4 with E 1e+06, and
        // shows it.
        click(v, R.id.btnAdd);
        assertEquals("4|Mat#4|1e+06", materialRow(1));
        assertEquals("Mat#4", text(v, R.id.txtMatName));
        click(v, R.id.btnPrevious);
        assertEquals("Steel", text(v, R.id.txtMatName));
        // Next returns to Mat#4, so Delete removes it, leaving Steel as the only material and the
        // one shown.
        click(v, R.id.btnNext);
        click(v, R.id.btnDelete);
        confirm();
        assertEquals(1, db.getMaterials().getCount());
        assertEquals("Steel", text(v, R.id.txtMatName));
    }

    @Test
    public void copyTakesNodesMembersLoadsUnitsAndDecimals_butNotTheSharedMaterials() {
        // Gives the frame a support, a load and changed units, so each part the copy should take
        // has content other than the defaults.
        FrameEditActivity editor = frameWith(2, 2);
        pick(editor, 1);
        select(screen(editor), R.id.spSupport, 3);
        pick(editor, 3);
        click(screen(editor), R.id.btnAddLoad);
        pick(editor, 0);
        FrameSetting settings = openSettings(editor);
        setUnit((ListView) settings.findViewById(R.id.lstSetting), 6, 1, 3);
        click(settings.getWindow().getDecorView(), R.id.btnFrameSettingOK);
        // As read on the app's next start, the load is still at the middle of member 1 (1 m).
        assertEquals(0.5, new Frame(db.getFrame(frameId()), editor).loads.get(0).atLeft, 1e-4);
        // Materials are counted before the copy to show that copying adds none.
        int materials = db.getMaterials().getCount();

        click(screen(editor), R.id.btnCopy);
        // The copy is found as the larger _id of the two frame rows; frame stays the current
        // frame's id.
        int frame = frameId(), copy = frame;
        Cursor frames = db.getAllFrames();
        assertEquals(2, frames.getCount());
        while (frames.moveToNext()) copy = Math.max(copy, frames.getInt(frames.getColumnIndex("_id")));
        String[] frameColumns = {"frame_name", "frame_description", "frame_sections"};
        // The copy's name is the original's with (Copy) inserted before the first bar, so F1|...
        // must match F1(Copy)|..., while description and sections are equal.
        assertEquals(row(db.getFrame(frame), 0, frameColumns).replaceFirst("\\|", "(Copy)|"), row(db.getFrame(copy), 0, frameColumns));
        String[] nodes = {"node_no", "node_x", "node_y", "node_type", "node_direction", "x_res", "y_res", "z_res"};
        String[] members = {"element_no", "from_node", "to_node", "material_no"};
        String[] loads = {"load_no", "load_at", "load_type", "load_direction", "load_left", "load_right", "load_value"};
        String[] units = {"unit_x", "unit_deflection", "unit_reaction", "unit_moment", "unit_load_distributed", "unit_a", "unit_e", "unit_i"};
        // Rows are compared column by column at each position: three nodes, two members, one load,
        // and the single units and decimals rows.
        for (int i = 0; i < 3; i++) assertEquals(row(db.getNodes(frame), i, nodes), row(db.getNodes(copy), i, nodes));
        for (int i = 0; i < 2; i++) assertEquals(row(db.getElements(frame), i, members), row(db.getElements(copy), i, members));
        assertEquals(row(db.getLoads(frame), 0, loads), row(db.getLoads(copy), 0, loads));
        assertEquals(row(db.getUnits(frame), 0, units), row(db.getUnits(copy), 0, units));
        assertEquals(row(db.getDecimals(frame), 0, units), row(db.getDecimals(copy), 0, units));
        assertEquals(materials, db.getMaterials().getCount());
    }

    /** Adds a frame from the main list's menu and opens it from the list. */
    private FrameEditActivity openFrame() {
        // Starts the main activity and takes the database from it; other helpers rely on both
        // fields.
        list = Robolectric.buildActivity(MainActivity.class).setup();
        db = DatabaseManager.getInstance(list.get());
        addFrameFromMenu(list.get());
        return openFirst();
    }

    private FrameEditActivity openFirst() {
        // Clicks list position 0; next() then returns the editor that the click started.
        shadowOf(frameList()).performItemClick(0);
        FrameEditActivity editor = next(list.get(), FrameEditActivity.class);
        idle();
        return editor;
    }

    private ListView frameList() {
        return (ListView) list.get().findViewById(R.id.frameListView);
    }

    /** The names of the frames in the list, sorted. */
    private String listed() {
        // A TreeSet sorts the names, so the result does not depend on list order; equal names
        // would appear once.
        java.util.TreeSet<String> names = new java.util.TreeSet<>();
        for (int i = 0; i < frameList().getAdapter().getCount(); i++) names.add(((Frame) frameList().getAdapter().getItem(i)).frameName);
        return names.toString();
    }

    /** Opens a frame and adds nodes after node 1 and then members, each on its screen. */
    private FrameEditActivity frameWith(int nodesAdded, int members) {
        // A new frame already has node 1, so frameWith(2, 2) gives three nodes and two members,
        // and leaves the Members screen open.
        FrameEditActivity editor = openFrame();
        pick(editor, 1);
        for (int i = 0; i < nodesAdded; i++) click(screen(editor), R.id.btnAddNode);
        pick(editor, 2);
        for (int i = 0; i < members; i++) click(screen(editor), R.id.btnAddMember);
        return editor;
    }

    private FrameSetting openSettings(FrameEditActivity editor) {
        // The settings button is on the Properties screen, so the editor must be showing
        // Properties when this is called.
        click(screen(editor), R.id.btnUnitSettings);
        return next(editor, FrameSetting.class);
    }

    /** The value that the list shows in a row now. */
    private static String shownValue(ListView rows, int row) {
        // getChildAt counts from the first visible row, hence the subtraction; a row scrolled out
        // of view has no child.
        return text(rows.getChildAt(row - rows.getFirstVisiblePosition()), R.id.textValue);
    }

    private int frameId() {
        // Row helpers use the frame that ActivitiesBridge holds as current rather than a stored
        // id.
        return ActivitiesBridge.getCurrentFrame().frameID;
    }

    private String nodeRow(int row) {
        // Node rows read as number|x|y|type|direction in cursor order.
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
