/*
 * Builds the "Write to us" feedback page in code and sends its text through the user's chosen mail
 * app. onCreate installs the crash handler, and onCreateView sends an analytics screen view and
 * builds a vertical layout holding a title, a message field and a Submit button. Submit calls
 * sendFeedback, which rejects a blank message and otherwise opens a send chooser with the text,
 * then clears the field. fragmentBecameVisible is empty because the page has nothing to reload
 * when shown.
 */
package com.lorbevel.srijanpublisher.utility;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.Feedback_PageAdapter;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * "Write to us", the first page of Feedback_PageAdapter next to Speak: the user types a message
 * and sends it by e-mail to the reports mailbox (the one Settings' report mail goes to), through
 * the mail app the user picks.
 */
public class Form extends Fragment implements Feedback_PageAdapter.VisibleFragment {

    /**
     * Holds the root layout that onCreateView returns.
     */
    View view;
    EditText message;
    Button submit;
    Tracker tracker;// Google analytics

    public Form() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the host activity from getActivity(), which the handler keeps for reporting a
        // crash.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sent each time the view is created, so a page the pager re-creates is counted again.
        GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        tracker = ((GoogleAnalyticsApp) GoogleAnalyticsApp.getApplication())
                .getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        tracker.setScreenName("Write to us");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Converts 16dp to pixels for the padding on all four sides.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(getActivity());
        title.setText("Tell us what you think of the app, or what went wrong.");
        layout.addView(title);

        message = new EditText(getActivity());
        message.setHint("Your message");
        // Multi-line text with sentence capitalisation; the top-start gravity keeps the text at
        // the top of the five-line box.
        message.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        message.setGravity(Gravity.TOP | Gravity.START);
        message.setMinLines(5);
        layout.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        submit = new Button(getActivity());
        submit.setText("Submit");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // END puts the button on the trailing side: right in left-to-right layouts, left in
        // right-to-left ones.
        buttonParams.gravity = Gravity.END;
        layout.addView(submit, buttonParams);

        view = layout;
        return view;
    }

    private void sendFeedback() {
        // The text is trimmed first, so a message of only spaces counts as empty; the error is
        // shown on the field and nothing is sent.
        String text = message.getText().toString().trim();
        if (text.isEmpty()) {
            message.setError("Please write your message");
            return;
        }
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // text/plain with the recipient given in the EXTRA_EMAIL array. The chooser asks the user
        // to pick an app on every send rather than using a default.
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"reports@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from user");
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(emailIntent, "Send using.."));
        // Cleared as soon as the chooser opens, even if the user then backs out without sending.
        message.setText("");
    }

    /**
     * Required by the VisibleFragment interface; this page has nothing to refresh when shown.
     */
    @Override
    public void fragmentBecameVisible() {
    }
}
