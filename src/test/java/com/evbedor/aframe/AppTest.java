package com.evbedor.aframe;

import com.evbedor.AppSteps;
import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.main.MainActivity;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Base of the Aframe (full app) tests, which run on its own manifest and resources: a fresh
 * database manager per test and helpers that drive the app.
 */
public abstract class AppTest extends AppSteps {
    protected DatabaseManager db;

    @Before
    public void freshDatabase() throws Exception {
        freshDatabaseManager(DatabaseManager.class);
    }

    /** Starts the launcher activity as the launcher would. */
    protected MainActivity startApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        db = DatabaseManager.getInstance(main.getApplicationContext());
        return main;
    }
}
