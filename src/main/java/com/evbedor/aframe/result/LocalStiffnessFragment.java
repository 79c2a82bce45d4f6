/*
 * Shows a local stiffness view for one member of the current frame, next to a frame view that
 * marks that member's degrees of freedom. Both views start on the first member. A spinner with one
 * "member-" entry per member then switches both views, and each switch resets the stiffness view's
 * drawing state. The stiffness view also receives the display size in its deviceSize point, and
 * its size callback resizes it to fit its content.
 */
package com.evbedor.aframe.result;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.obj.Element;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.util.ActivitiesBridge;
import com.evbedor.aframe.view.FrameView;
import com.evbedor.aframe.view.LocalStiffnessView;
import com.evbedor.aframelite.R;

import java.util.ArrayList;

public class LocalStiffnessFragment extends Fragment {
    DatabaseManager db = DatabaseManager.getInstance(getContext());
    Frame curFrame;
    ArrayList<String> memberList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        curFrame = ActivitiesBridge.getCurrentFrame();

        // The first member is shown before any spinner choice. If the frame has no members, get(0)
        // throws here before anything is inflated.
        Element curMember = curFrame.members.get(0);

        View mView = inflater.inflate(R.layout.fragment_local_stiffness, container, false);

        final LocalStiffnessView localKView = (LocalStiffnessView) mView.findViewById(R.id.localStiffness);

        final FrameView frameView = (FrameView) mView.findViewById(R.id.frameView);

        frameView.setDb(db);
        frameView.setCurFrame(curFrame);
        frameView.setDrawLoad(false);
        frameView.setDrawMemberDof(true, curMember);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        localKView.db = db;
        localKView.curFrame = curFrame;
        localKView.curMember = curMember;

        // Display.getSize fills the existing deviceSize point in place with the display's width
        // and height, so that field must already hold a Point.
        display.getSize(localKView.deviceSize);

        // The view reports the size its content needs and is resized to it.
        localKView.setLocalStiffnessDrawn(new LocalStiffnessView.OnViewNeedsAdjustSize() {
            @Override
            public void onEvent(int w, int h) {
                localKView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
            }
        });

        // Requests a redraw now that the member, the frame and the size are set.
        localKView.invalidate();

        Spinner spMember = (Spinner) mView.findViewById(R.id.spMember);

        // Labels are added in the order of curFrame.members, so a spinner position is also that
        // member's list index, and the selection handler relies on this. For example, members
        // numbered 3 and 7 give "member-3" at position 0 and "member-7" at position 1.
        memberList = new ArrayList<>();
        for (Element m : curFrame.members){
            memberList.add("member-" + String.valueOf(m.elementNo));
        }
        ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, memberList);
        spMember.setAdapter(aa);


        // Spinner also reports its initial selection once it is laid out. Position 0 therefore
        // re-applies the first member and resets the view state one time without any user action.
        spMember.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                Element curMember = curFrame.members.get(position);
                localKView.curMember = curMember;
                // Each new member restarts the view at direction 0, undeformed, at step 0, so no
                // drawing progress carries over from the previous member.
                localKView.readDirection = 0;
                localKView.deformDrawing = false;
                localKView.stepDrawing = 0;

                localKView.invalidate();

                // The frame view follows the same member, so its degree-of-freedom marks match the
                // stiffness view.
                frameView.setCurMember(curMember);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return mView;
    }
}
