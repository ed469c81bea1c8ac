/*
 * Shows a six-card onboarding walkthrough, each card with its own title, description and image.
 * Every card has a white background, its own title color and a grey description. The activity then
 * sets up the finish and skip buttons, the page indicators and the page list. Pressing finish
 * saves the WHICH_USER key and moves on to NewRegisterActivity, closing the intro.
 */
package com.lorbevel.srijanpublisher;

import android.content.Intent;
import android.os.Bundle;

import com.lorbevel.srijanpublisher.newregistration.NewRegisterActivity;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.walkthroughlib.fancywalkthroughlib.FancyWalkthroughActivity;
import com.lorbevel.walkthroughlib.fancywalkthroughlib.FancyWalkthroughCard;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends FancyWalkthroughActivity {

    private ArrayList<Integer> colorlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FancyWalkthroughCard fancyWalkthroughCard = new FancyWalkthroughCard("100% Animated Video Lessons", "CBSE Board & State Board Syllabus \nClass 1 to Class 10 \nScience - Maths - EVS", R.drawable.wtimage1);
        FancyWalkthroughCard fancyWalkthroughCard1 = new FancyWalkthroughCard("Take Unlimited Practice Test", "Question Bank with 20,000+ MCQ’s \nResult Analysis / Answer Analysis", R.drawable.wtimage2);
        FancyWalkthroughCard fancyWalkthroughCard2 = new FancyWalkthroughCard("eLearning Course Library", "Course for your Entire Family \n5+ Skills  - 100+ Courses \n40,000+ Video Lessons", R.drawable.wtimage3);
        FancyWalkthroughCard fancyWalkthroughCard3 = new FancyWalkthroughCard("Learning Management System", "Live Dashboard for Learning Activities \nBook Mark / Offline Videos", R.drawable.wtimage4);
        FancyWalkthroughCard fancyWalkthroughCard4 = new FancyWalkthroughCard("Alerts & Reporting System", "Alerts via - SMS / eMail / App Notifications \n10+ Learning Alerts \n6+ Reports / 5+ Analysis", R.drawable.wtimage5);
        FancyWalkthroughCard fancyWalkthroughCard5 = new FancyWalkthroughCard("Refer & Earn", "Share Brightpath Learn to your Friends \nEarn Unlimited Cash Rewards", R.drawable.wtimage6);

        // The same white color resource is reused below as the background entry for each of the
        // six pages.
        Integer color = R.color.white;

        fancyWalkthroughCard.setBackgroundColor(R.color.white);
        fancyWalkthroughCard.setTitleColor(R.color.color1);
        fancyWalkthroughCard.setDescriptionColor(R.color.grey_600);

        // Every card gets zero for all six icon layout values, in the same way for each card.
        fancyWalkthroughCard.setIconLayoutParams(0, 0, 0, 0, 0, 0);

        fancyWalkthroughCard1.setBackgroundColor(R.color.white);
        fancyWalkthroughCard1.setTitleColor(R.color.color2);
        fancyWalkthroughCard1.setDescriptionColor(R.color.grey_600);

        fancyWalkthroughCard1.setIconLayoutParams(0, 0, 0, 0, 0, 0);

        fancyWalkthroughCard2.setBackgroundColor(R.color.white);
        fancyWalkthroughCard2.setTitleColor(R.color.color3);
        fancyWalkthroughCard2.setDescriptionColor(R.color.grey_600);

        fancyWalkthroughCard2.setIconLayoutParams(0, 0, 0, 0, 0, 0);

        fancyWalkthroughCard3.setBackgroundColor(R.color.white);
        fancyWalkthroughCard3.setTitleColor(R.color.color4);
        fancyWalkthroughCard3.setDescriptionColor(R.color.grey_600);
        fancyWalkthroughCard3.setIconLayoutParams(0, 0, 0, 0, 0, 0);

        fancyWalkthroughCard4.setBackgroundColor(R.color.white);
        fancyWalkthroughCard4.setTitleColor(R.color.color5);
        fancyWalkthroughCard4.setDescriptionColor(R.color.grey_600);

        fancyWalkthroughCard4.setIconLayoutParams(0, 0, 0, 0, 0, 0);
        fancyWalkthroughCard5.setBackgroundColor(R.color.white);
        fancyWalkthroughCard5.setTitleColor(R.color.color6);
        fancyWalkthroughCard5.setDescriptionColor(R.color.grey_600);

        fancyWalkthroughCard5.setIconLayoutParams(0, 0, 0, 0, 0, 0);


        // The order the cards are added in is the order the pages are shown.
        List<FancyWalkthroughCard> pages = new ArrayList<>();
        pages.add(fancyWalkthroughCard);
        pages.add(fancyWalkthroughCard1);
        pages.add(fancyWalkthroughCard2);
        pages.add(fancyWalkthroughCard3);
        pages.add(fancyWalkthroughCard4);
        pages.add(fancyWalkthroughCard5);

        setFinishButtonTitle("Get Started");
        setFinishButtonDrawableStyle(getDrawable(R.drawable.bgintro_getstarted));
        setSkipButtonTitle("Skip");
        showNavigationControls(true);
        // One color entry is added per page, six in all, matching the six cards added above.
        colorlist.add(color);
        colorlist.add(color);
        colorlist.add(color);
        colorlist.add(color);
        colorlist.add(color);
        colorlist.add(color);

        //set the background colors of every card in order
        setColorBackground(colorlist);
        // Indicator colors are passed as resource ids, like the card colors, rather than as
        // resolved color values.
        setInactiveIndicatorColor(R.color.grey_600);
        setActiveIndicatorColor(R.color.colorGreen);
        // The pages are handed over last, after the buttons, background colors and indicators have
        // been set.
        setOnboardPages(pages);
    }

    @Override
    public void onFinishButtonPressed() {
        // The WHICH_USER key is saved as the string "true" before the registration screen starts.
        ConfigApp.putkey(getApplicationContext(), ConfigApp.WHICH_USER, "true");
        Intent i = new Intent(IntroActivity.this,NewRegisterActivity.class);
        startActivity(i);
        // Finishing removes the intro from the back stack, so pressing back on the registration
        // screen does not bring the walkthrough back.
        finish();
    }
}
