package com.lorbevel.srijanpublisher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lorbevel.srijanpublisher.pages.HowItWorksActivity;

/**
 * Demo reached from the end of the tour: the how-it-works videos (the same YouTube ids as
 * HowItWorksActivity) listed through DemoAdapter, each opening in YouTube. The tour has already
 * finished itself, so with "args" "one_time" leaving the demo goes on to LaunchingActivity.
 */
public class DemoActivity extends AppCompatActivity {

    String[] video_ids = {"k4JUhkhAeiE", "fyLWIW1ejbw", "dHqBpDhH_sI", "PxTDVyWYNiU", "7ajNoVVubaU"};
    String[] names = {"How it works - 1", "How it works - 2", "How it works - 3",
            "How it works - 4", "How it works - 5"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);

        // YouTube's still image for each video.
        String[] images = new String[video_ids.length];
        for (int i = 0; i < video_ids.length; i++) {
            images[i] = "https://img.youtube.com/vi/" + video_ids[i] + "/0.jpg";
        }
        ListView demo_list = (ListView) findViewById(R.id.demo_list);
        demo_list.setAdapter(new DemoAdapter(this, images, names));
        demo_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HowItWorksActivity.watchYoutubeVideo(DemoActivity.this, video_ids[position]);
            }
        });

        Button start = (Button) findViewById(R.id.demo_start_btn);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if ("one_time".equalsIgnoreCase(getIntent().getStringExtra("args"))) {
            startActivity(new Intent(DemoActivity.this, LaunchingActivity.class));
        }
        finish();
    }
}
