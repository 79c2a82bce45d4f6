package com.evbedor.aframe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.main.MainActivity;
import com.evbedor.aframelite.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Base of the Aframe (full app) tests, which run on its own manifest and resources: a fresh
 * database manager per test and helpers that drive the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected DatabaseManager db;

    @Before
    public void freshDatabaseManager() throws Exception {
        java.lang.reflect.Field instance = DatabaseManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Starts the launcher activity as the launcher would. */
    protected MainActivity startApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        db = DatabaseManager.getInstance(main.getApplicationContext());
        return main;
    }

    /** Adds a frame through the main menu and the template dialog's OK. */
    protected void addFrameFromMenu(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu_add_frame);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity(type, intent).setup().get();
    }
}
