/*
 * Shows the signed-in user's account screen: profile photo, name, email, board/class, plan label
 * and subscription expiry, read through ConfigApp.getKey, plus buttons for renewal, pricing,
 * referrals and beneficiaries. Editing the photo runs a runtime permission request, then
 * callAction's Gallery/Camera chooser, then UploadPic under request code 350, and finally
 * onActivityResult, which redraws the photo through setPicture. The renewal button either opens a
 * plan dialog or starts UpdateTypeofRole, which fetches sibling accounts off the main thread and
 * then lists them through SibilingAccAdapter or goes straight to payment. MoneyBackGarendy posts
 * the registration id to a server endpoint and shows or stores the reply. The AsyncTasks and the
 * activity share fields such as urlParams_map, arr, sibiling_list and jsonSiblObject.
 */
package com.lorbevel.srijanpublisher.register;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.LaunchingActivity;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.pages.DonorBenefyActivity;
import com.lorbevel.srijanpublisher.profile.AddAccountUpgrade;
import com.lorbevel.srijanpublisher.profile.UploadPic;
import com.lorbevel.srijanpublisher.referrals.MyReferralModule;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnPermissionCallback so that PermissionHelper, created in onCreate, can report the
 * outcome of the storage and camera request back to the onPermission methods further down.
 */
public class My_Account extends AppCompatActivity implements OnPermissionCallback{
    ImageView profile_pic,profilepic_editimg;
    private InputStream is;
    TextView name,email,subs,online_btn,board_classtv;
    Button access_btn, pricing_plan,money_back_garendy;
    private ArrayAdapter<String> siblRole_adapter;
    private Activity activity;
    private Handler handler;
    Tracker t;
    /**
     * POST parameters for the getchildinfos request. onPreExecute clears them before each lookup,
     * so only the current reg_id is sent.
     */
    private HashMap<String, String> urlParams_map = new HashMap<String, String>();
    private JSONParser jParser;
    /**
     * Holds the array from the latest child-info fetch. It starts empty, so before any successful
     * fetch the parsing loop runs zero times and onPostExecute goes straight to the payment
     * screen. It is replaced only when the background network check passes.
     */
    private JSONArray arr = new JSONArray();
    private LinearLayout my_button_lv,act_myreferral,act_mybenefi;
    private Bundle bundle;
    /**
     * A single explanation dialog, created lazily by getAlertDialog and then reused, so repeated
     * explanation callbacks update one dialog instead of stacking several.
     */
    private AlertDialog builder;
    // LogCat tag
    private static final String TAG = "Runtime Permission";
    ImageView myaccount_backbtnimg,myaccount_historyimg;
 TextView myaccount_reqtype;
    /**
     * Filled in onPermissionNeedExplanation with the entries of MULTI_PERMISSIONS that the helper
     * reports as declined.
     */
    private String[] neededPermission;
    private PermissionHelper permissionHelper;
    // indicate with permissions will request
    private static final String[] MULTI_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    /**
     * Holds the element being parsed in UpdateTypeofRole.doInBackground. It is written on the
     * background thread and is overwritten on each loop pass.
     */
    JSONObject jsonSiblObject;
    /**
     * Rows with the keys REG_ID and FIRST_NAME. UpdateTypeofRole fills the list, and
     * loadAlertRecycler passes the same list object to the adapter. startRoleLookup and
     * onPreExecute both clear it before a new fetch.
     */
    private ArrayList<HashMap<String, String>> sibiling_list = new ArrayList<HashMap<String, String>>();
    /**
     * The most recently started lookup. startRoleLookup reads its status so that a second run
     * cannot begin while one is still pending or running.
     */
    private UpdateTypeofRole roleTask;

