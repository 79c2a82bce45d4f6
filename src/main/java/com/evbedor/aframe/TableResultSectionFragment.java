package com.evbedor.aframe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.evbedor.aframe.obj.Element;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.util.ActivitiesBridge;
import com.evbedor.aframelite.R;

import java.util.ArrayList;

public class TableResultSectionFragment extends Fragment {

    Frame curFrame;

    public TableResultSectionFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        curFrame = ActivitiesBridge.getCurrentFrame();

        View mView = inflater.inflate(R.layout.fragment_table_result_section, container, false);

        final ListView lvSection = (ListView) mView.findViewById(R.id.lvMemberSection);
        Spinner spMember = (Spinner) mView.findViewById(R.id.spSelectMember);

        ArrayList<String> memberList = new ArrayList<>();

        // Spinner positions follow the order of members, so a position also indexes
        // memberShearMoment.
        for(Element m : curFrame.members) {
            memberList.add("member-" + String.valueOf(m.elementNo));
        }

        ArrayAdapter<String> aa = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, memberList);

        spMember.setAdapter(aa);

        spMember.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new adapter with its own rows is made on each selection, so the previous
                // member's rows are dropped.
                MemberSectionAdapter aaM = new MemberSectionAdapter(getContext(), curFrame);

                aaM.setFrameData(curFrame.memberShearMoment.get(position));
                // The header shows the member's number, "Member-<elementNo>".
                aaM.addSeperaterItem(curFrame.members.get(position).elementNo);

                // Data items 0..n-1 index memberShearMoment.get(position). With 4 records the list
                // has 5 rows.
                int dataIndex = 0;
                for(FrameData d : curFrame.memberShearMoment.get(position)) {
                    aaM.addItem(dataIndex);
                    dataIndex ++;
                }

                lvSection.setAdapter(aaM);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return mView;
    }
}
