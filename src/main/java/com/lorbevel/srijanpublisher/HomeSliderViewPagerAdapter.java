/*
 * Fills the home banner slider with one image per page. The images come either from URL strings
 * loaded with Picasso, or from drawable resource ids when the offline constructor is used.
 * isOffline selects which list getCount and instantiateItem read. Each page view is inflated
 * fresh, added to the pager, and removed again in destroyItem.
 */
package com.lorbevel.srijanpublisher;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HomeSliderViewPagerAdapter extends PagerAdapter {

    private ImageView imageView;

    private Context context;

    private LayoutInflater layoutInflater;

    private ArrayList<String> sliderImgList;

    private ArrayList<Integer> sliderImgListInt;

    private boolean isOffline = false;

    public HomeSliderViewPagerAdapter(Context context, ArrayList<String> sliderImgList) {
        this.context = context;
        this.sliderImgList = sliderImgList;
    }

    public HomeSliderViewPagerAdapter(Context context, ArrayList<Integer> sliderImgList,boolean isOffline) {
        this.context = context;
        this.sliderImgListInt = sliderImgList;
        this.isOffline = isOffline;
    }

    @Override
    public int getCount() {

        // Only the list passed to the constructor that was used is set, so isOffline decides which
        // list can be read here.
        if(!isOffline)
            return sliderImgList.size();
        else
            return sliderImgListInt.size();

    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so a plain identity comparison
        // is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The view is inflated without a parent and then added to the pager by hand below.
        View view = layoutInflater.inflate(R.layout.slidebanner_customlayout, null);

        imageView = view.findViewById(R.id.slideb_img);

        // banner_1 is shown while the URL loads and stays on screen if the load fails.
        if(!isOffline)
            Picasso.with(context).load(sliderImgList.get(position)).placeholder(R.drawable.banner_1).error(R.drawable.banner_1).into(imageView);
        else
            imageView.setImageResource(sliderImgListInt.get(position));

        ViewPager vp = (ViewPager) container;
        vp.addView(view, 0);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        ViewPager vp = (ViewPager) container;
        // The object is the view that instantiateItem returned, so casting it back and removing it
        // detaches exactly that page.
        View view = (View) object;
        vp.removeView(view);
    }
}
