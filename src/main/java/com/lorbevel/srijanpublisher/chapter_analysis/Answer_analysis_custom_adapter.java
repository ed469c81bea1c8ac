/*
 * Renders each answered question in a list from a map of strings per row, showing the question and
 * its answer options, with a badge per option coloured red for the user's choice and green for the
 * correct answer. Tapping a row's info view stores that row's timing and question id in adapter
 * fields, then starts a background task. The task fetches per-question statistics from the server,
 * using a POST through JSONParser for mock exams or an OkHttp GET otherwise. Its post-execute step
 * shows a dialog with the time taken, the average time and the percentage of correct answers.
 */
package com.lorbevel.srijanpublisher.chapter_analysis;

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

public class Answer_analysis_custom_adapter extends BaseAdapter {
	LayoutInflater inflater;
	Context con;
	ArrayList<HashMap<String, String>> map_list;
	/**
	 * These fields are reassigned on every getView call, so they only point at the views of the
	 * row bound most recently; each call uses them before returning.
	 */
	TextView question, ans1, ans2, ans3, ans4, img1, img2, img3, img4, info,
			time_taken;
	String question_id = "0";
	String course_id, exam_chap_id, result_id;

	private JSONParser jParser;
	/**
	 * One map is shared by every mock-exam fetch; each fetch overwrites the same five keys rather
	 * than building a new map.
	 */
	private HashMap<String, String> urlParams = new HashMap<String, String>();
	/**
	 * Written by a row's click listener and read later in fetch_report.onPostExecute, so it
	 * carries the tapped row's timing across the background call.
	 */
	private String time_taken_value;

	public Answer_analysis_custom_adapter(Context con,
			ArrayList<HashMap<String, String>> map_list, String course_id,
			String exam_chap_id, String result_id) {
		this.map_list = map_list;
		this.con = con;
		inflater = (LayoutInflater) this.con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.course_id = course_id;
		this.result_id = result_id;
		this.exam_chap_id = exam_chap_id;
	}

	public int getCount() {

		return map_list.size();
	}

	/**
	 * Rows are not exposed as items: every position yields null and id 0, so only getCount and
	 * getView carry row data.
	 */
	public Object getItem(int arg0) {

		return null;
	}

	public long getItemId(int arg0) {

		return 0;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			// A recycled view is reused as is; inflating with attachToRoot false leaves attaching
			// the row to the list itself.
			view = inflater.inflate(R.layout.answer_analysis_custom_layout,
					parent, false);

		}
		// Views are looked up on every bind with no holder cache, which also refreshes the shared
		// TextView fields for this row.
		question = (TextView) view.findViewById(R.id.question_txt);
		ans1 = (TextView) view.findViewById(R.id.answer1_txt);
		ans2 = (TextView) view.findViewById(R.id.answer2_txt);
		ans3 = (TextView) view.findViewById(R.id.answer3_txt);
		ans4 = (TextView) view.findViewById(R.id.answer4_txt);

		img1 = (TextView) view.findViewById(R.id.answer1_img);
		img2 = (TextView) view.findViewById(R.id.answer2_img);
		img3 = (TextView) view.findViewById(R.id.answer3_img);
		img4 = (TextView) view.findViewById(R.id.answer4_img);
		info = (TextView) view.findViewById(R.id.info);

		question.setText(Html.fromHtml(map_list.get(position).get("question")));

