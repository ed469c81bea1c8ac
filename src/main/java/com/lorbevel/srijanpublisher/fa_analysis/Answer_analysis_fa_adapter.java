/*
 * A ListView adapter for the answer-analysis screen, where each row is a HashMap of strings for
 * one question. The no_of_answers value decides how many options appear: "5" shows four, "4" shows
 * three, "3" shows two. After resetting every option badge, it marks the user's answer red and
 * then the correct answer green, matching them by text. Tapping a row's info view stores that
 * row's time and question id in adapter fields, then starts fetch_report. That task fetches the
 * result's average time and per-question correct percentage from the server and shows them in a
 * dialog.
 */
package com.lorbevel.srijanpublisher.fa_analysis;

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

public class Answer_analysis_fa_adapter extends BaseAdapter {
    Context con;
    ArrayList<HashMap<String, String>> map_list;
    LayoutInflater inflater;
    /**
     * These views are reassigned on every getView call, so between calls they point at the most
     * recently bound row.
     */
    TextView question, ans1, ans2, ans3, ans4, img1, img2, img3, img4, time_taken,info;
    /**
     * Overwritten by each info tap before fetch_report starts. The task also receives the id as
     * its parameter, so a later tap does not change what a running task searches for.
     */
    String question_id = "0";
    String course_id;
    String exam_chap_id;
    /**
     * course_id, exam_chap_id and result_id are fixed at construction and form the path of every
     * report request.
     */
    String result_id;
    private JSONParser jParser;
    /**
     * Set in the info click handler on the UI thread and read in onPostExecute, which also runs on
     * the UI thread.
     */
    private String time_taken_value;

    public Answer_analysis_fa_adapter(Context con, ArrayList<HashMap<String, String>> map_list, String course_id, String exam_chap_id, String result_id) {
        this.map_list = map_list;
        this.con = con;
        inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.course_id = course_id;
        this.result_id = result_id;
        this.exam_chap_id = exam_chap_id;
    }

