/*
 * Shows the signed-in user's profile screen: name, school and role text from stored keys, a
 * circular profile picture, two activity counters and a line chart of recent lesson and exam
 * counts. When a connection is reported, onCreateView starts load_chart and load_stats. load_chart
 * fills three parallel string lists off the main thread, then sizes randomNumbersTab, copies the
 * counts in, builds the lines and date axis, and sets the viewport. load_stats sets the two count
 * fields, which its onPostExecute shows and stores. A photo change first requests runtime
 * permissions, and the callbacks open a chooser that launches UploadPic with request code 350.
 */
package com.lorbevel.srijanpublisher.profile;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fastaccess.permission.base.PermissionFragmentHelper;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.LaunchingActivity;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.data_report.Data_report;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lecho.lib.hellocharts.animation.ChartAnimationListener;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPermissionCallback so permissionFragmentHelper can report permission results to the
 * callback methods at the end of the class.
 */
public class DashboardFragment extends Fragment implements OnPermissionCallback{
    View view;
    JSONParser jParser;
    /**
     * Hold the lesson-total and exam-total responses fetched in load_stats.doInBackground. Both
     * start null until a fetch assigns them.
     */
    JSONArray arr,arr1;
    /**
     * values is reused as the current row object by both loops in load_stats.
     */
    JSONObject values,jsonProductObject;
    TextView name, school, classname, exams_count_txt, studied_count_txt;
    ProgressDialog pd;
    ImageView profile_pic, edit, camera;
    private LinearLayout study_report, test_anlaysis, last_activity;
    Tracker t;
    load_stats lc;
    load_chart chart;
    /**
     * Both counts are written on the background thread in load_stats and read in its
     * onPostExecute.
     */
    int exams_count = 0;
    int studied_count = 0;
    LinearLayout layout;
    private static int RESULT_LOAD_IMG = 1;
    /**
     * Becomes the name of the X axis in generateTimeData. load_chart.onPostExecute sets it to "No
     * data" or back to the default before the chart is rebuilt.
     */
    private String graph_data = "Learning Activity Graph";
    private LineChartView profile_chart;
    private LinearLayout live_dashboard;