		// The no_of_answers value picks how many options show: "5" shows four, "4" shows three and
		// "3" shows two. For example, with "4", answers 1 to 3 get text while ans4 and img4 become
		// INVISIBLE. Any other value changes no option text or visibility, and the recycled view
		// keeps its previous state. A missing no_of_answers key throws NullPointerException.
		if (map_list.get(position).get("no_of_answers")
				.equalsIgnoreCase("5")) {
			// Prefixing with an empty string turns a null answer into the text "null" instead of
			// throwing inside Html.fromHtml.
			ans1.setText(Html.fromHtml(""
					+ map_list.get(position).get("answer1")));
			ans2.setText(Html.fromHtml(""
					+ map_list.get(position).get("answer2")));
			ans3.setText(Html.fromHtml(""
					+ map_list.get(position).get("answer3")));
			ans4.setText(Html.fromHtml(""
					+ map_list.get(position).get("answer4")));

			ans1.setVisibility(View.VISIBLE);
			ans2.setVisibility(View.VISIBLE);
			ans3.setVisibility(View.VISIBLE);
			ans4.setVisibility(View.VISIBLE);

			img1.setVisibility(View.VISIBLE);
			img2.setVisibility(View.VISIBLE);
			img3.setVisibility(View.VISIBLE);
			img4.setVisibility(View.VISIBLE);
		} else if (map_list.get(position).get("no_of_answers")
				.equalsIgnoreCase("4")) {
			ans1.setText(Html.fromHtml(""
					+ map_list.get(position).get("answer1")));
			ans2.setText(Html.fromHtml(""
					+ map_list.get(position).get("answer2")));
			ans3.setText(Html.fromHtml(""
					+ map_list.get(position).get("answer3")));

			ans1.setVisibility(View.VISIBLE);
			ans2.setVisibility(View.VISIBLE);
			ans3.setVisibility(View.VISIBLE);
			ans4.setVisibility(View.INVISIBLE);

			img1.setVisibility(View.VISIBLE);
			img2.setVisibility(View.VISIBLE);
			img3.setVisibility(View.VISIBLE);
			img4.setVisibility(View.INVISIBLE);
		} else if (map_list.get(position).get("no_of_answers")
				.equalsIgnoreCase("3")) {
			ans1.setText(Html.fromHtml(""
					+ map_list.get(position).get("answer1")));
			ans2.setText(Html.fromHtml(""
					+ map_list.get(position).get("answer2")));

			ans1.setVisibility(View.VISIBLE);
			ans2.setVisibility(View.VISIBLE);
			ans3.setVisibility(View.INVISIBLE);
			ans4.setVisibility(View.INVISIBLE);

			img1.setVisibility(View.VISIBLE);
			img2.setVisibility(View.VISIBLE);
			img3.setVisibility(View.INVISIBLE);
			img4.setVisibility(View.INVISIBLE);
		}

		// A new listener is attached on each bind and captures the final position, so a tap reads
		// the map at that position when it happens.
		info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, user_timing "42" becomes "42 Secs". A missing key gives "null
				// Secs".
				time_taken_value = map_list.get(position).get("user_timing")
						+ " " + "Secs";

				question_id = map_list.get(position).get("question_id")
						.toString();

				Log.e("TESTER ", "question_id > " + question_id);

