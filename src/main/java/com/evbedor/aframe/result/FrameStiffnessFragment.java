/*
 * Builds a screen with two views of the current frame: a frame view drawn with its loads, and a
 * stiffness view that receives the frame, the database and the frame calculation from
 * ActivitiesBridge. All of these are set before the layout is returned. After that, the stiffness
 * view reports the width and height its content needs, and the callback resizes it to those
 * values.
 */
package com.evbedor.aframe.result;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evbedor.aframe.FrameStiffnessView;
import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.util.ActivitiesBridge;
import com.evbedor.aframe.view.FrameView;
import com.evbedor.aframelite.R;

public class FrameStiffnessFragment extends Fragment{

    DatabaseManager db = DatabaseManager.getInstance(getContext());
    Frame curFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        curFrame = ActivitiesBridge.getCurrentFrame();

        View mView = inflater.inflate(R.layout.fragment_frame_stiffness, container, false);

        FrameView frameView = (FrameView) mView.findViewById(R.id.frameView);

        frameView.setDb(db);
        frameView.setCurFrame(curFrame);
        frameView.setDrawLoad(true);

        final FrameStiffnessView frameStiffnessView = (FrameStiffnessView) mView.findViewById
                (R.id.frameStiffnessView);

        // The stiffness view's fields are set directly. It gets the same frame object as the frame
        // view, so both views draw one model.
        frameStiffnessView.curFrame = curFrame;
        frameStiffnessView.db = db;
        frameStiffnessView.frameCalculation = ActivitiesBridge.getFrameCalculation();

        // The stiffness view reports the size its content needs and is resized to it.
        frameStiffnessView.setFrameStiffnessDrawn(new FrameStiffnessView.OnFrameViewNeedsAdjustSize() {
            @Override
            public void onEvent(int w, int h) {
                // LinearLayout.LayoutParams fits only when the view's parent is a LinearLayout.
                // The reported w and h become its exact pixel size.
                frameStiffnessView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
            }
        });

        return mView;
    }
}
