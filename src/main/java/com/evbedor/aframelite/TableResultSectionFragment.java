/*
 * Shows shear and moment results for one member at a time. A spinner lists the frame's members;
 * each selection fetches that member's result list and sets a new MemberSectionAdapter on the
 * ListView, holding a header row and one row per result point.
 */
package com.evbedor.aframelite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.evbedor.aframelite.obj.Element;
import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.util.ActivitiesBridge;

import java.util.ArrayList;

public class TableResultSectionFragment extends Fragment {
    Frame curFrame;

    public TableResultSectionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        curFrame = ActivitiesBridge.getCurrentFrame();
        View mView = inflater.inflate(R.layout.fragment_table_result_section, container, false);

        final ListView lvSection = (ListView) mView.findViewById(R.id.lvMemberSection);

        final Spinner spMember = (Spinner) mView.findViewById(R.id.spSelectMember);
        ArrayList<String> memberList = new ArrayList<>();
        // Spinner entries follow the order of curFrame.members, so a spinner index is also the
        // member index used below.
        for (Element m : curFrame.members) {
            memberList.add("member-" + String.valueOf(m.elementNo));
        }
        ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, memberList);
        spMember.setAdapter(aa);
        spMember.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // memberShearMoment is read with the same index, so its lists must be in member
                // order.
                ArrayList<FrameData> data = curFrame.memberShearMoment.get(i);

                int memNo = curFrame.members.get(i).elementNo;
                // Each selection builds a new adapter with its own rows.
                MemberSectionAdapter aa = new MemberSectionAdapter(getContext(), curFrame);
                aa.addSeperaterItem(memNo);

                aa.setFrameData(data);
                for (FrameData d : data) {
                    // indexOf returns the position of the first entry equal to d, and that becomes
                    // the row's index into data.
                    aa.addItem(data.indexOf(d));
                }

                lvSection.setAdapter(aa);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return mView;
    }

}