				// A fresh task is created per tap because an AsyncTask instance can be executed
				// only once.
				new fetch_report().execute(question_id);
			}
		});

		// Every badge is reset to the neutral violet and black style first, because a recycled row
		// may still carry red or green from the row it showed before.
		img1.setBackgroundResource(R.drawable.bg_gradient_violet);
		img1.setTextColor(Color.BLACK);

		img2.setBackgroundResource(R.drawable.bg_gradient_violet);
		img2.setTextColor(Color.BLACK);

		img3.setBackgroundResource(R.drawable.bg_gradient_violet);
		img3.setTextColor(Color.BLACK);

		img4.setBackgroundResource(R.drawable.bg_gradient_violet);
		img4.setTextColor(Color.BLACK);

		// Answers are matched by text, ignoring case, not by index. Red for the user's pick is
		// applied before green for the correct answer, so when both match the same option it ends
		// up green. For example, user_answer equal to answer1 and correct_answer equal to answer3
		// gives img1 red and img3 green. Within each else-if chain only the first matching option
		// is marked.
		if (map_list.get(position).get("no_of_answers")
				.equalsIgnoreCase("5")) {

			// A null user_answer skips the red marking entirely. correct_answer has no null check,
			// so every row map must contain it.
			if (map_list.get(position).get("user_answer") != null) {
				if (map_list.get(position)
						.get("user_answer")
						.equalsIgnoreCase(
								map_list.get(position).get("answer1"))) {
					img1.setBackgroundResource(R.drawable.bg_gradient_red);
					img1.setVisibility(View.VISIBLE);
					img1.setTextColor(Color.WHITE);
				} else if (map_list.get(position)
						.get("user_answer")
						.equalsIgnoreCase(
								map_list.get(position).get("answer2"))) {
					img2.setBackgroundResource(R.drawable.bg_gradient_red);
					img2.setVisibility(View.VISIBLE);
					img2.setTextColor(Color.WHITE);
				} else if (map_list.get(position)
						.get("user_answer")
						.equalsIgnoreCase(
								map_list.get(position).get("answer3"))) {
					img3.setBackgroundResource(R.drawable.bg_gradient_red);
					img3.setVisibility(View.VISIBLE);
					img3.setTextColor(Color.WHITE);
				} else if (map_list.get(position)
						.get("user_answer")
						.equalsIgnoreCase(
								map_list.get(position).get("answer4"))) {
					img4.setBackgroundResource(R.drawable.bg_gradient_red);
					img4.setVisibility(View.VISIBLE);
					img4.setTextColor(Color.WHITE);
				}
			}

			// A correct_answer equal to this literal marker skips the green marking, leaving only
			// the neutral or red badges.
			if (!map_list.get(position)
					.get("correct_answer")
					.equalsIgnoreCase("!=!not answered!=!")) {
				if (map_list.get(position)
						.get("correct_answer")
						.equalsIgnoreCase(
								map_list.get(position).get("answer1"))) {
					img1.setBackgroundResource(R.drawable.bg_gradient_green);
					img1.setVisibility(View.VISIBLE);
					img1.setTextColor(Color.WHITE);
				} else if (map_list.get(position)
						.get("correct_answer")
						.equalsIgnoreCase(
								map_list.get(position).get("answer2"))) {
					img2.setBackgroundResource(R.drawable.bg_gradient_green);
					img2.setVisibility(View.VISIBLE);
					img2.setTextColor(Color.WHITE);
				} else if (map_list.get(position)
						.get("correct_answer")
						.equalsIgnoreCase(
								map_list.get(position).get("answer3"))) {
					img3.setBackgroundResource(R.drawable.bg_gradient_green);
					img3.setVisibility(View.VISIBLE);
					img3.setTextColor(Color.WHITE);
				} else if (map_list.get(position)
						.get("correct_answer")
						.equalsIgnoreCase(
								map_list.get(position).get("answer4"))) {
					img4.setBackgroundResource(R.drawable.bg_gradient_green);
					img4.setVisibility(View.VISIBLE);
					img4.setTextColor(Color.WHITE);
				}
			}

		} else if (map_list.get(position).get("no_of_answers")
				.equalsIgnoreCase("4")) {

			// Only answers 1 to 3 are compared here, matching the three options made visible above
			// for this count.
			if (map_list.get(position).get("user_answer") != null) {
				if (map_list.get(position)
						.get("user_answer")
						.equalsIgnoreCase(
								map_list.get(position).get("answer1"))) {
					img1.setBackgroundResource(R.drawable.bg_gradient_red);
					img1.setVisibility(View.VISIBLE);
					img1.setTextColor(Color.WHITE);
				} else if (map_list.get(position)
						.get("user_answer")
						.equalsIgnoreCase(
								map_list.get(position).get("answer2"))) {
					img2.setBackgroundResource(R.drawable.bg_gradient_red);
					img2.setVisibility(View.VISIBLE);
					img2.setTextColor(Color.WHITE);
				} else if (map_list.get(position)
						.get("user_answer")
						.equalsIgnoreCase(
								map_list.get(position).get("answer3"))) {
					img3.setBackgroundResource(R.drawable.bg_gradient_red);
					img3.setVisibility(View.VISIBLE);
					img3.setTextColor(Color.WHITE);
				}
			}

			if (!map_list.get(position)
					.get("correct_answer")
					.equalsIgnoreCase("!=!not answered!=!")) {
				if (map_list.get(position)
						.get("correct_answer")
						.equalsIgnoreCase(
								map_list.get(position).get("answer1"))) {
					img1.setBackgroundResource(R.drawable.bg_gradient_green);
					img1.setVisibility(View.VISIBLE);
					img1.setTextColor(Color.WHITE);
				} else if (map_list.get(position)
						.get("correct_answer")
						.equalsIgnoreCase(
								map_list.get(position).get("answer2"))) {
					img2.setBackgroundResource(R.drawable.bg_gradient_green);
					img2.setVisibility(View.VISIBLE);
					img2.setTextColor(Color.WHITE);
				} else if (map_list.get(position)
						.get("correct_answer")
						.equalsIgnoreCase(
								map_list.get(position).get("answer3"))) {
					img3.setBackgroundResource(R.drawable.bg_gradient_green);
					img3.setVisibility(View.VISIBLE);
					img3.setTextColor(Color.WHITE);
				}
			}

		} else if (map_list.get(position).get("no_of_answers")
				.equalsIgnoreCase("3")) {

			if (map_list.get(position).get("user_answer") != null) {
				if (map_list.get(position)
						.get("user_answer")
						.equalsIgnoreCase(
								map_list.get(position).get("answer1"))) {
					img1.setBackgroundResource(R.drawable.bg_gradient_red);
					img1.setVisibility(View.VISIBLE);
					img1.setTextColor(Color.WHITE);
				} else if (map_list.get(position)
						.get("user_answer")
						.equalsIgnoreCase(
								map_list.get(position).get("answer2"))) {
					img2.setBackgroundResource(R.drawable.bg_gradient_red);
					img2.setVisibility(View.VISIBLE);
					img2.setTextColor(Color.WHITE);
				}
			}

			if (!map_list.get(position)
					.get("correct_answer")
					.equalsIgnoreCase("!=!not answered!=!")) {
				if (map_list.get(position)
						.get("correct_answer")
						.equalsIgnoreCase(
								map_list.get(position).get("answer1"))) {
					img1.setBackgroundResource(R.drawable.bg_gradient_green);
					img1.setVisibility(View.VISIBLE);
					img1.setTextColor(Color.WHITE);
				}
				// Here the two green checks are independent ifs rather than an else-if, so if
				// answer1 and answer2 have the same text, both badges turn green.
				if (map_list.get(position)
						.get("correct_answer")
						.equalsIgnoreCase(
								map_list.get(position).get("answer2"))) {
					img2.setBackgroundResource(R.drawable.bg_gradient_green);
					img2.setVisibility(View.VISIBLE);
					img2.setTextColor(Color.WHITE);
				}
			}

		}

		return view;
	}

	/**
	 * Results travel back through the fields avg_val, percent_val and failed rather than the
	 * return value, and onPostExecute reads them from those fields.
	 */
	class fetch_report extends AsyncTask<String, Void, String> {
		private JSONObject values;
		String res, percent_val, avg_val;
		ProgressDialog pd;
		boolean failed;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so it blocks the screen until onPostExecute
			// dismisses it.
			pd = new ProgressDialog(con);
			pd.setMessage("Loading report...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();

		}

		@Override
		protected String doInBackground(String... ques_id) {
			// Without a connection nothing is fetched and failed stays false. onPostExecute
			// therefore still opens the report dialog, falling back to "0%" and "0 Mins".
			if (ConfigApp.isInternetAvailable(con)) {

				// A stored page key chooses the endpoint: "MOCKEXAM", compared ignoring case, uses
				// the POST route that sends the question id, and any other value uses the GET
				// route.
				if (ConfigApp.getKey(con,
						ConfigApp.TEST_ANALYSIS_GRAPHICS_PAGE).equalsIgnoreCase(
						"MOCKEXAM")) {
					jParser = new JSONParser();
					String url_mock = ConfigApp.BASEURL
							+ "index.php/capp/mock_answer_analysis_data";

					urlParams.put("reg_id",
							ConfigApp.getKey(con, ConfigApp.REG_ID));
					urlParams.put("course_id", course_id);
					urlParams.put("exam_chapter_id", exam_chap_id);
					urlParams.put("exam_result_id", result_id);
					urlParams.put("question_id", ques_id[0]);

					System.out.println("Exam answer report adata1 : "
							+ ConfigApp.getKey(con, ConfigApp.REG_ID));
					System.out.println("Exam answer report adata2 : "
							+ course_id);
					System.out.println("Exam answer report adata3 : "
							+ exam_chap_id);
					System.out.println("Exam answer report adata4 : "
							+ result_id);
					System.out.println("Exam answer report adata5 : "
							+ ques_id[0]);

					values = jParser.getJSONObjectFromUrlPost(url_mock,
							urlParams);
					Log.e("Exam Answer Wise ", ">> " + url_mock);
					System.out.println("Get Exam Answer Report avalue1 : "
							+ values);

					try {

						// average_time is read before the array, so a response missing
						// correct_ans_percent still sets avg_val before the JSONException sets
						// failed.
						avg_val = values.getString("average_time");

						JSONArray array1 = values
								.getJSONArray("correct_ans_percent");

						if (array1.length() > 0) {
							// Every entry is scanned without a break, so the last entry whose
							// QUS_ID matches wins. For example, entries with QUS_ID 7 and 12 and a
							// requested id "12" take the percentage of entry 12. With no match,
							// percent_val stays null and the dialog shows "0%".
							for (int i = 0; i < array1.length(); i++) {

								// The values field is overwritten with each array entry, so after
								// the loop it no longer holds the full response.
								values = array1.getJSONObject(i);
								Log.e("QUES ID",
										values.getString("QUS_ID") + "NEED >>"
												+ ques_id[0]);

								if (values.getString("QUS_ID").toString()
										.equalsIgnoreCase(ques_id[0])) {
									percent_val = values.getString(
											"CORRECT_PRECENTAGE").toString();
								}
							}

						}

					} catch (JSONException e) {
						e.printStackTrace();
						// A missing or mistyped key sets failed, which makes onPostExecute show a
						// toast instead of the dialog.
						failed = true;
					}

				}

				else {
					jParser = new JSONParser();
					// The GET path carries reg id, course, chapter and result ids but no question
					// id. The response covers many questions, and the loop below picks out the
					// tapped one.
					String url_single = ConfigApp.BASEURL
							+ "index.php/capp/answer_analysis_data/"
							+ ConfigApp.getKey(con, ConfigApp.REG_ID) + "/"
							+ course_id + "/" + exam_chap_id + "/" + result_id;

					Log.e("Answer Report URL", url_single);

					OkHttpClient client = new OkHttpClient();
					Request request = new Request.Builder()
							.url(url_single)
							.build();
					try {
						// A synchronous execute is used because doInBackground already runs off
						// the main thread.
						Response response = client.newCall(request)
								.execute();
						// The whole body is read into one string before parsing.
						String jsonData = response.body().string();

						try {

							JSONObject object = new JSONObject(jsonData);

							avg_val = object.getString("average_time");

							JSONArray array1 = object
									.getJSONArray("correct_ans_percent");

							if (array1.length() > 0) {
								for (int i = 0; i < array1.length(); i++) {

									values = array1.getJSONObject(i);
									Log.e("QUES ID",
											values.getString("QUS_ID")
													+ "NEED >>" + ques_id[0]);

									if (values.getString("QUS_ID").toString()
											.equalsIgnoreCase(ques_id[0])) {
										percent_val = values.getString(
												"CORRECT_PRECENTAGE")
												.toString();
									}
								}

							}

						} catch (JSONException e) {
							e.printStackTrace();
							failed = true;
						}
					} catch (IOException e1) {
						// Network or read errors also set failed, which leads to the toast rather
						// than the dialog.
						e1.printStackTrace();
						failed = true;
					}

				}

			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed before the failure check, so it closes on both
			// outcomes.
			pd.dismiss();
			if (failed) {
				Toast.makeText(con, "Unable to load report",
						Toast.LENGTH_SHORT).show();
				return;
			}

			final Dialog dialog = new Dialog(con);
			// The dialog has no title, and its window background is transparent so that only the
			// alert_answer layout is visible.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			dialog.setCancelable(true);

			dialog.setContentView(R.layout.alert_answer);

			// time_taken is bound here to the dialog's view, not to a list row.
			time_taken = (TextView) dialog.findViewById(R.id.time_taken);

			final TextView averageh = (TextView) dialog.findViewById(R.id.avera);
			final TextView percenth = (TextView) dialog
					.findViewById(R.id.percent);

			time_taken.setText(time_taken_value);
			// Both a Java null and the literal text "null" fall back to "0%". For example, "75" is
			// shown as "75%".
			if (percent_val == null || percent_val.equalsIgnoreCase("null")) {
				percenth.setText("0" + "%");
			} else {
				percenth.setText(percent_val + "%");
			}

			// The average is shown as received with no unit added, while the fallback text is "0
			// Mins".
			if (avg_val == null || avg_val.equalsIgnoreCase("null")) {
				averageh.setText("0 Mins");
			} else {
				averageh.setText(avg_val);
			}

			dialog.show();

		}

	}
}
