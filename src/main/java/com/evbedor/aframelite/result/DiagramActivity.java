package com.evbedor.aframelite.result;

import android.support.v4.app.Fragment;

/**
 * Equilibrium check and deformed shape of the calculated frame.
 */
public class DiagramActivity extends ResultActivity {

    @Override
    protected String[] getPageTitles() {
        return new String[]{"Equilibrium", "Deformation"};
    }

    @Override
    protected Fragment getPage(int position) {
        return position == 0 ? new EquilibriumFragment() : new DeformationFragment();
    }
}
