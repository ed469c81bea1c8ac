/*
 * Shows a four-page image tour in a ViewPager with indicator images, captions and Next and Skip
 * buttons. The page-scroll callback reads the pager's current item and rewrites the indicator
 * alphas, captions and button labels and visibility. The click handlers branch on those label
 * texts, so the labels carry the tour's state. Next advances the page using pos. Done, Skip Tour
 * and Demo leave the tour and store WHICH_USER as "true", the flag Splashscreen reads before it
 * sends a user to IntroActivity. Each creation of the activity also resets the RATING key to "0".
 */
package com.lorbevel.srijanpublisher;

import android.animation.ArgbEvaluator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Wingsstarter extends AppCompatActivity {
    int childCount;
    int i = 1;
    int one = 0;
    LinearLayout layout;
    ViewPager page;
    boolean start = false;
    RelativeLayout bg;
    /**
     * Html.fromHtml parses the sup tag, and toString keeps only the characters, so the caption
     * shows "21st Century skills" as plain text without superscript.
     */
    String s = Html.fromHtml("21<sup>st</sup> Century skills").toString();
    /**
     * Indexed by page position in instantiateItem; its length must cover getCount (4), or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public int[] ci = {R.drawable.b1, R.drawable.b2, R.drawable.b3, R.drawable.b4};

    TextView first_txt, second_txt;
    int displayedChild;
    Button next, skip;

    Integer[] colors = new Integer[]{Color.parseColor("#FEA527"), Color.parseColor("#9275CC"), Color.parseColor("#61AE22"), Color.parseColor("#06B1DC")};
    ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * Last position reported by onPageScrolled; the Next handler reads it to choose the following
     * page.
     */
    int pos = 0;
    Tracker t;
    ImageView img1, img2, img3, img4;

    /**
     * img5 and img6 are dimmed to 0.25 on every page; no page highlights them.
     */
    ImageView img5, img6;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.wingslive_starter_layout);

        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("TourActivity");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        page = (ViewPager) findViewById(R.id.starter_images);
        bg = (RelativeLayout) findViewById(R.id.view_pager_bg);
        first_txt = (TextView) findViewById(R.id.first_txt);
        second_txt = (TextView) findViewById(R.id.second_txt);
        next = (Button) findViewById(R.id.next);
        skip = (Button) findViewById(R.id.skip);

        img1 = (ImageView) findViewById(R.id.imageView1);
        img2 = (ImageView) findViewById(R.id.imageView2);
        img3 = (ImageView) findViewById(R.id.imageView3);
        img4 = (ImageView) findViewById(R.id.imageView4);
        img5 = (ImageView) findViewById(R.id.imageView5);
        img6 = (ImageView) findViewById(R.id.imageView6);

        adapter = new MyPagerAdapter();
        page.setAdapter(adapter);

        // RATING is overwritten with "0" every time the tour activity is created.
        ConfigApp.putkey(getApplicationContext(),ConfigApp.RATING,"0");

        page.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Highlight the current page's indicator and show its captions
                if (page.getCurrentItem() == 0) {
                    img1.setAlpha((float) 1.0);
                    img2.setAlpha((float) 0.25);
                    img3.setAlpha((float) 0.25);
                    img4.setAlpha((float) 0.25);
                    img5.setAlpha((float) 0.25);
                    img6.setAlpha((float) 0.25);
                    first_txt.setText("Mathematics + Science");
                    second_txt.setText("CBSE Board and Tamil Nadu Board");
                    skip.setText("Skip Tour");
                    next.setText("Next");
                    // On the first page both buttons are hidden, so the user has to swipe to
                    // continue.
                    next.setVisibility(View.INVISIBLE);
                    skip.setVisibility(View.INVISIBLE);
                } else if (page.getCurrentItem() == 1) {
                    img1.setAlpha((float) 0.25);
                    img2.setAlpha((float) 1.0);
                    img3.setAlpha((float) 0.25);
                    img4.setAlpha((float) 0.25);
                    img5.setAlpha((float) 0.25);
                    img6.setAlpha((float) 0.25);

                    first_txt.setText("Tests");
                    second_txt.setText("Chapter Test, CYCLE and TERM");
                    skip.setText("Skip Tour");
                    next.setText("Next");
                    next.setVisibility(View.VISIBLE);
                    skip.setVisibility(View.VISIBLE);
                } else if (page.getCurrentItem() == 2) {
                    img1.setAlpha((float) 0.25);
                    img2.setAlpha((float) 0.25);
                    img3.setAlpha((float) 1.0);
                    img4.setAlpha((float) 0.25);
                    img5.setAlpha((float) 0.25);
                    img6.setAlpha((float) 0.25);

                    first_txt.setText(s);
                    second_txt.setText("Raspberry PI, Android and Robotics");
                    skip.setText("Skip Tour");
                    next.setText("Next");
                    next.setVisibility(View.VISIBLE);
                    skip.setVisibility(View.VISIBLE);
                } else if (page.getCurrentItem() == 3) {
                    img1.setAlpha((float) 0.25);
                    img2.setAlpha((float) 0.25);
                    img3.setAlpha((float) 0.25);
                    img4.setAlpha((float) 1.0);
                    img5.setAlpha((float) 0.25);
                    img6.setAlpha((float) 0.25);

                    first_txt.setText("Tools");
                    second_txt.setText("LMS, SMS, Analysis");
                    // Only the last page relabels the buttons as Demo and Done, and the click
                    // handlers match on exactly these strings.
                    skip.setText("Demo");
                    next.setText("Done");
                    next.setVisibility(View.VISIBLE);
                    skip.setVisibility(View.VISIBLE);
                }
                // During a scroll, position is the page at the left edge; once the pager settles,
                // it equals the current page.
                pos = position;

            }

            public void onPageSelected(int position) {


            }

            });


        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text set in onPageScrolled is the only thing that tells the last page
                // from the others here.
                if (skip.getText().toString().equalsIgnoreCase("Skip Tour")) {
                    startActivity(new Intent(Wingsstarter.this, LaunchingActivity.class));
                    // WHICH_USER is stored before finish, so Splashscreen stops routing to
                    // IntroActivity on later launches.
                    ConfigApp.putkey(getApplicationContext(), ConfigApp.WHICH_USER, "true");
                    finish();
                } else if (skip.getText().toString().equalsIgnoreCase("Demo")) {
                    Intent intent = new Intent(Wingsstarter.this, DemoActivity.class);
                    // Sends DemoActivity the extra "args" with the value "one_time".
                    intent.putExtra("args", "one_time");
                    startActivity(intent);
                    ConfigApp.putkey(getApplicationContext(), ConfigApp.WHICH_USER, "true");
                    finish();
                }
            }
        });


        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (next.getText().toString().equalsIgnoreCase("Done")) {
                    startActivity(new Intent(Wingsstarter.this, LaunchingActivity.class));
                    ConfigApp.putkey(getApplicationContext(), ConfigApp.WHICH_USER, "true");
                    finish();
                } else if (next.getText().toString().equalsIgnoreCase("Next")) {
                    // Moves one page ahead of pos. For example, with pos 1 it calls
                    // setCurrentItem(2), and the scroll callbacks then set pos to the real
                    // position. On page 3 the label is Done, so this branch is not reached there.
                    if (pos == 0) {
                        page.setCurrentItem(1);
                    } else if (pos == 1) {
                        page.setCurrentItem(2);
                    } else if (pos == 2) {
                        page.setCurrentItem(3);
                    }
                    // The increment is provisional, because onPageScrolled overwrites pos with the
                    // actual position during the page change.
                    pos++;
                }
            }
        });

    }

    MyPagerAdapter adapter;


    /**
     * Builds each page on demand as a LinearLayout that wraps a full-size, centre-cropped image
     * from ci. The ViewPager asks for pages around the current one and removes them again through
     * destroyItem.
     */
    class MyPagerAdapter extends PagerAdapter {

        int NumberOfPages = 4;
        /**
         * Records the most recently built position. The ViewPager also builds neighbouring pages
         * off screen, so this can differ from the visible page.
         */
        int pos1 = 0;

        public int getCount() {
            return NumberOfPages;
        }

        public Object instantiateItem(ViewGroup container, final int position) {

            ImageView im = new ImageView(getApplicationContext());
            im.setImageResource(ci[position]);

            // FILL_PARENT is the older name for MATCH_PARENT, so the image fills the page.
            im.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            im.setScaleType(ImageView.ScaleType.CENTER_CROP);

            LinearLayout l = new LinearLayout(getApplicationContext());
            l.setOrientation(LinearLayout.VERTICAL);
            l.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            l.addView(im);
            pos1 = position;
            l.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                }
            });

            // Adding the page to the container here is required; the ViewPager expects
            // instantiateItem to attach the view it returns.
            container.addView(l);
            return l;
        }

        public void destroyItem(ViewGroup container, int position, Object view) {
            // The cast relies on instantiateItem always returning the LinearLayout it added.
            container.removeView((LinearLayout) view);
        }

        public int getPosition() {
            return pos1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the page view itself as its key
            // object.
            return view == object;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so the analytics library can track when the
        // tour is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

    }


    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);

    }


}
