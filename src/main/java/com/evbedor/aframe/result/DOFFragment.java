/*
 * Shows the current frame with its degrees of freedom drawn and its loads hidden, reading the
 * frame from ActivitiesBridge when the view is built. The frame view receives the database, the
 * frame and both drawing flags before the inflated layout is returned, so they are in place before
 * it is attached and drawn.
 */
package com.evbedor.aframe.result;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.util.ActivitiesBridge;
import com.evbedor.aframe.view.FrameView;
import com.evbedor.aframelite.R;

public class DOFFragment extends Fragment{
    DatabaseManager db = DatabaseManager.getInstance(getContext());
    Frame curFrame;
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
