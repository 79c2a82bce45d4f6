/*
 * Reuses the parent's spinner and container, changing only the titles and pages, so a title's
 * index picks its page.
 */
package com.evbedor.aframelite.result;

import android.support.v4.app.Fragment;

import com.evbedor.aframelite.TableResultNodeFragment;
import com.evbedor.aframelite.TableResultSectionFragment;

/**
 * Result tables of the calculated frame: nodes, members and member sections.
 */
public class TableResultActivity extends ResultActivity {

    @Override
    protected String[] getPageTitles() {
        return new String[]{"Nodes", "Members", "Sections"};
    }

    /**
     * Positions 2 and above fall through to the sections page, so the cases must stay in the same
     * order as the titles.
     */
    @Override
    protected Fragment getPage(int position) {
        switch (position) {
            case 0:
                return new TableResultNodeFragment();
            case 1:
                return new TableResultMemberFragment();
            default:
                return new TableResultSectionFragment();
        }
    }
}
