/*
 * Shows the forces of one member of the current frame in a MemberForceView, next to a FrameView
 * set to its member-force drawing with loads hidden. Both views start on the first member. A
 * spinner lists all members by element number, and selecting one changes the member shown by both
 * views. The force view reports the size it needs through a callback, and the fragment applies
 * that size as layout params.
 */
package com.evbedor.aframelite.result;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.evbedor.aframelite.MemberForceView;
import com.evbedor.aframelite.R;
import com.evbedor.aframelite.data.DatabaseManager;
import com.evbedor.aframelite.obj.Element;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.util.ActivitiesBridge;
import com.evbedor.aframelite.view.FrameView;

import java.util.ArrayList;

public class MemberForceFragment extends Fragment {
    DatabaseManager db = DatabaseManager.getInstance(getContext());
    /**
     * Spinner labels in curFrame.members order, so a spinner position and a member index match.
     */
    ArrayList<String> memberList;

    Frame curFrame;

    public MemberForceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        curFrame = ActivitiesBridge.getCurrentFrame();
        // Needs at least one member; an empty list makes get(0) throw IndexOutOfBoundsException.
        Element curMember = curFrame.members.get(0);

        View mView = inflater.inflate(R.layout.fragment_member_force, container, false);
        final MemberForceView memberForceView = (MemberForceView) mView.findViewById(R.id.memberForceView);

        memberForceView.db = db;
        memberForceView.curFrame = curFrame;
        memberForceView.curMember = curMember;

        // On onEvent(w, h), the view is fixed at w by h pixels with LinearLayout params, which
        // requests a new layout.
        memberForceView.setMemberForceDrawn(new MemberForceView.OnViewNeedsAdjustSize() {
            @Override
            public void onEvent(int w, int h) {
                memberForceView.setLayoutParams(new LinearLayout.LayoutParams(w, h));
            }
        });

        final FrameView frameView = (FrameView) mView.findViewById(R.id.frameView);
        frameView.setDb(db);
        frameView.setCurFrame(curFrame);
        frameView.setDrawLoad(false);
        frameView.setCurMember(curMember); //to pass current member
        frameView.setDrawMemberForce(true);
        // Sets the FrameView's member to the first member again, after member-force drawing is
        // switched on; it is the same member set two lines above.
        frameView.setCurMember(curFrame.members.get(0));

        Spinner spMember = (Spinner) mView.findViewById(R.id.spMember);
        memberList = new ArrayList<>();

        for (Element m : curFrame.members) {
            memberList.add("member-" + String.valueOf(m.elementNo));
        }

        ArrayAdapter<String> aa = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, memberList);
        spMember.setAdapter(aa);
        spMember.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Relies on memberList mirroring curFrame.members. The force view takes the new
                // member and is invalidated. The FrameView has its db, frame, load and
                // member-force settings applied again, with the member set last.
                Element curMember = curFrame.members.get(position);

                memberForceView.curMember = curMember;
                memberForceView.invalidate();

                frameView.setDb(db);
                frameView.setCurFrame(curFrame);
                frameView.setDrawLoad(false);
                frameView.setDrawMemberForce(true);
                frameView.setCurMember(curMember);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        return mView;
    }
}
