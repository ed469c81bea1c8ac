/*
 * Shows five rows that each open a fixed video, plus a back button. watchYoutubeVideo first tries
 * the vnd.youtube scheme for an installed app and falls back to the watch page in a browser.
 */
package com.lorbevel.srijanpublisher.pages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorbevel.srijanpublisher.R;

public class HowItWorksActivity extends AppCompatActivity
{
	private ImageView myaccount_backbtnimg;
	private LinearLayout howk_layoutlv,howk_onelv,howk_twolv,howk_threelv,
    howk_fourlv,howk_fivelv,howk2_titlelv;

    private Activity activity;

    @Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.howitworks_activitylayout);

        // The activity is kept in a field because inside the anonymous listeners, this refers to
        // the listener.
        activity = HowItWorksActivity.this;
        
        myaccount_backbtnimg = findViewById(R.id.myaccount_backbtnimg);
        howk2_titlelv = findViewById(R.id.howk2_titlelv);
        howk_layoutlv = findViewById(R.id.howk_layoutlv);

        howk_onelv = findViewById(R.id.howk_onelv);
        howk_twolv = findViewById(R.id.howk_twolv);
        howk_threelv = findViewById(R.id.howk_threelv);
        howk_fourlv = findViewById(R.id.howk_fourlv);
        howk_fivelv = findViewById(R.id.howk_fivelv);

        howk2_titlelv.setVisibility(View.VISIBLE);
        howk_layoutlv.setBackground(getResources().getDrawable(R.drawable.how_it_works_bg));

        // back button click listener
        myaccount_backbtnimg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses the default back handling, which finishes this screen when nothing else
                // consumes the press.
                HowItWorksActivity.this.onBackPressed();
            }
        });

        howk_onelv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each row passes its own fixed video id. The id is used only to build the two
                // URIs.
                watchYoutubeVideo(activity, "k4JUhkhAeiE");
            }
        });

        howk_twolv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                watchYoutubeVideo(activity, "fyLWIW1ejbw");
            }
        });

        howk_threelv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                watchYoutubeVideo(activity, "dHqBpDhH_sI");
            }
        });

        howk_fourlv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                watchYoutubeVideo(activity, "PxTDVyWYNiU");
            }
        });

        howk_fivelv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                watchYoutubeVideo(activity, "7ajNoVVubaU");
            }
        });
	}

    /**
     * Builds both intents up front and tries the app scheme first. If nothing handles it,
     * startActivity throws ActivityNotFoundException and the web URL is opened instead. If that
     * also has no handler, the exception reaches the caller.
     */
    public static void watchYoutubeVideo(Context context, String id)
    {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));

        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
        try
        {
            context.startActivity(appIntent);
        }
        catch (ActivityNotFoundException ex)
        {
            // The web intent gives a browser something to open when the video app is not
            // installed.
            context.startActivity(webIntent);
        }
    }
}
