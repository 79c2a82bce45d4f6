/*
 * Shows the forces of one member of the current frame in a force view, next to a frame view that
 * marks the selected member and its forces. Both views start on the first member. A spinner with
 * one "member-" entry per member switches both of them. Each switch puts the force view in mode 2
 * with a fixed drawable width before it redraws, and the force view's size callback resizes it to
 * fit its content.
 */
package com.evbedor.aframe.result;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.evbedor.aframe.MemberForceView;
import com.evbedor.aframe.data.DatabaseManager;
import com.evbedor.aframe.obj.Element;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.util.ActivitiesBridge;
import com.evbedor.aframe.view.FrameView;
import com.evbedor.aframelite.R;

import java.util.ArrayList;

public class MemberForceFragment extends Fragment {

    DatabaseManager db = DatabaseManager.getInstance(getContext());
    Frame curFrame;
    ArrayList<String> memberList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        curFrame = ActivitiesBridge.getCurrentFrame();

        // If the frame has no members, get(0) throws here before the layout is inflated.
        Element curMember = curFrame.members.get(0);

        View mView = inflater.inflate(R.layout.fragment_member_force, container, false);

        final MemberForceView memberForceView = (MemberForceView) mView.findViewById(R.id.memberForceView);
        // The force view's fields are set directly. The member set here is shown until the spinner
        // reports a selection.
        memberForceView.db = db;
        memberForceView.curFrame = curFrame;
        memberForceView.curMember = curMember;

        // The force view reports the size its content needs and is resized to it.
        memberForceView.setMemberForceDrawn(new MemberForceView.OnViewNeedsAdjustSize() {
            @Override
            public void onEvent(int w, int h) {
                // The new LinearLayout.LayoutParams gives the view the exact reported pixel size,
                // and fits only when its parent is a LinearLayout.
                memberForceView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
            }
        });

        final FrameView frameView = (FrameView) mView.findViewById(R.id.frameView);

        frameView.setDb(db);
        frameView.setCurFrame(curFrame);
        frameView.setDrawLoad(false);
        frameView.setCurMember(curMember);
        frameView.setDrawMemberForce(true);
        frameView.setCurMember(curFrame.members.get(0));

        Spinner spMember = (Spinner) mView.findViewById(R.id.spMember);

        // Labels follow the order of curFrame.members, so the selection handler can use a spinner
        // position directly as an index into that list.
        memberList = new ArrayList<>();
        for (Element m : curFrame.members){
            memberList.add("member-" + String.valueOf(m.elementNo));
        }
        ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, memberList);
        spMember.setAdapter(aa);

        spMember.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Element curMember = curFrame.members.get(position);
                memberForceView.curMember = curMember;
                // Every member change applies mode 2 and a width 35 below
                // MemberForceView.initialDrawableWidth. For example, an initial width of 335 gives
                // 300.
                memberForceView.mode = 2;
                memberForceView.drawableWidth = MemberForceView.initialDrawableWidth - 35;
                memberForceView.invalidate();

                // The frame view follows the same member, so its highlight matches the force view.
                frameView.setCurMember(curMember);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return mView;
    }




}