    @Override
    public int getCount() {
        return map_list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Row views are recycled. Everything shown, including visibility and badge colours, has to
        // be set again on each call, or values from the row that used the view before would
        // remain.
        if (view == null) {
            view = inflater.inflate(R.layout.answer_analysis_custom_layout, parent, false);
        }
        question = (TextView) view.findViewById(R.id.question_txt);
        ans1 = (TextView) view.findViewById(R.id.answer1_txt);
        ans2 = (TextView) view.findViewById(R.id.answer2_txt);
        ans3 = (TextView) view.findViewById(R.id.answer3_txt);
        ans4 = (TextView) view.findViewById(R.id.answer4_txt);
        img1 = (TextView) view.findViewById(R.id.answer1_img);
        img2 = (TextView) view.findViewById(R.id.answer2_img);
        img3 = (TextView) view.findViewById(R.id.answer3_img);
        img4 = (TextView) view.findViewById(R.id.answer4_img);
        info=(TextView)view.findViewById(R.id.info);

        // Question and option texts are passed through Html.fromHtml, so markup in them is
        // rendered rather than shown as tags.
        question.setText(Html.fromHtml(map_list.get(position).get("question")));

        // Only the values "5", "4" and "3" are handled, compared without regard to case. The shown
        // option count is one less than the value, so "4" shows answer1 to answer3 and hides the
        // fourth pair.
        if (map_list.get(position).get("no_of_answers").equalsIgnoreCase("5")) {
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
            // INVISIBLE rather than GONE keeps the hidden option's space, so rows with fewer
            // options keep the same layout.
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

        // The listener captures this row's position. On tap it copies the row's timing and
        // question id into the adapter fields and starts a new fetch_report for that id.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For example, a user_timing of "42" becomes "42 Secs" in the dialog.
                time_taken_value = map_list.get(position).get("user_timing") +" Secs";
                question_id = map_list.get(position).get("question_id").toString();
                Log.e("TESTER ", "question_id > " + question_id);
                new fetch_report().execute(question_id);
            }
        });


        // All four badges go back to violet with black text before any colouring. Without this, a
        // recycled view could keep red or green from another question.
        img1.setBackgroundResource(R.drawable.bg_gradient_violet);
        img1.setTextColor(Color.BLACK);
        img2.setBackgroundResource(R.drawable.bg_gradient_violet);
        img2.setTextColor(Color.BLACK);
        img3.setBackgroundResource(R.drawable.bg_gradient_violet);
        img3.setTextColor(Color.BLACK);
        img4.setBackgroundResource(R.drawable.bg_gradient_violet);
        img4.setTextColor(Color.BLACK);

        // Red is applied before green, so when the user chose the correct option the badge ends up
        // green. For example, if user_answer and correct_answer are both "Paris" and answer2 is
        // "Paris", img2 turns red, then green.
        if (map_list.get(position).get("no_of_answers").equalsIgnoreCase("5")) {

            if (map_list.get(position).get("user_answer") != null) {
                // The user's answer is found by comparing its text with each option, ignoring
                // case, and the first matching option is marked. If two options had the same text,
                // only the earlier one would be marked.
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

            // When correct_answer equals this marker string, no option is marked green.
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

            // With "4" only answer1 to answer3 are compared, matching the three options shown for
            // this count.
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
                }
                // In the "3" case these are two separate checks rather than else-if, so if answer1
                // and answer2 had the same text both would turn green.
                if (map_list.get(position).get("correct_answer").equalsIgnoreCase(map_list.get(position).get("answer2"))) {
                    img2.setBackgroundResource(R.drawable.bg_gradient_green);
                    img2.setVisibility(View.VISIBLE);
                    img2.setTextColor(Color.WHITE);
                }
            }

        }
        return view;
    }



    /**
     * One new task is created per info tap. The fields below collect the parsed values for
     * onPostExecute, and failed tells it to show a toast instead of the dialog.
     */
    class fetch_report extends AsyncTask<String, Void, String> {
        String res,avg_val,percent_val;
        ProgressDialog pd;
        private JSONObject values;
        boolean failed;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(con);
            pd.setMessage("Loading report...");
            // The progress dialog cannot be dismissed by the user; it closes only in
            // onPostExecute.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // With no network the request is skipped and failed stays false. The dialog still
            // opens, with its values falling back to zero as handled below.
            if (ConfigApp.isInternetAvailable(con)) {
                jParser = new JSONParser();
                // The path is the endpoint followed by the stored REG_ID key, course, exam chapter
                // and result ids, separated by slashes.
                String url_all_test = ConfigApp.BASEURL + "index.php/capp/answer_analysis_data_fa/" + ConfigApp.getKey(con, ConfigApp.REG_ID) + "/" + course_id + "/" + exam_chap_id + "/" + result_id;
                Log.e("Answer Report URL",url_all_test);

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(url_all_test)
                        .build();
                try {
                    // execute() is a blocking call, which is acceptable here because
                    // doInBackground runs off the UI thread. string() reads the whole response
                    // body into memory.
                    Response response = client.newCall(request).execute();
                    String response_new = response.body().string();
                    try {
                        JSONObject object = new JSONObject(response_new);
                        // average_time is read before the array. If it is missing, the
                        // JSONException flags the report as failed.
                        avg_val = object.getString("average_time");

                        // Every entry is checked, and its QUS_ID is compared with the requested id
                        // ignoring case. If several entries match, the last one wins; if none
                        // match, percent_val stays null.
                        JSONArray post = object.getJSONArray("correct_ans_percent");
                        if (post.length() > 0) {

                            for (int i = 0; i < post.length(); i++) {
                                values = post.getJSONObject(i);
                                Log.e("QUES ID", values.getString("QUS_ID") + "NEED >>" + params[0]);

                                // For example, a request for id "17" that meets
                                // {"QUS_ID":"17","CORRECT_PRECENTAGE":"60"} sets percent_val to
                                // "60", which is shown as "60%".
                                if (values.getString("QUS_ID").toString().equalsIgnoreCase(params[0])) {
                                    percent_val = values.getString("CORRECT_PRECENTAGE").toString();
                                }
                            }

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Any parse failure sets failed, even if avg_val was read before it, so
                        // onPostExecute shows no partial dialog.
                        failed = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A network or read failure also sets failed, which leads to the same "Unable
                    // to load report" toast.
                    failed = true;
                }
            }
            // onPostExecute ignores this result and reads the fields filled above.
            return res;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The progress dialog is dismissed before the failure check, so it closes on both
            // outcomes.
            pd.dismiss();
            if (failed) {
                Toast.makeText(con, "Unable to load report",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            final Dialog dialog = new Dialog(con);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the alert_answer layout draw its own shape
            // without the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.alert_answer);

            TextView time_taken=(TextView)dialog.findViewById(R.id.time_taken);
            TextView average=(TextView)dialog.findViewById(R.id.avera);
            TextView percentage=(TextView)dialog.findViewById(R.id.percent);
            // time_taken_value was set by the click handler that started this task, for example
            // "42 Secs".
            time_taken.setText(time_taken_value);

            // Missing values (no network, question not listed) show as zero
            if(percent_val == null || percent_val.equalsIgnoreCase("null")){
                percentage.setText("0%");
            }else {
                percentage.setText(percent_val + "%");
            }
            // A server value given as the literal text "null" is also treated as missing.
            // Otherwise "3.5" is shown as "3.5 Mins".
            if(avg_val == null || avg_val.equalsIgnoreCase("null")){
                average.setText("0 Mins");
            }else {
                average.setText(avg_val+" Mins");
            }

            dialog.show();
        }
    }

}
