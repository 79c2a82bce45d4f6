/*
 * Shows the editor's sections as a list and reports each picked position to the host activity.
 * Taps and the default pick both go through selectItem, which checks the row, closes the drawer
 * and then calls back. The host must implement NavigationDrawerCallbacks, because onAttach casts
 * it. Until setUp has supplied the DrawerLayout, selectItem skips closing the drawer.
 */
package com.evbedor.aframelite.edit;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evbedor.aframelite.R;

/**
 * Navigation drawer of the frame editor: lists the nine sections and hands the picked position
 * to the activity. Entry 0 is picked when the activity has been created.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException when the host activity does not implement the callbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a ListView for this cast. attachToRoot is false because the
        // fragment manager adds the returned view itself.
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_activated_1,
                getResources().getStringArray(R.array.drawer_sections)));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onAttach, so mCallbacks is already set and the host shows section 0 without a
        // tap.
        selectItem(0);
    }

    /**
     * fragmentId must name the view that holds this fragment, since closeDrawer is given that
     * view.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
    }

    private void selectItem(int position) {
        mDrawerListView.setItemChecked(position, true);
        // Null until setUp runs, so an early pick only checks the row and reports it.
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        mCallbacks.onNavigationDrawerItemSelected(position);
    }
}
