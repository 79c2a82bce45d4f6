package com.evbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evbedor.aframelite.R;
import com.evbedor.aframelite.edit.NavigationDrawerFragment.NavigationDrawerCallbacks;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Set;

/** Steps that drive a frame editor's views, used by the editor tests of both apps. */
public final class EditorSteps {

    /** Picks a drawer entry. */
    public static void pick(FragmentActivity editor, int entry) {
        shadowOf((ListView) editor.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView()).performItemClick(entry);
        idle();
    }

    /** Picks a drawer entry as the drawer does and waits, a minute at most, for the thread it starts. */
    public static void pickAndWait(NavigationDrawerCallbacks editor, int entry) throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        editor.onNavigationDrawerItemSelected(entry);
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(worker) && worker.getName().startsWith("Thread-")) {
                worker.join(60000);
                assertFalse("drawer entry " + entry + " still calculating", worker.isAlive());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void assertScreen(FragmentActivity editor, Class<? extends Fragment> type, String title) {
        assertEquals(type, content(editor).getClass());
        assertEquals(title, editor.getActionBar().getTitle().toString());
    }

    public static Fragment content(FragmentActivity editor) {
        return editor.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static View screen(FragmentActivity editor) {
        return content(editor).getView();
    }

    /** Picks a unit and a decimal count in a frame settings row's dialog, then Ok. */
    public static void setUnit(ListView rows, int row, int unit, int decimals) {
        shadowOf(rows).performItemClick(row);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerUnit)).setSelection(unit);
        ((Spinner) dialog.findViewById(R.id.spinnerDecimal)).setSelection(decimals);
        confirm();
    }

    /** Types a name in a frame settings row 1's dialog, then Ok. */
    public static void setName(ListView rows, String name) {
        shadowOf(rows).performItemClick(1);
        ((EditText) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView()).setText(name);
        confirm();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    public static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void select(View root, int id, int position) {
        ((Spinner) root.findViewById(id)).setSelection(position);
        idle();
    }

    /** Types the text and presses Enter, which commits a field. */
    public static void enter(View root, int id, String text) {
        EditText field = (EditText) root.findViewById(id);
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The columns of one row, joined by "|". */
    public static String row(Cursor c, int row, String... columns) {
        c.moveToPosition(row);
        StringBuilder s = new StringBuilder();
        for (String column : columns) s.append(s.length() > 0 ? "|" : "").append(c.getString(c.getColumnIndex(column)));
        return s.toString();
    }
}
