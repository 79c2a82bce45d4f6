/*
 * Builds the node results screen by inflating the fragment layout, taking the current frame,
 * filling a TableResultNodeAdapter with a reactions block and then a displacements block, and
 * attaching it to the ListView.
 */
package com.evbedor.aframe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evbedor.aframe.TableResultNodeAdapter.Index;
import com.evbedor.aframe.obj.Frame;
import com.evbedor.aframe.obj.Node;
import com.evbedor.aframe.util.ActivitiesBridge;
import com.evbedor.aframelite.R;

public class TableResultNodeFragment extends Fragment {

    private Frame curFrame;

    public TableResultNodeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_table_result_node, container, false);

        curFrame = ActivitiesBridge.getCurrentFrame();

        ListView lvResultNode = (ListView) mView.findViewById(R.id.lvResultNode);

        TableResultNodeAdapter aaN = new TableResultNodeAdapter(getContext(), curFrame);

        // Each block opens with a separator at row 0 and then has one item per node numbered from
        // 1, because the adapter subtracts 1 to find the node; three nodes give eight list rows.
        aaN.addSeperaterItem("Nodes's Reaction", R.layout.reaction_headers, new Index(0,0));

        int row = 1;
        for(Node node :curFrame.nodes) {
            aaN.addItem("Reaction", new Index(0,row));
            row ++;
        }

        aaN.addSeperaterItem("Nodes's Displacement", R.layout.reaction_headers, new Index(1, 0));

        row = 1;
        for(Node node :curFrame.nodes) {
            aaN.addItem("Displacement", new Index(1,row));
            row ++;
        }


        lvResultNode.setAdapter(aaN);



        return mView;
    }
}
