/*
 * Hosts the frame editor. A navigation drawer picks one of nine entries, and
 * onNavigationDrawerItemSelected either swaps an edit fragment into R.id.container or runs the
 * frame calculation on a worker thread and then opens a result screen or a PDF. The frame is read
 * from ActivitiesBridge rather than held here. A successful calculation is stored back on the
 * bridge before the next activity starts. A selection first sets mTitle through onSectionAttached,
 * then restoreActionBar shows it.
 */
package com.evbedor.aframelite.edit;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.WindowManager;
import android.widget.Toast;

import com.evbedor.aframelite.R;
import com.evbedor.aframelite.calculation.FrameCalculation;
import com.evbedor.aframelite.data.DatabaseManager;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.pdf.Pdf;
import com.evbedor.aframelite.result.DiagramActivity;
import com.evbedor.aframelite.result.ResultActivity;
import com.evbedor.aframelite.result.TableResultActivity;
import com.evbedor.aframelite.util.ActivitiesBridge;

import java.io.File;

/**
 * Frame edit activity.
 * All frame edit screen included in this activity.
 */
public class FrameEditActivity extends FragmentActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;

    /**
     * Sets up the fullscreen window, the drawer and the first title; this method itself adds no
     * content fragment.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this activity's window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // set the layout for this activity
        setContentView(R.layout.activity_frame);

		// The drawer comes from the platform fragment manager, while the content fragments below
		// go through the support manager. The two managers are separate, so the drawer must stay a
		// platform fragment declared in activity_frame. The lookup only works after setContentView
		// has inflated that layout.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();
        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        // set beginning title
        setTitle(getString(R.string.title_properties));
    }

	/**
	 * Called with a 0-based position. Positions 0 to 4 open edit screens. Positions 5 to 7
	 * calculate and then open ResultActivity, DiagramActivity or TableResultActivity, and position
	 * 8 builds a PDF. Any other position does nothing beyond the check for 5 and up.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {

        if (position >= 5) {
            DatabaseManager database = DatabaseManager.getInstance(getApplicationContext());
            Frame frame = ActivitiesBridge.getCurrentFrame();
            // An empty string means the frame passed. Any text is shown as a long toast and the
            // selection is dropped, leaving the current screen and title unchanged.
            String errMsg = database.checkFrame(frame);
            if (errMsg.length() > 0) {
                Toast toast = Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }

		// update the main content by replacing fragments
		FragmentManager fragmentManager = getSupportFragmentManager();

		// Cases 0 to 4 replace the container content with a new fragment instance and commit
		// without adding to the back stack, so Back does not step through earlier sections.
		switch (position) {
			case 0 :
				fragmentManager.beginTransaction().replace(R.id.container, new PropertyFragment()).commit();
				// Titles are 1-based: position 0 becomes 1 and title_properties, and position 2
				// becomes 3 and title_members. restoreActionBar must follow so the new mTitle
				// reaches the action bar.
				onSectionAttached(position + 1);
				restoreActionBar();
				break;
			case 1 :
				fragmentManager.beginTransaction().replace(R.id.container, new NodeFragment()).commit();
				onSectionAttached(position + 1);
				restoreActionBar();
				break;
			case 2 :
                // This declaration sits in the switch block's scope, and case 3 reuses it by
                // assignment, so wrapping it in braces would break case 3.
                Frame frame = ActivitiesBridge.getCurrentFrame();
                // With fewer than two nodes only a toast appears; neither the fragment nor the
                // title changes.
                if (frame.nodes.size() < 2) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Input at least 2 nodes before edit member.", Toast.LENGTH_LONG);
                    toast.show();
				} else {
                    fragmentManager.beginTransaction().replace(R.id.container, new MemberFragment()).commit();
                    onSectionAttached(position + 1);
                    restoreActionBar();
				}
				break;
			case 3 :
                frame = ActivitiesBridge.getCurrentFrame();
                // An empty member list blocks the load screen in the same way.
                if (frame.members.size() < 1) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Input at least 1 member before edit load.", Toast.LENGTH_LONG);
                    toast.show();
				} else {
                    fragmentManager.beginTransaction().replace(R.id.container, new LoadFragment()).commit();
                    onSectionAttached(position + 1);
                    restoreActionBar();
				}
				break;
			case 4 :
				fragmentManager.beginTransaction().replace(R.id.container, new MaterialFragment()).commit();
				onSectionAttached(position + 1);
				restoreActionBar();
				break;
			// Braces give this case its own scope, so cases 6 and 7 can redeclare database, dialog
			// and run. Here the frame is read on the UI thread before the thread starts, whereas
			// cases 6 and 7 read the bridge inside the worker.
			case 5 : {
                final DatabaseManager database = DatabaseManager.getInstance(this);
                final Frame curFrame = ActivitiesBridge.getCurrentFrame();
                // A non-cancelable, indeterminate dialog. Only the worker dismisses it, and it
                // closes whether or not the solve succeeds; on failure nothing else happens and
                // the user stays on the current screen.
                final ProgressDialog dialog = ProgressDialog.show(this, "Calculation",
                        "Frame calculation. Please wait...", true);
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        FrameCalculation frameCalculation = new FrameCalculation(database, curFrame);
                        // As in 6 and 7, results open only when the solve succeeds. The bridge keeps
                        // the calculated frame, the one the edit screens hold.
                        boolean solved = frameCalculation.doCalculation();
                        // An activity destroyed meanwhile, e.g. by a rotation, took the dialog's
                        // window with it.
                        if (!isDestroyed()) dialog.dismiss();
                        if (solved) {
                            // Stored before ResultActivity starts, because the intent that
                            // launches it carries no data.
                            ActivitiesBridge.setFrameCalculation(frameCalculation);
                            // start result activity
                            Intent intent = new Intent(getApplicationContext(), ResultActivity.class);
                            // The activity's own startActivity is called from the worker thread,
                            // so no NEW_TASK flag is needed.
                            startActivity(intent);
                        }
                    }
                };
                Thread process = new Thread(run);
                process.start();
                break;
            }
            // Same flow as case 5, but it opens DiagramActivity and reads the frame on the worker
            // thread at run time.
            case 6 : {
                final DatabaseManager database = DatabaseManager.getInstance(this);
                final ProgressDialog dialog = ProgressDialog.show(this, "Calculation",
                        "Frame calculation. Please wait...", true);
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        Frame curFrame = ActivitiesBridge.getCurrentFrame();
                        FrameCalculation frameCalculation = new FrameCalculation(database, curFrame);
                        boolean solved = frameCalculation.doCalculation();
                        if (!isDestroyed()) dialog.dismiss();
                        if (solved) {
                            // Writes back the same frame object read at the start of run.
                            ActivitiesBridge.setCurrentFrame(curFrame);
                            ActivitiesBridge.setFrameCalculation(frameCalculation);
                            // act next intent
                            Intent intent = new Intent(getApplicationContext(), DiagramActivity.class);
                            startActivity(intent);
                        }
                    }
                };
                Thread process = new Thread(run);
                process.start();
                break;
            }
            // Same flow again, ending in TableResultActivity.
            case 7 : {
                final DatabaseManager database = DatabaseManager.getInstance(this);
                final ProgressDialog dialog = ProgressDialog.show(this, "Calculation",
                        "Frame calculation. Please wait...", true);
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        Frame curFrame = ActivitiesBridge.getCurrentFrame();
                        FrameCalculation frameCalculation = new FrameCalculation(database, curFrame);
                        boolean solved = frameCalculation.doCalculation();
                        if (!isDestroyed()) dialog.dismiss();
                        if (solved) {
                            ActivitiesBridge.setCurrentFrame(curFrame);
                            ActivitiesBridge.setFrameCalculation(frameCalculation);
                            // act next intent
                            Intent intent = new Intent(getApplicationContext(), TableResultActivity.class);
                            startActivity(intent);
                        }
                    }
                };
                Thread process = new Thread(run);
                process.start();
                break;
            }
            // Each tap that passes checkFrame increments pdf_count, even when the PDF is refused.
            // The value is read before the increment: taps reading 0 through 10 build a PDF,
            // eleven in all, and the twelfth tap reads 11 and only shows the demo toast. The count
            // lives in the AframeLite preferences in private mode.
            case 8 :
                // get app setting
                SharedPreferences setting = getSharedPreferences("AframeLite", 0);
                int pdfCount = setting.getInt("pdf_count", 0);
                SharedPreferences.Editor pref = setting.edit();
                pref.putInt("pdf_count", pdfCount + 1);
                // commit writes synchronously, so the new count is stored before the check below.
                pref.commit();
                if (pdfCount > 10) {
                    Toast.makeText(this, "This is a demo version.\nTo create more Frames please get full version.", Toast.LENGTH_LONG).show();
                } else {
                    // open pdf
                    final ProgressDialog progress = ProgressDialog.show(this, "Calculation",
                            "Preparing PDF. Please wait...", true);
                    final DatabaseManager dbManager = DatabaseManager.getInstance(this);
                    Frame frame8 = ActivitiesBridge.getCurrentFrame();
                    // Built on the UI thread and solved in the worker. Unlike cases 5 to 7, the
                    // result is not put on the bridge, and Pdf receives only the application
                    // context.
                    final FrameCalculation frameCalculation = new FrameCalculation(dbManager, frame8);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // A failed solve only closes the dialog, with no message.
                            if (frameCalculation.doCalculation()) {
                                Pdf pdf = new Pdf(getApplicationContext());
                                File path = pdf.createPdf();
                                // The returned File is tested with exists(); in both branches the
                                // dialog closes before the viewer opens or the toast appears.
                                if (path.exists()) {
                                    if (!isDestroyed()) progress.dismiss();
                                    Uri uri = Uri.fromFile(path);
                                    // ACTION_VIEW with the application/pdf type hands the file URI
                                    // to an installed app that views PDFs.
                                    Intent objInt = new Intent(Intent.ACTION_VIEW);
                                    objInt.setDataAndType(uri, "application/pdf");
                                    objInt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(objInt);
                                } else {
                                    if (!isDestroyed()) progress.dismiss();
                                    // toasts need the UI thread
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "File not found", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } else {
                                if (!isDestroyed()) progress.dismiss();
                            }
                        }
                    };
                    Thread thread = new Thread(runnable);
                    thread.start();
                }
                break;
		}
	}

	/**
	 * Maps a 1-based section number to the title text: 1 to 4 come from string resources and 5 to
	 * 9 are literals. Any other number leaves mTitle as it was, and nothing is shown until
	 * restoreActionBar runs.
	 */
	public void onSectionAttached(int number) {
		switch (number) {
			case 1 :
				mTitle = getString(R.string.title_properties);
				break;
			case 2 :
				mTitle = getString(R.string.title_nodes);
				break;
			case 3 :
				mTitle = getString(R.string.title_members);
				break;
			case 4 :
				mTitle = getString(R.string.title_loads);
				break;
			case 5 :
				mTitle = "Materials";
				break;
			case 6 :
				mTitle = "Stiffness Matrix";
				break;
			case 7 :
				mTitle = "Equilibrium Check";
				break;
			case 8 :
				mTitle = "Frame Results";
				break;
			case 9 :
				mTitle = "PDF View";
				break;
		}
	}

	/**
	 * Pushes mTitle onto the platform action bar; getActionBar is the non-support API, matching
	 * the platform drawer fragment.
	 */
	@SuppressWarnings("deprecation")
	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

}
