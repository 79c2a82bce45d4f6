package com.evbedor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.evbedor.aframelite.R;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Base of both apps' AppTest: steps that drive an app's main screen, and a fresh database manager. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppSteps {

    /** Drops the app's shared database manager, so that the next getInstance opens this test's database. */
    protected static void freshDatabaseManager(Class<?> managerType) throws Exception {
        java.lang.reflect.Field instance = managerType.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Adds a frame through the main menu and the template dialog's OK. */
    protected void addFrameFromMenu(Activity main) {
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
