/*
 * Displays the local stiffness of one frame member beside a FrameView that marks that member's
 * degrees of freedom. Both views start on the first member of the current frame. A spinner lists
 * every member, and choosing one points both views at it and redraws the stiffness view. The
 * stiffness view also receives the display size and reports the size it needs, which the fragment
 * applies as layout params.
 */
package com.evbedor.aframelite.result;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.evbedor.aframelite.R;
import com.evbedor.aframelite.data.DatabaseManager;
import com.evbedor.aframelite.obj.Element;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.util.ActivitiesBridge;
import com.evbedor.aframelite.view.FrameView;
import com.evbedor.aframelite.view.LocalStiffnessView;

import java.util.ArrayList;

public class LocalStiffnessFragment extends Fragment {
    DatabaseManager db = DatabaseManager.getInstance(getContext());
    /**
     * Spinner labels, built in the same order as curFrame.members, so a spinner position is also
     * an index into that list.
     */
    ArrayList<String> memberList;

    Frame curFrame;

    public LocalStiffnessFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        curFrame = ActivitiesBridge.getCurrentFrame();
        // Requires the frame to have at least one member; with an empty list, get(0) throws
        // IndexOutOfBoundsException.
        Element curMember = curFrame.members.get(0);

        View mView = inflater.inflate(R.layout.fragment_local_stiffness, container, false);
        final LocalStiffnessView localKView = (LocalStiffnessView) mView.findViewById(R.id.localStiffness);


        final FrameView frameView = (FrameView) mView.findViewById(R.id.frameView);
        frameView.setDb(db);
        frameView.setCurFrame(curFrame);
        frameView.setDrawLoad(false);
        frameView.setDrawMemberDof(true, curMember);

        WindowManager wm = getActivity().getWindowManager();
        Display display = wm.getDefaultDisplay();

        localKView.db = db;
        localKView.curFrame = curFrame;
        localKView.curMember = curMember;
        // Display.getSize fills the given Point in place with the screen width and height in
        // pixels, so the view knows the screen size before it draws.
        display.getSize(localKView.deviceSize);
        // Requests a redraw now that db, frame, member and size are all set.
        localKView.invalidate();

        localKView.setLocalStiffnessDrawn(new LocalStiffnessView.OnViewNeedsAdjustSize() {
            @Override
            public void onEvent(int w, int h) {
                localKView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
            }
        });


        Spinner spMember = (Spinner) mView.findViewById(R.id.spMember);
        memberList = new ArrayList<String>();

        for (Element m : curFrame.members) {
            // A member whose elementNo is 3 gets the label "member-3".
            memberList.add("member-" + String.valueOf(m.elementNo));
        }

        ArrayAdapter<String> aa = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, memberList);
        spMember.setAdapter(aa);
        spMember.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // This lookup works because memberList mirrors curFrame.members position by
                // position. Both views switch to the chosen member, but only the stiffness view is
                // invalidated here.
                Element curMember = curFrame.members.get(position);

                localKView.curMember = curMember;
                frameView.setDrawMemberDof(true, curMember);
                localKView.invalidate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        return mView;
    }
}
