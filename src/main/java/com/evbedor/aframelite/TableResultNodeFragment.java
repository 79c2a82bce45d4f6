/*
 * Builds the node results table: it reads the current frame and fills a TableResultNodeAdapter
 * with a reaction header and one row per node, then a displacement header and again one row per
 * node, then attaches the adapter to the ListView.
 */
package com.evbedor.aframelite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evbedor.aframelite.obj.Frame;
import com.evbedor.aframelite.obj.Node;
import com.evbedor.aframelite.util.ActivitiesBridge;

public class TableResultNodeFragment extends Fragment {
    private Frame curFrame;

    public TableResultNodeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_table_result_node, container, false);

        curFrame = ActivitiesBridge.getCurrentFrame();

        ListView lvResultNode = (ListView) mView.findViewById(R.id.lvResultNode);
        TableResultNodeAdapter aaN = new TableResultNodeAdapter(getContext(), curFrame);
        aaN.addSeperaterItem("Nodes's Reaction", R.layout.reaction_headers, new TableResultNodeAdapter.Index(0, 0));

        // Rows count from 1 because the adapter subtracts 1 to index nodes; with three nodes the
        // list has eight positions, with headers at 0 and 4.
        int n = 1;
        for (Node node : curFrame.nodes) {
            aaN.addItem("Reaction", new TableResultNodeAdapter.Index(0, n++));
        }

        aaN.addSeperaterItem("Nodes's Displacement", R.layout.reaction_headers, new TableResultNodeAdapter.Index(1, 0));
        n = 1;
        for (Node node : curFrame.nodes) {
            aaN.addItem("Displacement", new TableResultNodeAdapter.Index(1, n++));
        }

        lvResultNode.setAdapter(aaN);

        return mView;
    }

}
