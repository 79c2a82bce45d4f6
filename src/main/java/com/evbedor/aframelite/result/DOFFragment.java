/*
 * Shows the current frame from ActivitiesBridge in a FrameView set to its degree-of-freedom
 * drawing with loads hidden. All of the view's settings are made in onCreateView, and the frame is
 * read again each time the view is inflated.
 */
package com.evbedor.aframelite.result;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbedor.aframelite.R;
import com.evbedor.aframelite.data.DatabaseManager;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.util.ActivitiesBridge;
import com.evbedor.aframelite.view.FrameView;

public class DOFFragment extends Fragment {
    /**
     * Obtained while the fragment object is being constructed, before onCreateView runs, and
     * handed to the FrameView for its drawing.
     */
    DatabaseManager db = DatabaseManager.getInstance(getContext());
    Frame curFrame;

    public DOFFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_dof, container, false);
        curFrame = ActivitiesBridge.getCurrentFrame();


        FrameView frameView = (FrameView) mView.findViewById(R.id.frameView);
        frameView.setDb(db);
        frameView.setCurFrame(curFrame);
        frameView.setDrawLoad(false);
        frameView.setDrawDof(true);

        return mView;
    }

}
