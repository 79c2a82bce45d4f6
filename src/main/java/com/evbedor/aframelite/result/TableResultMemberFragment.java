/*
 * Lists member force results in a ListView using a MemberForceAdapter built on the current frame.
 * The adapter gets one "Member Force" separator row, then one "Member" row per member of the
 * frame. A frame with n members therefore yields n + 1 rows, with the header first.
 */
package com.evbedor.aframelite.result;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evbedor.aframelite.MemberForceAdapter;
import com.evbedor.aframelite.R;
import com.evbedor.aframelite.obj.Element;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.util.ActivitiesBridge;

public class TableResultMemberFragment extends Fragment {
    private Frame curFrame;
    public TableResultMemberFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_table_result_member, container, false);
        curFrame = ActivitiesBridge.getCurrentFrame();

        ListView lvMember = (ListView) mView.findViewById(R.id.lvResultMember);
        MemberForceAdapter mfa = new MemberForceAdapter(getContext() , curFrame);

        mfa.addSeperaterItem("Member Force");
        // Rows are added by count only: each gets the same label and no member object, and the
        // adapter holds curFrame itself.
        for (Element element : curFrame.members) {
            mfa.addItem("Member");
        }
        lvMember.setAdapter(mfa);

        return mView;
    }
}
