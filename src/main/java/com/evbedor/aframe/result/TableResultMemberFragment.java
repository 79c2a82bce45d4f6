/*
 * Lists the member force results of the current frame in a ListView, through a MemberForceAdapter
 * built with that frame. Before the adapter is attached, it receives one "Member Force" separator
 * and then one "Member" item per member of the frame.
 */
package com.evbedor.aframe.result;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evbedor.aframe.MemberForceAdapter;
import com.evbedor.aframe.obj.Element;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.util.ActivitiesBridge;
import com.evbedor.aframelite.R;

public class TableResultMemberFragment extends Fragment{

    private Frame curFrame;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_table_result_member, container, false);


        curFrame = ActivitiesBridge.getCurrentFrame();


        ListView lvMember = (ListView) mView.findViewById(R.id.lvResultMember);

        MemberForceAdapter mfa = new MemberForceAdapter(getContext(), curFrame);

        // The separator is added before the loop. With n members, the adapter receives n + 1
        // entries in total, the separator first.
        mfa.addSeperaterItem("Member Force");
        for (Element element : curFrame.members){
            mfa.addItem("Member");
        }

        lvMember.setAdapter(mfa);

        return mView;
    }
}