    /**
     * Builds the whole screen in one pass: analytics, view lookup, visibility rules taken from the
     * stored registration values, subscription text, the profile image, every click listener and,
     * for free or promo users, the delayed reasons dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs ExceptionHandler as the process-wide default before anything else runs, so a
        // crash during the rest of setup reaches it.
        Thread.setDefaultUncaughtExceptionHandler(
                new ExceptionHandler(this));
        setContentView(R.layout.my_account_layout);
        this.activity = this;
        // Binds the permission helper to this activity. Its results come back through the
        // OnPermissionCallback methods, not through a return value.
        this.permissionHelper = PermissionHelper.getInstance(activity);
        GoogleAnalytics.getInstance(My_Account.this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        // The cast requires the application class to be GoogleAnalyticsApp. The tracker is kept in
        // t and is also used later to report non-fatal exceptions.
        t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("My_Account");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        profile_pic     = findViewById(R.id.profile_pic);
        profilepic_editimg  = findViewById(R.id.profilepic_editimg);
        name            = findViewById(R.id.name);
        email           = findViewById(R.id.email);
        subs            = findViewById(R.id.subs);
        board_classtv   = findViewById(R.id.board_classtv);
        access_btn      = findViewById(R.id.access_code);
        online_btn      = findViewById(R.id.buy_subs);
        pricing_plan    = findViewById(R.id.pricing_plan);
        money_back_garendy= findViewById(R.id.money_back_garendy);
        myaccount_reqtype= findViewById(R.id.myaccount_reqtype);
        my_button_lv    = findViewById(R.id.my_button_lv);
        act_myreferral  = findViewById(R.id.act_myreferral);
        act_mybenefi    = findViewById(R.id.act_mybenefi);
        myaccount_backbtnimg=findViewById(R.id.myaccount_backbtnimg);
        myaccount_historyimg=findViewById(R.id.myaccount_historyimg);
        myaccount_backbtnimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
// ACtivity for class and board name
        if (!ConfigApp.getKey(activity,ConfigApp.BOARDCLASSNAME).equalsIgnoreCase("false")){
            // The stored literal string "false" means that no board/class name is available, so
            // the label is hidden in that case.
            board_classtv.setText(ConfigApp.getKey(activity,ConfigApp.BOARDCLASSNAME));
            board_classtv.setVisibility(View.VISIBLE);
        }else {
            board_classtv.setVisibility(View.GONE);
        }
        System.out.println("Get menu my account : "+ConfigApp.getKey(getApplicationContext(),ConfigApp.REG_TYPE));

        // This block runs after the board/class check and overrides its visibility. Any REG_TYPE
        // other than "G" shows the label even when the stored name was "false", and "G" hides the
        // label and also hides the history icon.
        if (!ConfigApp.getKey(getApplicationContext(),ConfigApp.REG_TYPE).equalsIgnoreCase("G")){
            myaccount_historyimg.setVisibility(View.VISIBLE);
            board_classtv.setVisibility(View.VISIBLE);
        }else {
            myaccount_historyimg.setVisibility(View.INVISIBLE);
            board_classtv.setVisibility(View.GONE);
        }
        myaccount_historyimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(My_Account.this,Payment_History.class);
                startActivity(in);
            }
        });

        // The photo flow first requires a network connection. It then asks for all three
        // permissions at once, and the helper's callbacks decide whether callAction opens the
        // picker.
        profilepic_editimg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (!ConfigApp.isInternetAvailable(activity)) {
                    ConfigApp.networkAlerter(activity);
                }else {
                    // The granted, pre-granted and no-permission-needed callbacks each lead to
                    // callAction. The declined callbacks only log or show an explanation.
                    permissionHelper.setForceAccepting(false).request(MULTI_PERMISSIONS);
                }
            }
        });
        // Hides the access-code button, the money-back button and the button row by default. The
        // money-back visibility is decided again in the date block below.
        access_btn.setVisibility(View.GONE);
        money_back_garendy.setVisibility(View.GONE);
        my_button_lv.setVisibility(View.GONE);
        // Both branches make the buy button visible, so ADD_ACCOUNT does not change its visibility
        // at this point.
        if (ConfigApp.getKey(getApplicationContext(), ConfigApp.ADD_ACCOUNT).equalsIgnoreCase("Y")){
            online_btn.setVisibility(View.VISIBLE);
        }else {
            online_btn.setVisibility(View.VISIBLE);
        }
        System.out.println("MyAccount 4 : "+ConfigApp.getKey(getApplicationContext(), "FCMRegID"));
        // Reads the launch extras. An "automsg" extra equal to EXPIRINGALERT, in any case, fires
        // the extension request as soon as the screen opens.
        bundle=getIntent().getExtras();
        if(bundle !=null) {
            // The TextUtils.isEmpty test catches a missing extra before equalsIgnoreCase is called
            // on the value.
            if(!TextUtils.isEmpty(bundle.getString("automsg")) && bundle.getString("automsg").equalsIgnoreCase("EXPIRINGALERT")) {
                String urlstr = ConfigApp.BASEURL+ "index.php/cas_engine/extension_mail_functions";
                new MoneyBackGarendy("EXTENSION", urlstr).execute();
            }
        }

        // Computes a point three days after the stored registration time and compares it with now.
        // A registration at day D, 10:00:00 gives D+3, 10:00:00, so "now" counts as inside the
        // window until that moment.
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar c = Calendar.getInstance();
            // A missing or malformed REG_CREATED_DATE throws ParseException, which the catch at
            // the end of the block takes. The plan-type label below is then never set and keeps
            // its layout text.
            Date reg_date=format.parse(ConfigApp.getKey(this,ConfigApp.REG_CREATED_DATE));
            c.setTime(reg_date);
            c.add(Calendar.DATE, 3);
            // Formatting and re-parsing both dates drops the milliseconds, so compareTo works to
            // whole seconds.
            Date subscript  =   format.parse(format.format(c.getTime()));
            Date currentDate=format.parse(format.format(new Date()));
            System.out.println("Suscription : "+subscript+"  >>>  "+reg_date+"  >>>  "+currentDate);
            // Shows the raw USER_REG_TYPE value, for example PREM, FREE or PROMO, as the plan
            // label.
            myaccount_reqtype.setText(ConfigApp.getKey(getApplicationContext(),ConfigApp.USER_REG_TYPE));
            // Only PREM users reach the window comparison. Every branch, including the non-PREM
            // else, sets the money-back button to GONE, so it stays hidden whatever the comparison
            // returns.
            if (ConfigApp.getKey(getApplicationContext(),ConfigApp.USER_REG_TYPE).equalsIgnoreCase("PREM")){
                if(subscript.compareTo(currentDate)>0)
                {
                    System.out.println("Date1 is after Date2");
                    if (ConfigApp.getKey(getApplicationContext(), ConfigApp.ADD_ACCOUNT).equalsIgnoreCase("Y")){
                        money_back_garendy.setVisibility(View.GONE);
                    }else {
                        money_back_garendy.setVisibility(View.GONE);
                    }
                }
                else if(subscript.compareTo(currentDate)<0)
                {
                    System.out.println("Date1 is before Date2");
                    money_back_garendy.setVisibility(View.GONE);
                }
                else if(subscript.compareTo(currentDate)==0)
                {
                    System.out.println("Date1 is equal to Date2");
                    money_back_garendy.setVisibility(View.GONE);
                }
                else
                {
                    System.out.println("How to get here?");
                    money_back_garendy.setVisibility(View.GONE);
                }

            }
            else {
                System.out.println("My_Account USER_REG_TYPE else : "+ConfigApp.getKey(getApplicationContext(),ConfigApp.USER_REG_TYPE));
                money_back_garendy.setVisibility(View.GONE);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        System.out.println("My_Account USER_REG_TYPE 1 : "+ConfigApp.getKey(getApplicationContext(),ConfigApp.USER_REG_TYPE));
        System.out.println("My_Account USER_REG_TYPE 2 : "+ConfigApp.getKey(getApplicationContext(),ConfigApp.REG_TYPE));
        System.out.println("My_Account USER_REG_TYPE 3 : "+ConfigApp.getKey(getApplicationContext(),ConfigApp.VALID_TO));
        // Chooses the subscription line from USER_REG_TYPE. FREE and PROMO show the trial expiry,
        // PREM shows the valid-until date, and any other value leaves the text from the layout.
        if (ConfigApp.getKey(this, ConfigApp.USER_REG_TYPE).equalsIgnoreCase("FREE") ||
                ConfigApp.getKey(this, ConfigApp.USER_REG_TYPE).equalsIgnoreCase("PROMO")){
            subs.setText("Free Trial will Expire on "+ ConfigApp.parseDateToddMMyyyy(ConfigApp.getKey(this, ConfigApp.VALID_TO)));
        }else if (ConfigApp.getKey(this, ConfigApp.USER_REG_TYPE).equalsIgnoreCase("PREM")){
            subs.setText("Subscription valid until "+ ConfigApp.parseDateToddMMyyyy(ConfigApp.getKey(this, ConfigApp.VALID_TO)));
        }
        // The first matching rule wins. E, C, G or PREM gives "Renewal", and F or PROMO gives
        // "Upgrade to Premium". For example, a PREM user whose REG_TYPE is F gets "Renewal",
        // because the PREM test comes first.
        if (ConfigApp.getKey(this,ConfigApp.REG_TYPE).equalsIgnoreCase("E") ||
                ConfigApp.getKey(this,ConfigApp.REG_TYPE).equalsIgnoreCase("C") ||
                ConfigApp.getKey(this,ConfigApp.REG_TYPE).equalsIgnoreCase("G") ||
                ConfigApp.getKey(this,ConfigApp.USER_REG_TYPE).equalsIgnoreCase("PREM")){
            online_btn.setText("Renewal");
        }else if (ConfigApp.getKey(this,ConfigApp.REG_TYPE).equalsIgnoreCase("F") ||
                ConfigApp.getKey(this,ConfigApp.USER_REG_TYPE).equalsIgnoreCase("PROMO")){
            online_btn.setText("Upgrade to Premium");
        }
        // Loads the saved profile photo from ConfigApp.getPath plus "/Wings/img" and rounds it.
        // The bundled drawable is used when storage is not mounted, when the file is absent, or
        // when any exception occurs, for instance when decodeFile returns null and getRoundedShape
        // then fails on it.
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File imagefile = new File(ConfigApp.getPath(this) + "/Wings/img");
                if (imagefile.exists()) {
                    profile_pic.setImageBitmap(getRoundedShape(BitmapFactory
                            .decodeFile(ConfigApp.getPath(this)+ "/Wings/img")));
                } else {
                    Bitmap photo = BitmapFactory.decodeResource(getResources(),R.drawable.profile_monster);
                    profile_pic.setImageBitmap(getRoundedShape(photo));
                }
            } else {
                Bitmap photo = BitmapFactory.decodeResource(getResources(),R.drawable.profile_monster);
                profile_pic.setImageBitmap(getRoundedShape(photo));
            }
        } catch (Exception e) {
            Bitmap photo = BitmapFactory.decodeResource(getResources(),R.drawable.profile_monster);
            profile_pic.setImageBitmap(getRoundedShape(photo));
        }
        name.setText(ConfigApp.getKey(getApplicationContext(), ConfigApp.USERNAME));
        email.setText(ConfigApp.getKey(getApplicationContext(), ConfigApp.EMAILID));
        // The access-code button was hidden above, but its listener still opens Renewal_code when
        // a network connection is present.
        access_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConfigApp.isInternetAvailable(My_Account.this)) {
                    Intent accesscode_intent = new Intent(
                            My_Account.this,
                            Renewal_code.class);
                    startActivity(accesscode_intent);
                } else {
                    Toast.makeText(My_Account.this, "Network not found",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
        // A FREE user registered via "RTN" gets the RTN plan dialog. Every other user, including
        // FREE users with any other REG_VIA, goes through the sibling-account lookup.
        online_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ConfigApp.isInternetAvailable(My_Account.this)) {
                    if (ConfigApp.getKey(activity,ConfigApp.USER_REG_TYPE).equalsIgnoreCase("FREE")){
                        if (ConfigApp.getKey(activity,ConfigApp.REG_VIA).equalsIgnoreCase("RTN")){
                            rtnRenewalDialog();
                        }else {
                            startRoleLookup();
                        }

                    }else {
                        startRoleLookup();
                    }
                } else {
                    Toast.makeText(My_Account.this, "Network not found",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Shows a plan image according to REG_TYPE. E, C and G get the renewal image, F gets the
        // free-upgrade image, and any other value does nothing on tap.
        pricing_plan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (ConfigApp.getKey(My_Account.this,ConfigApp.REG_TYPE).equalsIgnoreCase("E") ||
                        ConfigApp.getKey(My_Account.this,ConfigApp.REG_TYPE).equalsIgnoreCase("C") ||
                        ConfigApp.getKey(My_Account.this,ConfigApp.REG_TYPE).equalsIgnoreCase("G") ){
                    ImageView img_one = new ImageView(My_Account.this);
                    img_one.setImageResource(R.drawable.renew_image);
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(My_Account.this);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setView(img_one).create().show();
                }else if (ConfigApp.getKey(My_Account.this,ConfigApp.REG_TYPE).equalsIgnoreCase("F")){
                    ImageView img_one = new ImageView(My_Account.this);
                    img_one.setImageResource(R.drawable.free_upgrade);
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(My_Account.this);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setView(img_one).create().show();
                }
            }
        });
        // Posts to the money-back endpoint. MoneyBackGarendy chooses the body and the reply
        // handling from the "MONEYBACK" type string.
        money_back_garendy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlstr = ConfigApp.BASEURL+ "index.php/capp/moneyback_from_app";
                new MoneyBackGarendy("MONEYBACK", urlstr).execute();
            }
        });
        // Both shortcuts pass a "REF_NAME" extra with the title that the opened screen receives.
        act_myreferral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent act_myref=new Intent(activity,MyReferralModule.class);
                act_myref.putExtra("REF_NAME", "My Referral");
                startActivity(act_myref);
            }
        });
        act_mybenefi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent act_mybenefi=new Intent(activity,DonorBenefyActivity.class);
                act_mybenefi.putExtra("REF_NAME", "My Beneficiary");
                startActivity(act_mybenefi);
            }
        });
        // Top Ten Reasons Dialog
        if (ConfigApp.getKey(activity,ConfigApp.USER_REG_TYPE).equalsIgnoreCase("null") && ConfigApp.getKey(activity,ConfigApp.REG_TYPE).equalsIgnoreCase("null")){
            // The dialog appears for users whose two stored types are both the string "null", for
            // FREE users or REG_TYPE F, and for PROMO users. It is posted with a three-second
            // delay, so leaving the screen sooner cancels it in onStop.
            topReasonToBuyDialog();
        }else if (ConfigApp.getKey(activity,ConfigApp.USER_REG_TYPE).equalsIgnoreCase("FREE") || ConfigApp.getKey(activity,ConfigApp.REG_TYPE).equalsIgnoreCase("F")){
            topReasonToBuyDialog();
        }else if (ConfigApp.getKey(activity,ConfigApp.USER_REG_TYPE).equalsIgnoreCase("PROMO")){
            topReasonToBuyDialog();
        }
    }

    /**
     * Clips a bitmap to a circle whose radius is half the width, centred in the image. For a
     * 200x100 bitmap the radius is 100, centred at (100,50), so the circle spans the full height
     * and only the corners are cut away. Odd widths round down, so a width of 201 gives radius
     * 100.
     */
    public static Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int targetWidth = scaleBitmapImage.getWidth();
        int targetHeight = scaleBitmapImage.getHeight();
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, targetWidth, targetHeight);
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so pixels outside the circle stay
        // transparent in the result.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(targetWidth / 2, targetHeight / 2, targetWidth / 2,
                paint);
        // SRC_IN keeps source pixels only where the circle was drawn. The photo therefore shows
        // through the circle and nowhere else.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaleBitmapImage, rect, rect, paint);
        return targetBitmap;
    }

    private void startRoleLookup() {
        // A lookup that is still pending or running makes this return at once. Repeated taps
        // therefore cannot start two tasks writing the same shared fields.
        if (roleTask != null && roleTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        sibiling_list.clear();
        roleTask = new UpdateTypeofRole();
        roleTask.execute();
    }

    // Renewal options dialog for RTN registrations
    private void rtnRenewalDialog() {
        // Non-cancelable plan dialog for RTN users with the ten-day option hidden. Only the two
        // remaining options dismiss it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        View mViewlaout = activity.getLayoutInflater().inflate(R.layout.alert_rtn_layout, null);
        builder.setView(mViewlaout);
        LinearLayout tendays_tv=(LinearLayout)mViewlaout.findViewById(R.id.tendays_tv);
        LinearLayout sixmonth_tv=(LinearLayout)mViewlaout.findViewById(R.id.sixmonth_tv);
        LinearLayout premiumspl_tv=(LinearLayout)mViewlaout.findViewById(R.id.premiumspl_tv);
        tendays_tv.setVisibility(View.GONE);
        final AlertDialog alertDialog = builder.create();
        // Six-month option: it dismisses the dialog before the network check, so an offline tap
        // closes the dialog and shows a toast. Online it opens Upgrade with CALL_TYPE set to
        // "RTN".
        sixmonth_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (ConfigApp.isInternetAvailable(activity)) {
                    Intent upgrade_intent = new Intent(activity, Upgrade.class);
                    upgrade_intent.putExtra("CALL_TYPE","RTN");
                    startActivity(upgrade_intent);
                } else {
                    Toast.makeText(activity, "Network not found", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Premium special option: it goes straight to the payment screen without extras, with the
        // same dismiss-then-check order.
        premiumspl_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (ConfigApp.isInternetAvailable(activity)) {
                    Intent upgrade_intent = new Intent(activity, UpgradeNewPaymentActivity.class);
                    startActivity(upgrade_intent);
                } else {
                    Toast.makeText(activity, "Network not found", Toast.LENGTH_SHORT).show();
                }
            }
        });
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }
    /** Shows the sibling accounts to choose the renewal account from. */
    private void loadAlertRecycler(final ArrayList<HashMap<String, String>> hashmap) {
        // Builds a non-cancelable dialog around a RecyclerView of sibling rows. Tapping a row
        // opens the next screen through the adapter but leaves this dialog open.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        View mView = LayoutInflater.from(activity).inflate(R.layout.alert_ref_cbhistory_recycrview, null);
        builder.setView(mView);
        LinearLayout alert_recyc_lv = (LinearLayout) mView.findViewById(R.id.alert_recyc_lv);
        final RecyclerView alert_recyclve = (RecyclerView) mView.findViewById(R.id.alert_recyclv);
        final TextView alert_recyc_titletv = (TextView) mView.findViewById(R.id.alert_recyc_titletv);
        final ImageView alert_recyclose_img = (ImageView) mView.findViewById(R.id.alert_recyclose_img);
        alert_recyclve.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(activity);
        alert_recyclve.setLayoutManager(lm);
        // The adapter keeps the very list passed in, not a copy, so later changes to sibiling_list
        // also change what it shows.
        alert_recyclve.setAdapter(new SibilingAccAdapter(activity, hashmap));
        alert_recyc_titletv.setText("Choose Renewal Account");
        alert_recyc_lv.setBackgroundColor(getResources().getColor(R.color.absent));
        final AlertDialog alert = builder.create();
        alert.show();

        // The close icon is the only control that dismisses this dialog, because back and outside
        // touches are disabled.
        alert_recyclose_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    // Top Ten Reason to buy Dialog
    private void topReasonToBuyDialog() {
        // The dialog is created now, but it is configured and shown only when the delayed runnable
        // fires on the main-thread Handler.
        final Dialog dialog = new Dialog(this);
        // Stored in a field so that onStop and onDestroy can remove the pending runnable. Each
        // call replaces the field, so only the latest handler is cleared.
        handler = new Handler();
        Runnable mMyRunnable = new Runnable() {
            @Override
            public void run() {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.inflate_topten_reasonbuy_hver);
                LinearLayout toprea_hverlv = (LinearLayout) dialog.findViewById(R.id.toprea_hverlv);
                toprea_hverlv.setBackgroundColor(Color.WHITE);
                ImageView reason_closefab = (ImageView) dialog.findViewById(R.id.reason_closefab);
                reason_closefab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        };
        // 3000 ms after the call, the runnable sets the content view, the transparent background
        // and the close button, then shows the dialog.
        handler.postDelayed(mMyRunnable, 3000);
    }

    /**
     * Back, and the back icon wired in onCreate, always start LaunchingActivity and finish this
     * screen instead of returning to whatever screen came before.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(activity, LaunchingActivity.class);
        startActivity(intent);
        activity.finish();
    }
    /**
     * Reloads the rounded profile photo after an upload, using the same file-or-fallback rules as
     * onCreate. Here an exception is also sent to analytics as non-fatal before the default image
     * is shown.
     */
    public void setPicture() {
        try {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File imagefile = new File(ConfigApp.getPath(activity)+ "/Wings/img");
                System.out.println("Get set picture : "+imagefile.exists());
                if (imagefile.exists()) {
                    profile_pic.setImageBitmap(getRoundedShape(BitmapFactory
                            .decodeFile(ConfigApp.getPath(activity)+ "/Wings/img")));
                } else {
                    Bitmap photo = BitmapFactory.decodeResource(getResources(),R.drawable.profile_monster);
                    profile_pic.setImageBitmap(getRoundedShape(photo));
                }
            } else {
                Bitmap photo = BitmapFactory.decodeResource(getResources(),R.drawable.profile_monster);
                profile_pic.setImageBitmap(getRoundedShape(photo));
            }
        } catch (Exception e) {
            t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(
                            activity, null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build());

            Bitmap photo = BitmapFactory.decodeResource(getResources(),R.drawable.profile_monster);
            profile_pic.setImageBitmap(getRoundedShape(photo));
        }
    }
    /**
     * Pairs with onStop so that analytics sees when this screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Besides reporting the stop, it drops any pending reasons-dialog runnable, so the dialog is
     * not shown on a screen that is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Clears the pending runnable again for the case where destruction happens without the stop
     * path having cleared it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Handles only request code 350, the code callAction uses for UploadPic, and ignores a null
     * result intent. UploadPic must put a "status" extra, and the value "true", in any case,
     * updates the stored profile pic and navigation before redrawing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 350 && data != null) {
            if (!data.getStringExtra("status").isEmpty() && data.getStringExtra("status").equalsIgnoreCase("true")) {
                ConfigApp.updateProfilePic(activity);
                ConfigApp.updateNavig(activity);
                setPicture();
            }
        }
    }

    /**
     * Logs the raw result and then hands it to PermissionHelper, which decides which
     * OnPermissionCallback method runs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e(TAG, "onRequestPermissionsResult() " + Arrays.toString(permissions) +
                "\nRequest Code: " + requestCode +
                "\nGrand Results: " + grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * All requested permissions were granted, so the Gallery/Camera chooser opens.
     */
    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        callAction();
        Log.e(TAG, "onPermissionGranted() " + Arrays.toString(permissionName));
    }

    /**
     * Only logs, so the photo picker stays closed until the user taps edit again.
     */
    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        Log.e(TAG, "onPermissionDeclined() " + Arrays.toString(permissionName));
    }

    /**
     * Reached when a permission is already held, and leads to the same chooser as a fresh grant.
     */
    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
        callAction();
        Log.e(TAG, "onPermissionPreGranted() " + permissionsName);
    }

    /**
     * Rebuilds the declined list, one permission per line, and shows the cached explanation dialog
     * if it is not already on screen. The StringBuilder argument is only an initial capacity.
     */
    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        Log.e(TAG, "onPermissionNeedExplanation() " + permissionName);
        neededPermission = PermissionHelper.declinedPermissions(activity, MULTI_PERMISSIONS);
        StringBuilder stringBuilder = new StringBuilder(neededPermission.length);
        if (neededPermission.length > 0) {
            for (String permission : neededPermission)
                stringBuilder.append(permission).append("\n");
        }
        Log.e(TAG, "Permission( " + stringBuilder.toString() + " ) needs Explanation");
        AlertDialog alertDialog = getAlertDialog(neededPermission, stringBuilder.toString());
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * No dialog is shown here, because a permission declined in this way can then only be enabled
     * from the system settings.
     */
    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
        Log.e(TAG, "onPermissionReallyDeclined() " + permissionName + "\nCan only be granted from settingsScreen");
    }

    /**
     * Fallback used where runtime permissions do not apply, leading straight to the chooser.
     */
    @Override
    public void onNoPermissionNeeded() {
        callAction();
        Log.e(TAG, "onNoPermissionNeeded() fallback for pre Marshmallow ");
    }

    /**
     * Creates the dialog once, then on every call replaces its message and its "Request" button
     * listener. The button therefore always asks again for the permissions from the latest
     * explanation callback.
     */
    @NonNull
    public AlertDialog getAlertDialog(@NonNull final String[] permissions, String permission_names) {
        if (builder == null) {
            builder = new AlertDialog.Builder(activity)
                    .setTitle("Permission Needs Explanation")
                    .create();
        }
        builder.setButton(
                DialogInterface.BUTTON_POSITIVE,
                "Request",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                        permissionHelper.requestAfterExplanation(permissions);
                    }
                });
        builder.setMessage("Permissions need explanation (" + permission_names + ")");
        return builder;
    }

    /** runtime permission granted the call some action*/
    private void callAction() {
        // Matches on the item labels. "Camera" starts UploadPic with type 0 and "Gallery" with
        // type 1, both under request code 350. Each path needs mounted external storage, and
        // otherwise only a toast appears.
        final CharSequence[] items = {"Gallery", "Camera"};// Create a new Builder object for the alert dialog window
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);// Set a title for alert dialog window
        builder.setTitle("Add Profile Photo!");// Set the items to your alert dialog
        builder.setItems(items, new DialogInterface.OnClickListener() {  // The item selected listener will be called with the item which has selected.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (items[which].equals("Camera")) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Intent i = new Intent(activity, UploadPic.class);
                        i.putExtra("type", 0);
                        startActivityForResult(i, 350);
                    } else {
                        Toast.makeText(activity, "Camera not supported", Toast.LENGTH_LONG).show();
                    }
                } else if (items[which].equals("Gallery")) {
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Intent i = new Intent(activity, UploadPic.class);
                        i.putExtra("type", 1);
                        startActivityForResult(i, 350);
                    } else {
                        Toast.makeText(activity, "SDCard not available!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });  // Create and show the alert dialog
        builder.show();
    }

    // sibiling Accounts Adapter
    class SibilingAccAdapter extends RecyclerView.Adapter<SibilingAccAdapter.ViewHolder> {
        /**
         * Adapter over sibling rows. Each row shows FIRST_NAME and "User ID. " followed by REG_ID,
         * and a tap chooses the upgrade path for that account.
         */
        ArrayList<HashMap<String, String>> sibilingAccList = new ArrayList<HashMap<String, String>>();
        private Activity activity;

        /**
         * Caches the two text views of a row, so that binding does not look them up again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView sibil_name, sibil_id;

            public ViewHolder(View view) {
                super(view);
                sibil_name = (TextView) view.findViewById(R.id.sibil_name);
                sibil_id = (TextView) view.findViewById(R.id.sibil_id);
            }
        }

        /**
         * Keeps the caller's list reference. getItemCount and binding both read from it directly.
         */
        public SibilingAccAdapter(Activity activity, ArrayList<HashMap<String, String>> sibilingAccList) {
            this.activity = activity;
            this.sibilingAccList = sibilingAccList;
        }

        /**
         * Inflates the row layout with attachToRoot false, because the RecyclerView attaches the
         * row itself.
         */
        @Override
        public SibilingAccAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_sibiling_layout, parent, false);
            return new ViewHolder(itemView);
        }

        /**
         * The listener captures the position at bind time, and a tap uses that row's map.
         */
        @Override
        public void onBindViewHolder(SibilingAccAdapter.ViewHolder holder, final int position) {
            holder.sibil_name.setText(sibilingAccList.get(position).get("FIRST_NAME"));
            holder.sibil_id.setText("User ID. "+ sibilingAccList.get(position).get("REG_ID"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("Get My Account 1 : "+sibilingAccList.get(position).get("REG_ID"));
                    System.out.println("Get My Account 2 : "+ConfigApp.getKey(activity,ConfigApp.FAMILY_ID));
                    // A row whose REG_ID equals the stored FAMILY_ID, ignoring case, goes to the
                    // payment screen, and any other row goes to AddAccountUpgrade. With FAMILY_ID
                    // "12", row "12" opens payment and row "15" opens AddAccountUpgrade with
                    // reg_id "15".
                    if (ConfigApp.getKey(activity,ConfigApp.FAMILY_ID).equalsIgnoreCase(sibilingAccList.get(position).get("REG_ID"))){
                        Intent accesscode_intent = new Intent(
                                activity,
                                UpgradeNewPaymentActivity.class);
                        startActivity(accesscode_intent);
                    }else {
                        Intent accesscode_intent = new Intent(
                                My_Account.this,
                                AddAccountUpgrade.class);
                        // Concatenating with "" turns a missing REG_ID, which is null, into the
                        // text "null".
                        accesscode_intent.putExtra("reg_id",""+sibilingAccList.get(position).get("REG_ID"));
                        startActivity(accesscode_intent);
                    }
                }
            });
        }

        /**
         * The count follows the shared list, so clearing it elsewhere also changes what the
         * adapter reports.
         */
        @Override
        public int getItemCount() {
            return sibilingAccList.size();
        }
    }

    // Update Type of Role AsynTask
    class UpdateTypeofRole extends AsyncTask<Void, Void, Integer> {
        /**
         * Runs on the main thread before the fetch. It clears the parameters and the shared list,
         * so no rows from an earlier lookup carry over.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            urlParams_map.clear();
            sibiling_list.clear();
        }

        /**
         * Fetches the child accounts for the stored REG_ID and parses them into sibiling_list. The
         * returned count is arr.length(), but onPostExecute reads arr itself.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            // Checks the network again off the main thread. When offline, arr keeps whatever it
            // held before, and the loop below parses that.
            if (ConfigApp.isInternetAvailable(My_Account.this)) {
                jParser = new JSONParser();
                String urlStr = ConfigApp.BASEURL + "index.php/capp/getchildinfos";
                urlParams_map.put("reg_id", ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID));
                arr = jParser.getJSONArrayFromUrlParams(urlStr, urlParams_map);
                Log.e("Upgrage role", urlStr + " >> " + ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID));
            }
            // Each element needs string values for REG_ID and FIRST_NAME. A missing key throws
            // JSONException for that element alone, which is reported as non-fatal and skipped
            // while the rest are still added.
            for (int i = 0; i < arr.length(); i++) {
                try {
                    jsonSiblObject = arr.getJSONObject(i);
                    System.out.println("Get Upgrade Rolename ** : "+jsonSiblObject.toString());
                    HashMap<String, String> siblingMap = new HashMap<String, String>();
                    // Storing each json item in variable
                    String regId    = jsonSiblObject.getString("REG_ID");
                    String FIRST_NAME  = jsonSiblObject.getString("FIRST_NAME");
                    siblingMap.put("REG_ID", regId);
                    siblingMap.put("FIRST_NAME", FIRST_NAME);
                    sibiling_list.add(siblingMap);
                } catch (JSONException e) {
                    t.send(new HitBuilders.ExceptionBuilder()
                            .setDescription(new StandardExceptionParser(
                                    getApplicationContext(), null)
                                    .getDescription(Thread.currentThread().getName(), e))
                            .setFatal(false)
                            .build());
                }
            }
            return arr.length();
        }

        @Override
        protected void onPostExecute(Integer row) {
            super.onPostExecute(row);
            try {
                // Branches on the raw array length, not on the parsed list size. An array of two
                // elements with one broken entry opens the dialog with one row, and an empty array
                // goes straight to the payment screen.
                if (arr.length() > 0){
                    loadAlertRecycler(sibiling_list);
                }else {
                    Intent accesscode_intent = new Intent(
                            activity,
                            UpgradeNewPaymentActivity.class);
                    startActivity(accesscode_intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a form body to the given URL and returns the reply text. "MONEYBACK" sends reg_id and
     * device, "EXTENSION" sends reg_id only, and any other type sends an empty body.
     */
    class MoneyBackGarendy extends AsyncTask<Void, Void, String> {
        private String val = "";
        ProgressDialog progressDialog;
        private String urltype = "";
        private String urlstr = "";
        private String device = "";
        public MoneyBackGarendy(String urltype, String urlstr) {
            this.urltype = urltype;
            this.urlstr = urlstr;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable progress dialog stays on screen until onPostExecute dismisses it,
            // which blocks input while the request runs.
            progressDialog = new ProgressDialog(My_Account.this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Processing...");
            progressDialog.show();
        }
        @Override
        protected String doInBackground(Void... arg) {
            // Labels the device for the money-back body according to ConfigApp.isTablet.
            if (ConfigApp.isTablet(getApplicationContext())){
                device = "Tablet";
            }else {
                device = "Mobile";
            }
            URL url     = null;
            Scanner inStream = null;
            try {
                url = new URL(urlstr);
            } catch (MalformedURLException e) {
            }
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection) url.openConnection();
            } catch (IOException e) {
            }
            // Both timeouts are in milliseconds: 10 s for reads and 15 s for connecting.
            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setConnectTimeout(15000 /* milliseconds */);
            try {
                urlConnection.setRequestMethod("POST");
            } catch (ProtocolException e) {
            }
            // The body is built by ConfigApp.getQuery from the pairs below and written as UTF-8,
            // matching this content type.
            urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            List<PostValuesPair> nameValuePairs = new ArrayList<PostValuesPair>();
            if (urltype.equalsIgnoreCase("MONEYBACK")) {
                nameValuePairs.add(new PostValuesPair("reg_id", ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID)));
                nameValuePairs.add(new PostValuesPair("device", device));

            }else if (urltype.equalsIgnoreCase("EXTENSION")){
                nameValuePairs.add(new PostValuesPair("reg_id", ConfigApp.getKey(getApplicationContext(), ConfigApp.REG_ID)));
            }
            try {
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(ConfigApp.getQuery(nameValuePairs));
                writer.flush();
                writer.close();
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                urlConnection.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                inStream = new Scanner(urlConnection.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Joins the reply lines with no separator, so a two-line reply "a" and "b" becomes
                // "ab". If reading fails, val becomes "false", even when part of the reply was
                // already read.
                while (inStream.hasNextLine()) {
                    val += inStream.nextLine();
                }
                inStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                val = "false";
            } finally {
                if (inStream != null) {
                    inStream.close();
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return val;
        }
        @Override
        protected void onPostExecute(String result) {
            // Dismisses the progress dialog first, then handles the reply by type. Any exception
            // in the handling is caught and only printed.
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Log.i("", "res>>>>" + result);
                System.out.println("My account : "+result);
                // MONEYBACK: an empty reply shows a toast, "false" shows the failure dialog, and
                // any other text is shown as the content of the success dialog.
                if (urltype.equalsIgnoreCase("MONEYBACK")){
                    if(!TextUtils.isEmpty(result)){
                        if (!result.equalsIgnoreCase("false")){
                            new SweetAlertDialog(My_Account.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText("Processing!")
                                    .setContentText(result)
                                    .setConfirmText("OK")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    }).show();
                        }else {
                            new SweetAlertDialog(My_Account.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Try Again")
                                    .setContentText("Failure")
                                    .setConfirmText("OK")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                        }
                                    }).show();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), "Sorry, Details not upload", Toast.LENGTH_SHORT).show();
                    }
                }else if (urltype.equalsIgnoreCase("EXTENSION")){
                    if(!TextUtils.isEmpty(result)){
                        System.out.println("My account Extestion: "+result);
                        if (!result.equalsIgnoreCase("failure")){
                            JSONObject jsonObject = new JSONObject(result);
                            jsonObject.getString("message");
                            String date     = jsonObject.getString("date");
                            System.out.println("Get My Account extestion : "+jsonObject.getString("message"));
                            // Saves the new expiry as VALID_TO and refreshes the subscription line
                            // from that stored value.
                            ConfigApp.putkey(getApplicationContext(),ConfigApp.VALID_TO,date);
                            subs.setText("Subscription valid till "+ ConfigApp.parseDateToddMMyyyy(ConfigApp.getKey(My_Account.this, ConfigApp.VALID_TO)));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