    /**
     * Permissions requested before picking a profile photo.
     */
    private static final String[] MULTI_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * Created in onCreate. openCamera, onRequestPermissionsResult and the explanation dialog's
     * Request button all go through this helper.
     */
    private PermissionFragmentHelper permissionFragmentHelper;
    /**
     * Filled in onPermissionNeedExplanation with the entries of MULTI_PERMISSIONS that are still
     * declined.
     */
    private String[] neededPermission;
    /**
     * Holds a built AlertDialog rather than a builder. getAlertDialog creates it once and reuses
     * it afterwards.
     */
    private AlertDialog builder;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default handler for the whole process, so it covers every thread without its
        // own handler, not only this fragment.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));
        //must be initiated on create
        permissionFragmentHelper=PermissionFragmentHelper.getInstance(this);
    }

    /**
     * generateTimeData draws only this many rows of randomNumbersTab: row 0 for lessons and row 1
     * for exams. Rows 2 and 3 are filled but not drawn.
     */
    private int numberOfLines = 2;
    private int maxNumberOfLines = 4;
    /**
     * Starts at 5, which sizes the table before any data arrives. load_chart replaces it with
     * profile_date.size() whenever that list is non-empty.
     */
    private int numberOfPoints = 5;
    /**
     * Indexed [line][point]. Row 0 takes lesson counts and rows 1 to 3 take exam counts. The table
     * is reallocated in load_chart.onPostExecute when the point count changes.
     */
    float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
    /**
     * Parallel lists: index j in each describes the same day. When the server returns exactly one
     * row, profile_date holds one entry more than the two count lists, because today's date is
     * added first.
     */
    ArrayList<String> profile_lesson=new ArrayList<>();
    ArrayList<String> profile_test=new ArrayList<>();
    ArrayList<String> profile_date=new ArrayList<>();



    private boolean hasAxes = true;
    private boolean hasAxesNames = true;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean isFilled = false;
    private boolean hasLabels = true;
    /**
     * Starts false. toggleCubic flips it to true in onCreateView, before any line is built, so the
     * chart lines are drawn cubic.
     */
    private boolean isCubic = false;
    private boolean hasLabelForSelected = false;
    /**
     * Never assigned in this class, so it keeps the default false and the per-point colour branch
     * in generateTimeData is skipped.
     */
    private boolean pointsHaveDifferentColor;
    private LineChartData profile_data;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dashboard_layout, container, false);
        GoogleAnalytics ga = GoogleAnalytics.getInstance(getActivity());
        // Turns Google Analytics logging to verbose for the whole GoogleAnalytics instance, not
        // just this screen.
        ga.getLogger()
                .setLogLevel(Logger.LogLevel.VERBOSE);
        GoogleAnalyticsApp application = (GoogleAnalyticsApp) getActivity()
                .getApplication();
        // This tracker is used by every catch block in the class to send non-fatal exception hits.
        t = application
                .getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("DashboardFragment");
        exams_count_txt = (TextView) view.findViewById(R.id.exam_attended);
        studied_count_txt = (TextView) view.findViewById(R.id.lesson_studied);
        study_report = (LinearLayout) view.findViewById(R.id.study_report_btn);
        test_anlaysis = (LinearLayout) view.findViewById(R.id.test_report_btn);
        last_activity = (LinearLayout) view.findViewById(R.id.last_activity_btn);
        layout = (LinearLayout) view.findViewById(R.id.layout);
        profile_pic = (ImageView) view.findViewById(R.id.profile_pic);
        name = (TextView) view.findViewById(R.id.name);
        classname = (TextView) view.findViewById(R.id.classname);
        school = (TextView) view.findViewById(R.id.school);
        live_dashboard=(LinearLayout)view.findViewById(R.id.live_dashboard);
        name.setText(ConfigApp.getKey(getActivity(), ConfigApp.USERNAME));
        school.setText(ConfigApp.getKey(getActivity(), ConfigApp.SCHOOLNAME));
        // Picks the role label from USER_CATEGORY, ignoring case. S shows the stored board/class
        // name, H shows School Admin, P shows Parent, and T shows Class Teacher when CLASS_TEACHER
        // is Y, otherwise Teacher. Any other value leaves the layout's own text.
        if (ConfigApp.getKey(getActivity(), ConfigApp.USER_CATEGORY)
                .equalsIgnoreCase("S")) {
            classname.setText(ConfigApp.getKey(getActivity(), ConfigApp.BOARDCLASSNAME));
        } else if (ConfigApp.getKey(getActivity(),
                ConfigApp.USER_CATEGORY).equalsIgnoreCase("H")) {
            classname.setText("School Admin");
        } else if (ConfigApp.getKey(getActivity(),
                ConfigApp.USER_CATEGORY).equalsIgnoreCase("P")) {
            classname.setText("Parent");
        } else if (ConfigApp.getKey(getActivity(),
                ConfigApp.USER_CATEGORY).equalsIgnoreCase("T")) {
            if (ConfigApp.getKey(getActivity(),
                    ConfigApp.CLASS_TEACHER).equalsIgnoreCase("Y")) {
                classname.setText("Class Teacher");
            } else {
                classname.setText("Teacher");
            }
        }
        edit = (ImageView) view.findViewById(R.id.edit_profile);
        camera = (ImageView) view.findViewById(R.id.camera);
        // setPicture draws the circular picture first. updateProfilePicView is then handed the
        // same view, so anything it sets on profile_pic replaces the locally drawn circle.
        setPicture();
        ConfigApp.updateProfilePicView(getActivity(), profile_pic);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ConfigApp.isInternetAvailable(getActivity())) {
                    ConfigApp.networkAlerter(getActivity());
                } else {
                    editProfile();
                }
            }
        });

        // Does not open the camera directly. It requests permissions, and the grant callbacks open
        // the Gallery/Camera chooser.
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ConfigApp.isInternetAvailable(getActivity())) {
                    ConfigApp.networkAlerter(getActivity());
                } else {
                    openCamera();
                }
            }
        });

        profile_chart = (LineChartView) view.findViewById(R.id.profile_chart);
        // Tapping a point shows its count in a toast. See profileValueTouchListener.
        profile_chart.setOnValueTouchListener(new profileValueTouchListener());



        // Runs before any data arrives: it flips isCubic to true and animates the viewport to
        // -5..105. resetTimeViewport later sets the final bounds once load_chart finishes.
        toggleCubic();
        // Both tasks start only when a connection is reported. Offline, the chart keeps the
        // zero-filled table and the counters show the cached values set just below.
        if (!ConfigApp.isInternetAvailable(getActivity())) {
            ConfigApp.networkAlerter(getActivity());
        } else {
            chart = new load_chart();
            chart.execute();
            lc = new load_stats();
            lc.execute();
        }
        // Shows the counts saved by the last successful load_stats run. A stored value of "false"
        // shows 0. Any exception shows 0 and also stores "0" for both keys.
        try {
            if (!ConfigApp.getKey(getActivity(), ConfigApp.EXAM_COUNT).equalsIgnoreCase("false")) {
                exams_count_txt.setText(ConfigApp.getKey(getActivity(), ConfigApp.EXAM_COUNT));
            }else{
                exams_count_txt.setText("0");
            }
            if (!ConfigApp.getKey(getActivity(), ConfigApp.STUDIED_COUNT).equalsIgnoreCase("false")) {
                studied_count_txt.setText(ConfigApp.getKey(getActivity(), ConfigApp.STUDIED_COUNT));
            }else{
                studied_count_txt.setText("0");
            }
        }catch (Exception e){
            t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getActivity(), null) // Context
                                    .getDescription(Thread.currentThread().getName(), e)) // The
                    // current
                    // thread
                    // name
                    .setFatal(false).build());
            exams_count_txt.setText("0");
            studied_count_txt.setText("0");
            ConfigApp.putkey(getActivity(),ConfigApp.EXAM_COUNT,"0");
            ConfigApp.putkey(getActivity(),ConfigApp.STUDIED_COUNT,"0");
        }
        ((LaunchingActivity) getActivity()).onSectionAttached("My Profile");
        // Each tile rechecks connectivity at tap time before opening its screen.
        study_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ConfigApp.isInternetAvailable(getActivity())) {
                    ConfigApp.networkAlerter(getActivity());
                } else {
                    startActivity(new Intent(getActivity(), Data_report.class));
                }
            }
        });
        last_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ConfigApp.isInternetAvailable(getActivity())) {
                    ConfigApp.networkAlerter(getActivity());
                } else {
                    startActivity(new Intent(getActivity(), last_activities.class));
                }
            }
        });
        test_anlaysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ConfigApp.isInternetAvailable(getActivity())) {
                    ConfigApp.networkAlerter(getActivity());
                } else {
                    // The analysis screen opens for sibling accounts (SIBLING_ACCOUNT is Y) or
                    // when REG_TYPE is G. Every other account gets the refusal toast.
                    if (ConfigApp.getKey(getActivity(),ConfigApp.SIBLING_ACCOUNT).equalsIgnoreCase("Y")){
                        startActivity(new Intent(getActivity(), Analysis_report.class));
                    }else if (ConfigApp.getKey(getActivity(),ConfigApp.REG_TYPE).equalsIgnoreCase("G")){
                        startActivity(new Intent(getActivity(), Analysis_report.class));
                    }else {
                        Toast.makeText(getActivity(),"Sorry! Parents/Guardian can't access this feature",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Unlike the other tiles, this one shows a short toast instead of ConfigApp.networkAlerter
        // when offline.
        live_dashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ConfigApp.isInternetAvailable(getActivity())){
                    Intent intent=new Intent(getActivity(), LiveDashBoardActivity.class);
                    startActivity(intent);
                }else {
                    Toast.makeText(getContext(),"Network not found",Toast.LENGTH_SHORT).show();
                }
            }
        });


        return view;
    }

    /**
     * Shows the photo-source chooser. Both choices start UploadPic with request code 350, which
     * onActivityResult matches. The "type" extra is 0 for camera and 1 for gallery. Either choice
     * needs external storage to be mounted.
     */
    private void callAction() {
        final CharSequence[] items = {"Gallery",
                "Camera"};
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getContext());
        builder.setTitle("Add Profile Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Matches on the label text, so renaming an entry in items means changing these
                // comparisons too.
                if (items[item].equals("Camera")) {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(getActivity(),
                                UploadPic.class);
                        intent.putExtra("type",0);
                        // 0 for camera
                        // 1 for gallery
                        startActivityForResult(intent, 350);

                    } else {
                        Toast.makeText(getActivity(),
                                "Camera not supported", Toast.LENGTH_LONG)
                                .show();
                    }
                } else if (items[item].equals("Gallery")) {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)) {
                        Intent intent = new Intent(getActivity(),
                                UploadPic.class);
                        intent.putExtra("type",1); // 0
                        // for
                        // camera
                        // 1
                        // for
                        // gallery
                        startActivityForResult(intent, 350);

                    } else {
                        Toast.makeText(getActivity(),
                                "SDCard not available!",
                                Toast.LENGTH_SHORT).show();

                    }

                }
            }
        });
        builder.show();
    }




    /**
     * Asks for storage and camera permissions together. The helper answers through the
     * OnPermissionCallback methods: granted, pre-granted and no-permission-needed all call
     * callAction, while a decline only logs.
     */
    private void openCamera() {
        permissionFragmentHelper
                .setForceAccepting(false) // default is false. its here so you know that it exists.
                .request(MULTI_PERMISSIONS);

    }

    /**
     * Handles only request code 350 with a non-null result Intent, and ignores resultCode. A
     * "status" extra of "true" refreshes the stored picture, the navigation view and then this
     * screen's picture, in that order.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if ((requestCode == 350) && intent != null
                && !intent.getStringExtra("status").isEmpty()) {
            if (intent.getStringExtra("status").equalsIgnoreCase("true")) {
                 ConfigApp.updateProfilePic(getActivity());
                 ConfigApp.updateNavig(getActivity());
                 setPicture();
            }
        }
    }


    /**
     * Returns a copy of the bitmap clipped to a circle. An opaque circle is drawn on a transparent
     * canvas, and SRC_IN then keeps source pixels only inside it. The radius is half the width, so
     * for a 200x100 image the circle is centred at (100,50) with radius 100 and is cut off by the
     * top and bottom edges.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int width = scaleBitmapImage.getWidth();
        int height = scaleBitmapImage.getHeight();
        Bitmap targetBitmap = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(targetBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so everything outside the circle stays
        // transparent in the result.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(width / 2, height / 2, width / 2, paint);
        // With SRC_IN, the image that is drawn next appears only where the circle already has
        // alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaleBitmapImage, rect, rect, paint);
        return targetBitmap;
    }

    /**
     * Draws the picture saved under the app path at Wings/img. It falls back to the
     * profile_monster drawable when storage is not mounted, the file is missing, or anything
     * throws. BitmapFactory.decodeFile returns null for an unreadable file, getRoundedShape then
     * throws on it, and the catch block draws the default image.
     */
    public void setPicture() {
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File image_path = new File(
                        ConfigApp.getPath(getActivity())
                                + "/Wings/img");
                System.out.println("Get set picture : " + image_path.exists());
                if (image_path.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(ConfigApp.getPath(getActivity()) + "/Wings/img");

                    Bitmap circleBitmap = getRoundedShape(bitmap);
                    profile_pic.setImageBitmap(circleBitmap);
                } else {
                    Bitmap real = BitmapFactory.decodeResource(getResources(), R.drawable.profile_monster);
                    Bitmap circleBitmap = getRoundedShape(real);
                    profile_pic.setImageBitmap(circleBitmap);
                }
            } else {
                Bitmap real = BitmapFactory.decodeResource(getResources(), R.drawable.profile_monster);
                Bitmap circleBitmap = getRoundedShape(real);
                profile_pic.setImageBitmap(circleBitmap);
            }
        } catch (Exception e) {
            t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(
                            new StandardExceptionParser(getActivity(), null) // Context
                                    .getDescription(Thread.currentThread().getName(), e)) // The
                    // current
                    // thread
                    // name
                    .setFatal(false).build());
            Bitmap real = BitmapFactory.decodeResource(getResources(), R.drawable.profile_monster);
            Bitmap circleBitmap = getRoundedShape(real);
            profile_pic.setImageBitmap(circleBitmap);
        }

    }


    /**
     * Fetches per-day lesson and exam counts with OkHttp, fills the three lists in doInBackground,
     * then builds and shows the chart in onPostExecute.
     */
    class load_chart extends AsyncTask<Void, Void, String> {
        /**
         * Stays "" unless the body is empty or the literal "null", which sets "no data".
         * onPostExecute uses it only to choose the axis name.
         */
        String ret = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ConfigApp.showProgress(getActivity());
            // Clearing first keeps a repeated run from appending to the previous run's points.
            profile_lesson.clear();
            profile_test.clear();
            profile_date.clear();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String URL = ConfigApp.BASEURL + "index.php/capp/dashboard_last_activities/" + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)+"/chart/5";
            Log.d("DASHBOARD", ">>" + URL);
            // Rechecks connectivity in the background. Offline, the lists stay empty and ret stays
            // "".
            if (ConfigApp.isInternetAvailable(getActivity())) {
                OkHttpClient client = new OkHttpClient();
                try {
                    Request request = new Request.Builder().url(URL).build();
                    Response response = client.newCall(request).execute();
                    String responseData = response.body().string();
                    Log.d("Json Data : ", ">>" +responseData.toString());
                    // An empty body and a literal "null" body both become one zero point labelled
                    // "no data".
                    if (TextUtils.isEmpty(responseData)) {
                        profile_lesson.add("0");
                        profile_test.add("0");
                        profile_date.add("no data");
                        ret = "no data";
                    } else if (responseData.equalsIgnoreCase("null")) {
                        profile_lesson.add("0");
                        profile_test.add("0");
                        profile_date.add("no data");
                        ret = "no data";
                    } else {
                        try {
                            JSONArray jArray = new JSONArray(responseData);
                            Log.d("Json Length : ", ">>" +jArray.length());
                            // With one row, today's date goes in before the row's date. After the
                            // reversal below, the dates read [row date, today] while each count
                            // list holds one value, so the chart gets two points.
                            if (jArray.length()==1){
                                //for single element append today date
                                profile_date.add(ConfigApp.getCurrentDate());
                            }
                            // Each row supplies a studydate, a lesson count and an exam count as
                            // strings. The dates are formatted through ConfigApp.convertDate.
                            if (jArray.length() > 0) {
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject json_data = jArray.getJSONObject(i);
                                    String studydate = json_data.getString("studydate");
                                    String studied_lesson = json_data.getString("num_of_lessons");
                                    String test_attended = json_data.getString("num_of_exam");
                                    profile_lesson.add(studied_lesson);
                                    profile_test.add(test_attended);

                                    profile_date.add(ConfigApp.convertDate(studydate));
                                }
                                //reverse arraylist
                                Collections.reverse(profile_lesson);
                                Collections.reverse(profile_test);
                                Collections.reverse(profile_date);
                            }
                        } catch (JSONException e) {
                            // A parse failure keeps whatever rows were added before it, and those
                            // lists are not reversed.
                            e.printStackTrace();
                        }


                    }
                } catch (IOException e) {
                    // A network failure leaves the lists empty and ret as "".
                    e.printStackTrace();
                }

            }

            return ret;
        }

        /**
         * Runs on the main thread and hides the progress indicator shown in onPreExecute.
         */
        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            ConfigApp.hideProgress();
            try {
                if (results.equalsIgnoreCase("no data")) {
                    graph_data = "No data";
                } else {
                    graph_data = "Learning Activity Graph";
                }
                System.out.println("Get Dashboard Frg 1 : "+profile_date.size());
                // When no dates were collected, numberOfPoints and the table keep their previous
                // size (5 on the first run). The chart then shows that many zero points with no
                // axis labels.
                if (profile_date.size()>0){
                    numberOfPoints=profile_date.size();
                    randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
                }
                System.out.println("Get Dashboard Frg 2 : "+numberOfPoints+" -- "+maxNumberOfLines);
                generateTimeValues();
                TimetoggleFilled();
                // Turns off automatic viewport calculation so the bounds set by resetTimeViewport
                // are kept.
                profile_chart.setViewportCalculationEnabled(false);
                try {
                    resetTimeViewport();
                }catch (Exception e){e.printStackTrace();}




            }catch (Exception e){e.printStackTrace();}
        }
    }

    /**
     * fill chart values from the lesson and test counts
     */
    private void generateTimeValues() {

       // Parses each count string as a float. Row 0 uses profile_lesson and rows 1 to 3 use
       // profile_test. If a list is shorter than numberOfPoints, the exception stops filling and
       // later cells keep 0. For example, with counts ["4"] and two points, row 0 becomes [4, 0].
       try{ for (int i = 0; i < maxNumberOfLines; ++i) {
           System.out.println("Get Dashboard Frg 3 : "+numberOfPoints+" : "+maxNumberOfLines+" : "+i);
            if (i==0) {
                try {
                    for (int j = 0; j < numberOfPoints; ++j) {
                        randomNumbersTab[i][j] = Float.parseFloat(profile_lesson.get(j));
                        System.out.println("Get Dashboard Frg 4 : "+profile_lesson.get(j));
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }else {
                for (int j = 0; j < numberOfPoints; ++j) {
                    randomNumbersTab[i][j] = Float.parseFloat(profile_test.get(j));
                    System.out.println("Get Dashboard Frg 5 : "+profile_test.get(j));
                }
            }
        }}catch (IndexOutOfBoundsException e){e.printStackTrace();}catch (Exception e){e.printStackTrace();}
    }





    /**
     * For lessons ["3","7","2"], top becomes 7 + 10 = 17 and right becomes numberOfPoints - 1 = 2.
     * Only lesson counts set the height. Integer.parseInt throws on a non-integer string, and
     * load_chart.onPostExecute catches that.
     */
    private void resetTimeViewport() {
        // Viewport height runs from 0 to the highest lesson count plus 10
        Viewport v = new Viewport(profile_chart.getMaximumViewport());
        v.bottom = 0;
        v.left = 0;
        v.top = 0;
        for (int i = 0; i < profile_lesson.size(); i++) {
            if (Integer.parseInt(profile_lesson.get(i)) > (int) v.top)
                v.top = Integer.parseInt(profile_lesson.get(i));
        }
        v.top = v.top + 10;
        // The X range runs from 0 to n-1 to match the point indices used as x values in
        // generateTimeData.
        v.right = numberOfPoints - 1;
        profile_chart.setMaximumViewport(v);
        profile_chart.setCurrentViewport(v);
    }

    /**
     * Leaves isFilled as it is and rebuilds the chart data from the current table and flags.
     */
    private void TimetoggleFilled() {
        isFilled = isFilled;
        generateTimeData();
    }



    /**
     * build the chart lines and the date axis
     */
    private void generateTimeData() {

        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < numberOfLines; ++i) {

            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < numberOfPoints; ++j) {
                values.add(new PointValue(j, randomNumbersTab[i][j]));
            }

            Line line = new Line(values);
            line.setColor(ChartUtils.COLORS[i]);
            line.setShape(shape);
            line.setCubic(isCubic);
            line.setFilled(isFilled);
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
            line.setHasLines(hasLines);
            line.setHasPoints(hasPoints);
            if (pointsHaveDifferentColor){
                line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
            }
            lines.add(line);
        }

        profile_data = new LineChartData(lines);

        // Set axis labels
        List<AxisValue> profile_axis_data=new ArrayList<>();
        // Axis label i sits under point i. In the one-row case profile_date has one more entry
        // than the count lists, and it matches the extra zero point.
        for (int i = 0; i < profile_date.size(); i++){
            profile_axis_data.add(new AxisValue(i).setLabel(String.valueOf(profile_date.get(i))));
        }
        if (hasAxes) {
            Axis profile_axisX = new Axis(profile_axis_data).setHasLines(true);
            Axis axisY = new Axis().setHasLines(true);
            if (hasAxesNames) {
                profile_axisX.setName(graph_data);
                profile_axisX.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
                profile_axisX.setTextSize(12);
                axisY.setName("");
                axisY.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
                axisY.setTextSize(14);

            }
            profile_data.setAxisXBottom(profile_axisX);
            profile_data.setAxisYLeft(axisY);
        } else {
            profile_data.setAxisXBottom(null);
            profile_data.setAxisYLeft(null);
        }

        profile_data.setBaseValue(Float.NEGATIVE_INFINITY);
        profile_chart.setLineChartData(profile_data);

    }



    private class profileValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {

            if (pointIndex == 0) {
                if (lineIndex == 0) {
                    Toast.makeText(getActivity(),"Lesson Studied : "+(int)value.getY(),Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(),"Exam Attended : "+(int)value.getY(),Toast.LENGTH_SHORT).show();
                }

            }else if (pointIndex == 1) {
                if (lineIndex == 0) {
                    Toast.makeText(getActivity(),"Lesson Studied : "+(int)value.getY(),Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(),"Exam Attended : "+(int)value.getY(),Toast.LENGTH_SHORT).show();
                }

            }else if (pointIndex == 2) {
                if (lineIndex == 0) {
                    Toast.makeText(getActivity(),"Lesson Studied : "+(int)value.getY(),Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(),"Exam Attended : "+(int)value.getY(),Toast.LENGTH_SHORT).show();
                }

            }else if (pointIndex == 3) {
                if (lineIndex == 0) {
                    Toast.makeText(getActivity(),"Lesson Studied : "+(int)value.getY(),Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(),"Exam Attended : "+(int)value.getY(),Toast.LENGTH_SHORT).show();
                }

            }else if (pointIndex == 4) {
                if (lineIndex == 0) {
                    Toast.makeText(getActivity(),"Lesson Studied : "+(int)value.getY(),Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(),"Exam Attended : "+(int)value.getY(),Toast.LENGTH_SHORT).show();
                }

            }

        }

        /**
         * Deselection has no effect.
         */
        @Override
        public void onValueDeselected() {

        }

    }



    /**
     * Flips isCubic. From onCreateView it goes from false to true, so the first branch animates
     * the maximum viewport to -5..105. The flat branch applies 0..100 as the maximum only after
     * its animation ends, then removes its own listener.
     */
    private void toggleCubic() {
        isCubic = !isCubic;

        if (isCubic) {
            final Viewport maxv = new Viewport(profile_chart.getMaximumViewport());
            maxv.bottom = -5;
            maxv.top = 105;
            profile_chart.setMaximumViewport(maxv);
            profile_chart.setCurrentViewportWithAnimation(maxv);
        } else {
            final Viewport flatViewport = new Viewport(profile_chart.getMaximumViewport());
            flatViewport.bottom = 0;
            flatViewport.top = 100;
            profile_chart.setViewportAnimationListener(new ChartAnimationListener() {

                @Override
                public void onAnimationStarted() {
                }

                @Override
                public void onAnimationFinished() {
                    profile_chart.setMaximumViewport(flatViewport);
                    profile_chart.setViewportAnimationListener(null);
                }
            });
            profile_chart.setCurrentViewportWithAnimation(flatViewport);
        }

    }

    /**
     * Only acts when STATUS is "true". REG_TYPE F gets a non-cancellable notice; every other type
     * opens EditProfile. With any other STATUS the tap does nothing.
     */
    private void editProfile() {
        if (ConfigApp.isInternetAvailable(getActivity())) {
            if (ConfigApp.getKey(getActivity(), ConfigApp.STATUS).equalsIgnoreCase("true")) {
                if (!ConfigApp.getKey(getActivity(),ConfigApp.REG_TYPE).equalsIgnoreCase("F")){
                    startActivity(new Intent(getActivity(), EditProfile.class));
                }else if(ConfigApp.getKey(getActivity(),ConfigApp.REG_TYPE).equalsIgnoreCase("F")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Alert!");
                    builder.setCancelable(false);
                    builder.setMessage("Edit Profile has been disabled for free users");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();
                }

            }
        } else {
            Toast.makeText(getActivity(), "Network not found", Toast.LENGTH_SHORT)
                    .show();
        }
    }


    /**
     * Makes two sequential JSONParser fetches: lesson totals, then exam totals. Each count comes
     * from the "total" of the last object in its array, because the loop overwrites it. For
     * example, [{"total":3},{"total":8}] gives 8.
     */
    class load_stats extends AsyncTask<Void, Void, String> {
        String ret = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Offline, arr is not assigned. On a first run it is still null, so arr.length()
            // throws, the outer catch reports it, and ret becomes "Something wrong".
            if (ConfigApp.isInternetAvailable(getActivity())) {
                jParser = new JSONParser();
                arr = jParser
                        .getJSONArrayFromUrl_Using_brackets(ConfigApp.BASEURL+"index.php/capp/total_studied_lessons/"
                                + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
            }
                try {
                    if (arr.length() > 0) {
                        try {
                            for (int j = 0; j < arr.length(); j++) {
                                values = arr.getJSONObject(j);
                                studied_count = values.getInt("total");
                            }
                        } catch (JSONException e) {
                            t.send(new HitBuilders.ExceptionBuilder()
                                    .setDescription(
                                            new StandardExceptionParser(getActivity(), null) // Context
                                                    .getDescription(Thread.currentThread().getName(), e)) // The
                                    // current
                                    // thread
                                    // name
                                    .setFatal(false).build());
                            Log.e("Error Message", e.getMessage());
                            ret = "Something wrong";
                        }
                    } else if (arr.length() == 0) {
                        ret = "no values";
                    }

                } catch (Exception e) {
                    t.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(
                                    new StandardExceptionParser(getActivity(), null) // Context
                                            .getDescription(Thread.currentThread().getName(), e)) // The
                            // current
                            // thread
                            // name
                            .setFatal(false).build());
                    ret = "Something wrong";
                }


            if (ConfigApp.isInternetAvailable(getActivity())) {
                jParser = new JSONParser();
                arr1 = jParser.getJSONArrayFromUrl_Using_brackets(ConfigApp.BASEURL+"index.php/capp/attended_all_exams/"
                        + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID));
            }
            try {
                if (arr1.length() > 0) {
                    try {
                        for (int j = 0; j < arr1.length(); j++) {
                            values = arr1.getJSONObject(j);

                                exams_count = values.getInt("total");


                        }
                    } catch (JSONException e) {
                        t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(getActivity(), null) // Context
                                                .getDescription(Thread.currentThread().getName(), e)) // The
                                // current
                                // thread
                                // name
                                .setFatal(false).build());
                        ret = "Something wrong";
                    }
                } else if (arr1.length() == 0) {
                    exams_count = 0;
                }

            } catch (Exception e) {
                t.send(new HitBuilders.ExceptionBuilder()
                        .setDescription(
                                new StandardExceptionParser(getActivity(), null) // Context
                                        .getDescription(Thread.currentThread().getName(), e)) // The
                        // current
                        // thread
                        // name
                        .setFatal(false).build());
                ret = "Something wrong";
            }


            // "" means both totals were read. "no values" shows zeros without storing them.
            // "Something wrong" leaves the cached counter text in place.
            return ret;
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            // The task can finish after the fragment has detached, so it returns before touching
            // views or stored keys.
            if (getActivity()==null){
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }else if (results.equalsIgnoreCase("")){
                exams_count_txt.setText(""+exams_count);
                studied_count_txt.setText(""+studied_count);
                ConfigApp.putkey(getActivity(),ConfigApp.EXAM_COUNT,""+exams_count);
                ConfigApp.putkey(getActivity(),ConfigApp.STUDIED_COUNT,""+studied_count);
            }else if (results.equalsIgnoreCase("no values")){
                exams_count_txt.setText("0");
                studied_count_txt.setText("0");
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only load_stats is cancelled; load_chart keeps running. A cancelled AsyncTask skips
        // onPostExecute, so the counters are not updated.
        if (lc!=null){
            lc.cancel(true);
        }

        // Paired with reportActivityStart in onStart, so analytics sees this screen's visible
        // period.
        GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());

    }
    /*************************************************************
     *SINCE MARSHMALLOW, WE NEED THIS BOILER PLATE!
     ****************************************************************/

    /**
     * whenever a request has been approved, or declined, you must call this method. Add this code snippet
     */
    @Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Hands the result to the helper, which calls back one of the OnPermissionCallback methods
        // below.
        Log.e("Runtime Permission", "onRequestPermissionsResult() " + Arrays.toString(permissions) + "\nRequest Code: " + requestCode + "\nGrand Results: " + grantResults);
        permissionFragmentHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Granted, pre-granted and pre-Marshmallow outcomes all go straight to the photo-source
     * chooser.
     */
    @Override public void onPermissionGranted(@NonNull String[] permissionName) {
        callAction();
        Log.e("Runtime Permission", "onPermissionGranted() " + Arrays.toString(permissionName));

    }

    /**
     * A plain decline only logs, so no chooser appears.
     */
    @Override public void onPermissionDeclined(@NonNull String[] permissionName) {
        Log.e("Runtime Permission", "onPermissionDeclined() " + Arrays.toString(permissionName));
    }

    @Override public void onPermissionPreGranted(@NonNull String permissionsName) {
        callAction();
        Log.e("Runtime Permission", "onPermissionPreGranted() " + permissionsName);
    }

    /**
     * Builds a newline-separated list of the still-declined permissions and shows the explanation
     * dialog. Its Request button asks again through requestAfterExplanation.
     */
    @Override public void onPermissionNeedExplanation(@NonNull String permissionName) {
        Log.e("Runtime Permission", "onPermissionNeedExplanation() " + permissionName);
        neededPermission = PermissionHelper.declinedPermissions(getActivity(), MULTI_PERMISSIONS);
        StringBuilder sb = new StringBuilder(neededPermission.length);
        if (neededPermission.length > 0) {
            for (String item : neededPermission) {
                sb.append(item).append("\n");
            }
        }
        Log.e("Runtime Permission", "Permission( " + sb.toString() + " ) needs Explanation");
        AlertDialog alertDialog = getAlertDialog(neededPermission, sb.toString());
        // The dialog instance is cached, so this check stops it from being shown a second time
        // while it is already open.
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Only logs. The chooser is not reachable until the permission is granted from the system
     * settings.
     */
    @Override public void onPermissionReallyDeclined(@NonNull String permissionName) {
        Log.e("Runtime Permission", "onPermissionReallyDeclined() " + permissionName + "\nCan only be granted from settingsScreen");
    }

    @Override public void onNoPermissionNeeded() {
        callAction();
        Log.e("Runtime Permission", "onNoPermissionNeeded() fallback for pre Marshmallow ");
    }

    /**
     * Creates the dialog once and caches it in builder. Each call replaces the positive button's
     * listener and the message, so the dialog always requests the latest set of declined
     * permissions.
     */
    public AlertDialog getAlertDialog(@NonNull final String[] permissions, String permissionMessage) {
        if (builder == null) {
            builder = new android.support.v7.app.AlertDialog.Builder(getActivity())
                    .setTitle("Permission Needs Explanation")
                    .create();
        }
        builder.setButton(DialogInterface.BUTTON_POSITIVE, "Request", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                permissionFragmentHelper.requestAfterExplanation(permissions);
            }
        });
        builder.setMessage("Permissions need explanation (" + permissionMessage + ")");
        return builder;
    }




}
