/*
 * Binds a list of answered questions, one string map per row, into rows that show the question,
 * its answer options, and markers for the user's choice and the correct choice. getView picks how
 * many options to show from no_of_answers, resets the four markers, then colours them by comparing
 * option texts with user_answer and correct_answer. Tapping a row's info view stores that row's
 * timing and question id in adapter fields and starts fetch_report. That task shows a progress
 * dialog, fetches statistics on a worker thread into its own fields, and then shows either a toast
 * or a report dialog that also reads the stored timing.
 */
package com.lorbevel.srijanpublisher.sa_analysis;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.JSONParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Answer_analysis_sa_adapter extends BaseAdapter {

    Context con;
    /**
     * Each map is one question row. getView reads question, no_of_answers, answer1 to answer4,
     * user_answer and correct_answer, and the click handler reads user_timing and question_id.
     * no_of_answers and correct_answer must be present, since equalsIgnoreCase is called on them
     * directly.
     */
    ArrayList<HashMap<String, String>> map_list;
    /**
     * These view references are shared across rows and reassigned on every getView call, so they
     * always point into the row that was bound last.
     */
    TextView question, time_taken, ans1, ans2, ans3, ans4, img1, img2, img3, img4, info;
    LayoutInflater inflater;
    private JSONParser jParser;
    /**
     * Set by the info click and read later by fetch_report.onPostExecute, so the dialog shows the
     * timing of the most recently tapped row.
     */
    private String time_taken_value;
    String course_id, result_id,exam_chap_id;
    /**
     * Starts as "0" and is replaced on each info tap with that row's question_id, which becomes
     * fetch_report's only argument.
     */
    String question_id="0";

    /**
     * The course, chapter and result ids stay fixed for the adapter's lifetime and become path
     * segments of the report URL, after the stored REG_ID key.
     */
    public Answer_analysis_sa_adapter(Context con, ArrayList<HashMap<String, String>> map_list, String course_id, String exam_chap_id, String result_id) {
        this.map_list = map_list;
        this.con = con;
        inflater = (LayoutInflater) this.con
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.course_id = course_id;
        this.result_id = result_id;
        this.exam_chap_id = exam_chap_id;
    }

    @Override
    public int getCount() {
        // The row count is the size of the list passed to the constructor, which is stored without
        // copying.
        return map_list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are recycled: a view is inflated only when none is supplied, so every visual state
        // set below has to be set again on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.answer_analysis_custom_layout, parent, false);
        }
        question = (TextView) convertView.findViewById(R.id.question_txt);
        ans1 = (TextView) convertView.findViewById(R.id.answer1_txt);
        ans2 = (TextView) convertView.findViewById(R.id.answer2_txt);
        ans3 = (TextView) convertView.findViewById(R.id.answer3_txt);
        ans4 = (TextView) convertView.findViewById(R.id.answer4_txt);

        img1 = (TextView) convertView.findViewById(R.id.answer1_img);
        img2 = (TextView) convertView.findViewById(R.id.answer2_img);
        img3 = (TextView) convertView.findViewById(R.id.answer3_img);
        img4 = (TextView) convertView.findViewById(R.id.answer4_img);

        info = (TextView) convertView.findViewById(R.id.info);


        question.setText(Html.fromHtml(map_list.get(position).get("question")));
        // no_of_answers is one more than the number of options shown: "5" shows four option rows,
        // "4" shows three and "3" shows two. Unused slots become INVISIBLE, so they keep their
        // space in the layout. Any other value changes no visibility, and the recycled view keeps
        // what it had.
        if (map_list.get(position).get("no_of_answers").equalsIgnoreCase("5")) {
            // Prefixing "" turns a missing answer into the text "null" instead of passing null to
            // Html.fromHtml.
            ans1.setText(Html.fromHtml("" + map_list.get(position).get("answer1")));
            ans2.setText(Html.fromHtml("" + map_list.get(position).get("answer2")));
            ans3.setText(Html.fromHtml("" + map_list.get(position).get("answer3")));
            ans4.setText(Html.fromHtml("" + map_list.get(position).get("answer4")));
            ans1.setVisibility(View.VISIBLE);
            ans2.setVisibility(View.VISIBLE);
            ans3.setVisibility(View.VISIBLE);
            ans4.setVisibility(View.VISIBLE);

            img1.setVisibility(View.VISIBLE);
            img2.setVisibility(View.VISIBLE);
            img3.setVisibility(View.VISIBLE);
            img4.setVisibility(View.VISIBLE);

        } else if (map_list.get(position).get("no_of_answers").equalsIgnoreCase("4")) {
            ans1.setText(Html.fromHtml("" + map_list.get(position).get("answer1")));
            ans2.setText(Html.fromHtml("" + map_list.get(position).get("answer2")));
            ans3.setText(Html.fromHtml("" + map_list.get(position).get("answer3")));
            ans1.setVisibility(View.VISIBLE);
            ans2.setVisibility(View.VISIBLE);
            ans3.setVisibility(View.VISIBLE);
            ans4.setVisibility(View.INVISIBLE);

            img1.setVisibility(View.VISIBLE);
            img2.setVisibility(View.VISIBLE);
            img3.setVisibility(View.VISIBLE);
            img4.setVisibility(View.INVISIBLE);

        } else if (map_list.get(position).get("no_of_answers").equalsIgnoreCase("3")) {
            ans1.setText(Html.fromHtml("" + map_list.get(position).get("answer1")));
            ans2.setText(Html.fromHtml("" + map_list.get(position).get("answer2")));
            ans1.setVisibility(View.VISIBLE);
            ans2.setVisibility(View.VISIBLE);
            ans3.setVisibility(View.INVISIBLE);
            ans4.setVisibility(View.INVISIBLE);

            img1.setVisibility(View.VISIBLE);
            img2.setVisibility(View.VISIBLE);
            img3.setVisibility(View.INVISIBLE);
            img4.setVisibility(View.INVISIBLE);

        }


        // A new listener replaces the previous one on every bind, and position is captured as
        // final, so a tap refers to the row as it was last bound.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in an adapter field rather than passed to the task because onPostExecute
                // reads it; for example, a user_timing of "42" is shown as "42 Secs".
                time_taken_value = map_list.get(position).get("user_timing") + " Secs";
                question_id = map_list.get(position).get("question_id").toString();

                Log.e("TESTER ","question_id > "+question_id);

                // Each tap starts a separate task with its own progress dialog and its own
                // request.
                new fetch_report().execute(question_id);

            }
        });

        // All four markers are reset to violet with black text before highlighting, so a recycled
        // row does not keep the red or green of a question shown in it earlier.
        img1.setBackgroundResource(R.drawable.bg_gradient_violet);
        img1.setTextColor(Color.BLACK);
        img2.setBackgroundResource(R.drawable.bg_gradient_violet);
        img2.setTextColor(Color.BLACK);
        img3.setBackgroundResource(R.drawable.bg_gradient_violet);
        img3.setTextColor(Color.BLACK);
        img4.setBackgroundResource(R.drawable.bg_gradient_violet);
        img4.setTextColor(Color.BLACK);
        // Highlighting runs in two passes: the option matching the user's answer turns red, then
        // the option matching the correct answer turns green. If both equal answer2, green is
        // applied last and replaces red, so only a wrong pick stays red. Matching compares option
        // text case-insensitively, and the first matching option wins.
        if (map_list.get(position).get("no_of_answers").equalsIgnoreCase("5")) {
            // A null user_answer skips the red pass, so only the correct option is marked.
            if (map_list.get(position).get("user_answer") != null) {
                if (map_list.get(position).get("user_answer").equalsIgnoreCase(map_list.get(position).get("answer1"))) {
                    img1.setBackgroundResource(R.drawable.bg_gradient_red);
                    img1.setVisibility(View.VISIBLE);
                    img1.setTextColor(Color.WHITE);
                } else if (map_list.get(position).get("user_answer").equalsIgnoreCase(map_list.get(position).get("answer2"))) {
                    img2.setBackgroundResource(R.drawable.bg_gradient_red);
                    img2.setVisibility(View.VISIBLE);
                    img2.setTextColor(Color.WHITE);
                } else if (map_list.get(position).get("user_answer").equalsIgnoreCase(map_list.get(position).get("answer3"))) {
                    img3.setBackgroundResource(R.drawable.bg_gradient_red);
                    img3.setVisibility(View.VISIBLE);
                    img3.setTextColor(Color.WHITE);
                } else if (map_list.get(position).get("user_answer").equalsIgnoreCase(map_list.get(position).get("answer4"))) {
                    img4.setBackgroundResource(R.drawable.bg_gradient_red);
                    img4.setVisibility(View.VISIBLE);
                    img4.setTextColor(Color.WHITE);
                }
            }
            // When correct_answer equals this marker text, no option is marked green.
            if (!map_list.get(position).get("correct_answer").equalsIgnoreCase("!=!not answered!=!")) {
                if (map_list.get(position).get("correct_answer").equalsIgnoreCase(map_list.get(position).get("answer1"))) {
                    img1.setBackgroundResource(R.drawable.bg_gradient_green);
                    img1.setVisibility(View.VISIBLE);
                    img1.setTextColor(Color.WHITE);
                } else if (map_list.get(position).get("correct_answer").equalsIgnoreCase(map_list.get(position).get("answer2"))) {
                    img2.setBackgroundResource(R.drawable.bg_gradient_green);
                    img2.setVisibility(View.VISIBLE);
                    img2.setTextColor(Color.WHITE);
                } else if (map_list.get(position).get("correct_answer").equalsIgnoreCase(map_list.get(position).get("answer3"))) {
                    img3.setBackgroundResource(R.drawable.bg_gradient_green);
                    img3.setVisibility(View.VISIBLE);
                    img3.setTextColor(Color.WHITE);
                } else if (map_list.get(position).get("correct_answer").equalsIgnoreCase(map_list.get(position).get("answer4"))) {
                    img4.setBackgroundResource(R.drawable.bg_gradient_green);
                    img4.setVisibility(View.VISIBLE);
                    img4.setTextColor(Color.WHITE);
                }
            }
        } else if (map_list.get(position).get("no_of_answers").equalsIgnoreCase("4")) {
            // With three options shown, answer4 is never compared, so only the first three markers
            // can change colour.
            if (map_list.get(position).get("user_answer") != null) {
                if (map_list.get(position).get("user_answer").equalsIgnoreCase(map_list.get(position).get("answer1"))) {
                    img1.setBackgroundResource(R.drawable.bg_gradient_red);
                    img1.setVisibility(View.VISIBLE);
                    img1.setTextColor(Color.WHITE);
                } else if (map_list.get(position).get("user_answer").equalsIgnoreCase(map_list.get(position).get("answer2"))) {
                    img2.setBackgroundResource(R.drawable.bg_gradient_red);
                    img2.setVisibility(View.VISIBLE);
                    img2.setTextColor(Color.WHITE);
                } else if (map_list.get(position).get("user_answer").equalsIgnoreCase(map_list.get(position).get("answer3"))) {
                    img3.setBackgroundResource(R.drawable.bg_gradient_red);
                    img3.setVisibility(View.VISIBLE);
                    img3.setTextColor(Color.WHITE);
                }
            }
            if (!map_list.get(position).get("correct_answer").equalsIgnoreCase("!=!not answered!=!")) {
                if (map_list.get(position).get("correct_answer").equalsIgnoreCase(map_list.get(position).get("answer1"))) {
                    img1.setBackgroundResource(R.drawable.bg_gradient_green);
                    img1.setVisibility(View.VISIBLE);
                    img1.setTextColor(Color.WHITE);
                } else if (map_list.get(position).get("correct_answer").equalsIgnoreCase(map_list.get(position).get("answer2"))) {
                    img2.setBackgroundResource(R.drawable.bg_gradient_green);
                    img2.setVisibility(View.VISIBLE);
                    img2.setTextColor(Color.WHITE);
                } else if (map_list.get(position).get("correct_answer").equalsIgnoreCase(map_list.get(position).get("answer3"))) {
                    img3.setBackgroundResource(R.drawable.bg_gradient_green);
                    img3.setVisibility(View.VISIBLE);
                    img3.setTextColor(Color.WHITE);
                }
            }
        } else if (map_list.get(position).get("no_of_answers").equalsIgnoreCase("3")) {
            if (map_list.get(position).get("user_answer") != null) {
                if (map_list.get(position).get("user_answer").equalsIgnoreCase(map_list.get(position).get("answer1"))) {
                    img1.setBackgroundResource(R.drawable.bg_gradient_red);
                    img1.setVisibility(View.VISIBLE);
                    img1.setTextColor(Color.WHITE);
                } else if (map_list.get(position).get("user_answer").equalsIgnoreCase(map_list.get(position).get("answer2"))) {
                    img2.setBackgroundResource(R.drawable.bg_gradient_red);
                    img2.setVisibility(View.VISIBLE);
                    img2.setTextColor(Color.WHITE);
                }
            }
            if (!map_list.get(position).get("correct_answer").equalsIgnoreCase("!=!not answered!=!")) {
                if (map_list.get(position).get("correct_answer").equalsIgnoreCase(map_list.get(position).get("answer1"))) {
                    img1.setBackgroundResource(R.drawable.bg_gradient_green);
                    img1.setVisibility(View.VISIBLE);
                    img1.setTextColor(Color.WHITE);
                }if (map_list.get(position).get("correct_answer").equalsIgnoreCase(map_list.get(position).get("answer2"))) {
                    img2.setBackgroundResource(R.drawable.bg_gradient_green);
                    img2.setVisibility(View.VISIBLE);
                    img2.setTextColor(Color.WHITE);
                }
            }
        }


        return convertView;
    }


    /**
     * Loads class-wide statistics for one question off the main thread. doInBackground leaves its
     * results in fields, and onPostExecute reads them together with the adapter's time_taken_value
     * to show either a toast or the report dialog.
     */
    class fetch_report extends AsyncTask<String, Void, String> {

        /**
         * This is what doInBackground returns; onPostExecute does not use its argument and reads
         * the fields below instead.
         */
        String res;
        ProgressDialog pd;
        private JSONObject values;
        String avg_val,percent_val;
        /**
         * Set only when a JSON or IO exception is caught. It stays false when there is no
         * connection, so the offline case still opens the dialog, showing the tapped time with
         * "0%" and "0 Mins".
         */
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog blocks input and cannot be cancelled. It stays up until onPostExecute
            // dismisses it.
            pd = new ProgressDialog(con);
            pd.setMessage("Loading report...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... p) {
            // Without a connection the request is skipped entirely, and avg_val and percent_val
            // stay null.
            if (ConfigApp.isInternetAvailable(con)) {
                jParser = new JSONParser();
                // The URL path is the stored registration key followed by the course, chapter and
                // result ids, each separated by a slash.
                String base = ConfigApp.BASEURL
                        + "index.php/capp/answer_analysis_data_sa/" + ConfigApp.getKey(con, ConfigApp.REG_ID) + "/"+course_id+"/"+exam_chap_id+"/" + result_id;
                Log.e("Answer Report URL", base);

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(base).build();

                try {
                    // execute() blocks until the response arrives. That is allowed here because
                    // doInBackground runs on a worker thread, and network failures fall through to
                    // the outer IOException catch.
                    Response response = client.newCall(request).execute();
                    try {
                        JSONObject obj = new JSONObject(response.body().string());

                        // If average_time is missing, a JSONException skips the whole loop and
                        // the report is flagged as failed.
                        avg_val = obj.getString("average_time");
                        // correct_ans_percent must be an array of objects carrying QUS_ID and
                        // CORRECT_PRECENTAGE, spelled as the response spells them; a missing key
                        // throws JSONException and marks the task failed.
                        JSONArray array = obj
                                .getJSONArray("correct_ans_percent");

                        if (array.length() > 0) {
                            // The loop does not stop at a match, so if several entries share the
                            // id the last one sets percent_val. With no match it stays null and
                            // the dialog shows 0%.
                            for (int i = 0; i < array.length(); i++) {
                                values = array.getJSONObject(i);

                                Log.e("QUES ID", values.getString("QUS_ID") + "NEED >>" + p[0]);

                                // p[0] is the question_id passed to execute, and it is compared
                                // case-insensitively as text.
                                if (values.getString("QUS_ID").toString().equalsIgnoreCase(p[0])) {
                                    percent_val = values.getString("CORRECT_PRECENTAGE").toString();

                                }
                            }
                        }
                    } catch (JSONException e) {
                        // JSON and network failures are flagged. onPostExecute then shows a toast
                        // instead of the dialog.
                        e.printStackTrace();
                        failed = true;
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                }

            }

            return res;
        }

        /* ---------------------After Task Completion-------------------------*/
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed before either outcome, so it never stays above the
            // toast or the report dialog.
            pd.dismiss();
            if (failed) {
                Toast.makeText(con, "Unable to load report",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // A fresh dialog is built for every report, with no title bar and a transparent window
            // background, and the user can cancel it.
            final Dialog ad = new Dialog(con);
            ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ad.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ad.setCancelable(true);
            ad.setContentView(R.layout.alert_answer);

            TextView time_taken = (TextView) ad.findViewById(R.id.time_taken);
            TextView averag_takne = (TextView) ad.findViewById(R.id.avera);
            TextView percentage_of_ans = (TextView) ad.findViewById(R.id.percent);

            time_taken.setText(time_taken_value);
            // A missing value and the text "null" both display as zero. For example, a percent_val
            // of "65" shows "65%", and an avg_val of "2" shows "2 Mins".
            if(percent_val == null || percent_val.equalsIgnoreCase("null"))
                percentage_of_ans.setText("0%");
            else
                percentage_of_ans.setText(percent_val + "%");

            if(avg_val == null || avg_val.equalsIgnoreCase("null"))
                averag_takne.setText("0 Mins");
            else
                averag_takne.setText(avg_val + " Mins");


            ad.show();


        }
    }

}
