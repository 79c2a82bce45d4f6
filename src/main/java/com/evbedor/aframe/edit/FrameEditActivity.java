/*
 * Hosts the frame editor: a navigation drawer whose selections either swap an editing fragment
 * into the content container or start a background calculation. Positions 0 to 4 replace the
 * fragment and then update the action-bar title through onSectionAttached followed by
 * restoreActionBar. Every position from 5 up is first validated with DatabaseManager.checkFrame on
 * the current frame held by ActivitiesBridge and stops with a toast when that returns a non-empty
 * message. Positions 5 to 8 show a progress dialog, run FrameCalculation on a new thread and post
 * the outcome back to the main looper, where a result dialog or the PDF step follows.
 */
package com.evbedor.aframe.edit;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.WindowManager;
import android.widget.Toast;

import com.evbedor.aframe.calculation.FrameCalculation;
import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.util.ActivitiesBridge;
import com.evbedor.aframelite.R;
import com.evbedor.aframelite.edit.NavigationDrawerFragment;

public class FrameEditActivity extends FragmentActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    /**
     * Found in onCreate and set up there; the drawer reports selections back through
     * onNavigationDrawerItemSelected.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Title that restoreActionBar puts on the action bar; it keeps the activity label captured in
     * onCreate until onSectionAttached replaces it.
     */
    private CharSequence mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar for as long as this activity's window is showing.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_frame);

        // Looked up through the framework fragment manager, while the content fragments below go
        // through the support manager; the two keep separate fragment lists.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Captured before setTitle below, so mTitle holds the activity's own label, not the
        // properties title.
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        // Only the activity title changes here; the action bar picks up mTitle once a section is
        // selected and restoreActionBar runs.
        setTitle(getString(R.string.title_properties));
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        /**
         * 0 - Property
         * 1 - Node
         * 2 - Member
         * 3 - Member Loads
         * 4 - Materials
         * 5 - Preliminary Stiffness Matrix
         * 6 - Check Equilibrium
         */
        if(position>=5){
            // An empty message from checkFrame means the frame passed; otherwise the message is
            // shown and no calculation starts, e.g. position 8 never prepares a PDF for a frame
            // that fails the check.
            DatabaseManager db = DatabaseManager.getInstance(getApplicationContext());
            Frame frame = ActivitiesBridge.getCurrentFrame();
            String msg = db.checkFrame(frame);
            if(msg.length()>0){
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Content fragments use the support manager; each replace drops the previous fragment from
        // the container.
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (position){
            case 0:
                fragmentManager.
                        beginTransaction().
                        replace(R.id.container, new PropertyFragment()).
                        commit();
                onSectionAttached(position + 1);
                restoreActionBar();
                break;
            case 1:
                fragmentManager.
                        beginTransaction().
                        replace(R.id.container, new NodeFragment()).
                        commit();
                onSectionAttached(position + 1);
                restoreActionBar();
                break;
            case 2:
                // This frame variable shares the switch block's scope, so case 3 assigns it
                // instead of declaring it again, which would not compile.
                Frame frame = ActivitiesBridge.getCurrentFrame();
                // With fewer than 2 nodes, e.g. 1, the break leaves the current fragment and title
                // in place and only shows the toast.
                if(frame.nodes.size()<2){
                    Toast.makeText(getApplicationContext(), "Input at least 2 nodes before edit member.", Toast.LENGTH_LONG).show();
                    break;
                }
                fragmentManager.
                        beginTransaction().
                        replace(R.id.container, new MemberFragment()).
                        commit();
                onSectionAttached(position + 1);
                restoreActionBar();
                break;
            case 3:
                frame = ActivitiesBridge.getCurrentFrame();
                // A frame with no members keeps the current screen; loads need at least one member
                // to refer to.
                if(frame.members.size()<1){
                    Toast.makeText(getApplicationContext(), "Input at least 1 member before edit load.", Toast.LENGTH_LONG).show();
                    break;

                }
                fragmentManager.
                        beginTransaction().
                        replace(R.id.container, new LoadFragment()).
                        commit();
                onSectionAttached(position + 1);
                restoreActionBar();
                break;
            case 4:
                fragmentManager.
                        beginTransaction().
                        replace(R.id.container, new MaterialFragment()).
                        commit();
                onSectionAttached(position + 1);
                restoreActionBar();
                break;
            case 5:
                // The database manager and frame are captured as finals before the thread starts,
                // so the worker uses the frame that was current when the item was selected.
                final DatabaseManager db5 = DatabaseManager.getInstance(this);
                // Final so that the anonymous Runnable can capture the frame.
                final Frame passedFrame = ActivitiesBridge.getCurrentFrame();

                // The four-argument show gives an indeterminate spinner that the user cannot
                // cancel, so it stays until the posted runnable dismisses it.
                final ProgressDialog progDialog5 = ProgressDialog.show(this,"Calculation","Frame calculation. Please wait...", true);

                Runnable runnable5 = new Runnable() {
                    @Override
                    public void run() {

                        // Runs on the worker thread, so the calculation does not block the main
                        // thread; getResult is read only after calculate returns.
                        FrameCalculation fc = new FrameCalculation(db5, passedFrame);
                        fc.calculate();
                        final String msg = fc.getResult();

                        // Dialogs must be dismissed and shown on the main thread, so the result is
                        // posted to the main looper. An activity destroyed meanwhile, e.g. by a
                        // rotation, has no window left for either.
                        android.os.Handler handler5 = new android.os.Handler(getApplicationContext().getMainLooper());
                        // Posting moves dismissal and the result dialog onto the main thread,
                        // where dialog calls must happen.
                        handler5.post(new Runnable(){
                            public void run(){
                                if (isDestroyed()) return;
                                progDialog5.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(FrameEditActivity.this);
                                builder.setMessage(msg)
                                        .setTitle("Calculation Result");
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                        });
                    }
                };
                // Each selection starts its own thread; the result only reaches the screen through
                // the posted runnable above.
                new Thread(runnable5).start();


                break;
            case 6:
                final DatabaseManager db6 = DatabaseManager.getInstance(this);

                final ProgressDialog progDialog6 = ProgressDialog.show(this,"Calculation","Frame calculation. Please wait...", true);

                Runnable runnable6 = new Runnable() {
                    @Override
                    public void run() {

                        // Built from the database manager alone, without the frame that case 5
                        // passes in.
                        FrameCalculation fc = new FrameCalculation(db6);
                        fc.differentFrameCalculate();
                        final String msg = fc.getResult();

                        android.os.Handler handler6 = new android.os.Handler(getApplicationContext().getMainLooper());
                        handler6.post(new Runnable(){
                            public void run(){
                                if (isDestroyed()) return;
                                progDialog6.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(FrameEditActivity.this);
                                builder.setMessage(msg)
                                        .setTitle("Calculation Result");
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                        });
                    }
                };
                new Thread(runnable6).start();

                break;
            case 7:
                final DatabaseManager dbCase = DatabaseManager.getInstance(this);

                final ProgressDialog progDialogCase = ProgressDialog.show(this,"Calculation","Frame calculation. Please wait...", true);

                Runnable runnableCase = new Runnable() {
                    @Override
                    public void run() {

                        // Same flow as case 6 but runs differentFrameMultipleCaseCalculate before
                        // reading the result.
                        FrameCalculation fc = new FrameCalculation(dbCase);
                        fc.differentFrameMultipleCaseCalculate();
                        final String msg = fc.getResult();

                        android.os.Handler handlerCase = new android.os.Handler(getApplicationContext().getMainLooper());
                        handlerCase.post(new Runnable(){
                            public void run(){
                                if (isDestroyed()) return;
                                progDialogCase.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(FrameEditActivity.this);
                                builder.setMessage(msg)
                                        .setTitle("Calculation Result");
                                AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                        });
                    }
                };
                new Thread(runnableCase).start();

                break;
            case 8:

                // The dialog is shown first, while FrameCalculation is built on the main thread;
                // only calculate runs in the background.
                final ProgressDialog progDialogPDF = ProgressDialog.show(this,"Calculation","Preparing PDF. Please wait...", true);

                DatabaseManager dbPDF = DatabaseManager.getInstance(this);
                Frame framePDF = ActivitiesBridge.getCurrentFrame();
                final FrameCalculation fcPDF = new FrameCalculation(dbPDF, framePDF);

                Runnable runnablePDF = new Runnable() {
                    @Override
                    public void run() {

                        // A frame that could not be solved gets the reason instead of a PDF.
                        final boolean solved = fcPDF.calculate();

                        android.os.Handler handlerPDF = new android.os.Handler(getApplicationContext().getMainLooper());
                        handlerPDF.post(new Runnable(){
                            public void run(){
                                if (isDestroyed()) return;
                                progDialogPDF.dismiss();
                                if (solved) {
                                    // Runs on the main thread and only after calculate reported
                                    // success.
                                    fcPDF.getPDF(false);
                                } else {
                                    new AlertDialog.Builder(FrameEditActivity.this).setMessage(fcPDF.getResult()).setTitle("Calculation Result").show();
                                }
                            }
                        });
                    }
                };
                new Thread(runnablePDF).start();


                break;
        }

    }

    /**
     * Receives position + 1 from onNavigationDrawerItemSelected, e.g. position 3 gives 4 and the
     * loads title; numbers without a case leave mTitle unchanged.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle = getString(R.string.title_properties);

                break;
            case 2:
                mTitle = getString(R.string.title_nodes);
                break;
            case 3:
                mTitle = getString(R.string.title_members);
                break;
            case 4:
                mTitle = getString(R.string.title_loads);
                break;
            case 5:
                // Cases 5 to 9 use literal titles rather than string resources.
                mTitle = "Materials";
                break;
            case 6:
                mTitle = "Stiffness Matrix";
                break;
            case 7:
                mTitle = "Equilibrium Check";
                break;
            case 8:
                mTitle = "Frame Results";
                break;
            case 9:
                mTitle = "PDF View";
                break;
        }
    }

    /**
     * Must be called after onSectionAttached, since it only copies whatever mTitle holds at that
     * moment onto the action bar.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);

        actionBar.setTitle(mTitle);
    }

}
