/*
 * Lists page titles in a spinner and, on each selection, swaps the matching page fragment into the
 * container. Subclasses override getPageTitles and getPage together, so a title's index maps to
 * its page. The spinner's initial selection also arrives through onItemSelected, which puts the
 * first page in place.
 */
package com.evbedor.aframelite.result;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.evbedor.aframelite.R;

/**
 * Stiffness method results of the calculated frame: degrees of freedom, member local stiffness,
 * frame stiffness and member forces, one page at a time, picked from the spinner.
 */
public class ResultActivity extends FragmentActivity implements AdapterView.OnItemSelectedListener {

    protected String[] getPageTitles() {
        return new String[]{"Degrees of Freedom", "Local Stiffness", "Frame Stiffness", "Member Force"};
    }

    /**
     * Each position maps to the title at the same index. Positions 3 and above fall through to the
     * member force page.
     */
    protected Fragment getPage(int position) {
        switch (position) {
            case 0:
                return new DOFFragment();
            case 1:
                return new LocalStiffnessFragment();
            case 2:
                return new FrameStiffnessFragment();
            default:
                return new MemberForceFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        Spinner spPage = (Spinner) findViewById(R.id.spPage);
        spPage.setAdapter(new ArrayAdapter<String>(this, R.layout.spinner_item, getPageTitles()));
        spPage.setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Builds a new fragment on every pick, so a page's view state is not kept when switching
        // back.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, getPage(position)).commit();
    }

    /**
     * No selection leaves the current page as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
