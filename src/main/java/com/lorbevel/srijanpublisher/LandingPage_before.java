/*
 * onCreateView reuses the signed-in layout, fills a one-image banner pager and a list of category
 * cards, and maps a tapped card to its name. openCategory turns that name into a CoursesFragment
 * or CategoryFragment with string arguments and swaps it into the activity's container. Back then
 * returns to this page.
 */
package com.lorbevel.srijanpublisher;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorbevel.srijanpublisher.pages.CategoryFragment;
import com.lorbevel.srijanpublisher.pages.CoursesFragment;
import com.lorbevel.srijanpublisher.utility.RecyclerItemClickListener;

import java.util.ArrayList;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * The landing page for a user who is not signed in: the same banner and category cards as
 * LandingPage_after, but always every category, and each one opens the lists offered to
 * unregistered users (the boards' GUEST course lists and the fixed skill categories), as the
 * drawer does for them. Nothing is uploaded from here.
 */
public class LandingPage_before extends LandingPage_after {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is the field inherited from LandingPage_after and is the view returned below.
        view = inflater.inflate(R.layout.landingpage_after_layout, container, false);

        ArrayList<Integer> banners = new ArrayList<Integer>();
        banners.add(R.drawable.banner_1);
        ViewPager slidebanner_viewpg = (ViewPager) view.findViewById(R.id.slidebanner_viewpg);
        slidebanner_viewpg.setAdapter(new HomeSliderViewPagerAdapter(getContext(), banners, true));

        // lists and image_list run in parallel, one entry per card at the same index, and the
        // adapter relies on that. A new category needs an entry at the same position in both, plus
        // a branch in openCategory.
        lists = new ArrayList<String>();
        image_list = new ArrayList<String>();
        lists.add("CBSE Board");
        lists.add("Tamil Nadu Board");
        lists.add("Life Skills");
        lists.add("Soft Skills");
        lists.add("Spoken English");
        lists.add("Software Skills");
        lists.add("21st Century skills");
        image_list.add("ic_cbse_board");
        image_list.add("ic_tamilnadu_board");
        image_list.add("ic_life_skills");
        image_list.add("ic_soft_skills");
        image_list.add("ic_english_skills");
        image_list.add("ic_software_skills");
        image_list.add("ic_century_skills");

        RecyclerView landingpg_recylview = (RecyclerView) view.findViewById(R.id.landingpg_recylview);
        landingpg_recylview.setLayoutManager(new LinearLayoutManager(getActivity()));
        landingpg_recylview.setAdapter(new landingPGAdapter(getActivity(), lists, image_list));

        ((LaunchingActivity) getActivity()).onSectionAttached(getResources().getString(R.string.course_library));

        landingpg_recylview.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The tapped position is looked up in lists, so the card's name, not its index,
                // decides the page; renaming a card here without changing openCategory would send
                // it to the final else.
                openCategory(lists.get(position));
            }
        }));
        return view;
    }

    /**
     * Names are compared case-insensitively, and the last branch takes any name not matched above.
     * The board lists and Software Skills get a CoursesFragment with "type" and "admin"; the
     * others get a CategoryFragment with "type", course_id "n", category_id and title.
     */
    private void openCategory(String name) {
        Fragment page;
        Bundle args = new Bundle();
        if (name.equalsIgnoreCase("CBSE Board")) {
            page = new CoursesFragment();
            // Every value, numbers included, is passed as a String in the Bundle.
            args.putString("type", "5");
            args.putString("admin", "GUEST");
        } else if (name.equalsIgnoreCase("Tamil Nadu Board")) {
            page = new CoursesFragment();
            args.putString("type", "6");
            args.putString("admin", "GUEST");
        } else if (name.equalsIgnoreCase("Software Skills")) {
            page = new CoursesFragment();
            args.putString("type", "10");
            args.putString("admin", "GUEST");
        } else if (name.equalsIgnoreCase("Soft Skills")) {
            page = new CategoryFragment();
            args.putString("type", "4");
            args.putString("course_id", "n");
            args.putString("category_id", "50");
            args.putString("title", "Soft Skills");
        } else if (name.equalsIgnoreCase("Spoken English")) {
            page = new CategoryFragment();
            args.putString("type", "7");
            args.putString("course_id", "n");
            args.putString("category_id", "31");
            args.putString("title", "Spoken English");
        } else if (name.equalsIgnoreCase("Life Skills")) {
            page = new CategoryFragment();
            args.putString("type", "8");
            args.putString("course_id", "n");
            args.putString("category_id", "39");
            args.putString("title", "Life Skills");
        } else {
            // 21st Century skills: the page opens under a "Coming Soon!" note
            page = new CategoryFragment();
            args.putString("type", "13");
            args.putString("course_id", "n");
            args.putString("category_id", "55");
            args.putString("title", "21st Century skills");
            // The dialog only adds a note: the page still opens, because the transaction below
            // runs after the if chain whatever the branch, and the confirm button just dismisses
            // the dialog.
            new SweetAlertDialog(getActivity(), SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                    .setCustomImage(getResources().getDrawable(R.drawable.time_management))
                    .setTitleText("Coming Soon!")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                        }
                    })
                    .show();
        }
        // The arguments must be attached before the transaction commits, since a fragment's
        // arguments cannot be set once it is attached.
        page.setArguments(args);
        // This is the manager of the hosting activity. Replacing R.id.container removes this
        // landing page, and the back-stack entry "Category" lets Back restore it.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, page);
        transaction.addToBackStack("Category");
        transaction.commit();
    }
}
