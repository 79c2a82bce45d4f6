/*
 * Builds a screen with two views over the current frame: a FrameView that draws the structure with
 * its loads, and a FrameStiffnessView. The stiffness view gets the same frame and database
 * manager, plus the calculation held by ActivitiesBridge. It reports the size it needs through a
 * callback, and the fragment resizes it to match.
 */
package com.evbedor.aframelite.result;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evbedor.aframelite.FrameStiffnessView;
import com.evbedor.aframelite.R;
import com.evbedor.aframelite.data.DatabaseManager;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.util.ActivitiesBridge;
import com.evbedor.aframelite.view.FrameView;

public class FrameStiffnessFragment extends Fragment {
    DatabaseManager db = DatabaseManager.getInstance(getContext());
    Frame curFrame;

    public FrameStiffnessFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        curFrame = ActivitiesBridge.getCurrentFrame();

        View mView = inflater.inflate(R.layout.fragment_frame_stiffness, container, false);
        FrameView frameView = (FrameView) mView.findViewById(R.id.frameView);
        frameView.setDb(db);
        frameView.setCurFrame(curFrame);
        frameView.setDrawLoad(true);

        final FrameStiffnessView frameStiffnessView = (FrameStiffnessView) mView.findViewById(R.id.frameStiffnessView);
        // These fields are assigned before onCreateView returns, so they are in place before the
        // view is attached and first drawn.
        frameStiffnessView.curFrame = curFrame;
        frameStiffnessView.db = db;
        frameStiffnessView.frameCalculation = ActivitiesBridge.getFrameCalculation();

        // When the view calls back with w and h, it gets LinearLayout params of exactly that size
        // in pixels. For example, onEvent(800, 1200) fixes it at 800 by 1200, and setLayoutParams
        // requests a new layout pass.
        frameStiffnessView.setFrameStiffnessDrawn(new FrameStiffnessView.OnFrameViewNeedsAdjustSize() {
            @Override
            public void onEvent(int w, int h) {
                frameStiffnessView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
            }
        });
        return mView;
    }
}
