package com.lorbevel.srijanpublisher.exam;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.R;

/**
 * The exam screen's side drawer: a scrollable grid of question numbers. The fragment only
 * provides the table (tl); the exam activity creates the rows (que) and the number cells (txt),
 * colours each cell by the question's state, and sets text_click as the cells' click listener to
 * jump to a question.
 */
public class ExNavigationDrawerFragment extends Fragment {

    TextView[] txt;
    TableRow[] que;
    View.OnClickListener text_click;
    TableLayout tl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setBackgroundColor(Color.WHITE);
        scrollView.setFillViewport(true);
        tl = new TableLayout(getActivity());
        tl.setStretchAllColumns(true);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        tl.setPadding(pad, pad, pad, pad);
        scrollView.addView(tl, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    /**
     * Gives the drawer (which slides in from the right; the activity opens and closes it) the
     * same shadow over the content as the main navigation drawer.
     *
     * @param fragmentId   the android:id of this fragment in the activity's layout
     * @param drawerLayout the DrawerLayout holding this fragment
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.RIGHT);
    }
}
