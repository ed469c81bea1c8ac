/*
 * Static helpers shared across the app. They cover key-value storage in two private
 * SharedPreferences files, device and display queries, date and size formatting, background GET
 * requests to paths under BASEURL, downloading and round-cropping the profile picture, and
 * building the navigation drawer's menu. Most flows go through getKey and putkey, which read and
 * write the "Cache" file using the String constants declared at the top as keys; getKey turns an
 * absent or empty value into "false", and callers test against that. The login state stored there
 * (STATUS, ADD_ACCOUNT, SIBLING_ACCOUNT, USER_ROLE, MC_ID, IMAGE_PATH) decides what updateNavig
 * puts into NavigationDrawerFragment's static lists, and Logout blanks most of it. Several helpers
 * keep state in static fields (progress, settings, editor, metrics), so each call overwrites what
 * the previous one left. The profile picture is written to Wings/img under getPath by the
 * updateProfilePic methods and read back from that same file by updateNavig.
 */
package com.lorbevel.srijanpublisher.utility;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.lorbevel.srijanpublisher.NavigationDrawerFragment;
import com.lorbevel.srijanpublisher.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use ConfigApp.x directly and all static fields are shared by
 * every caller in the process.
 */
public class ConfigApp {
	/**
	 * Preference key names for the "Cache" file used with getKey and putkey. The string value of
	 * each constant, not its Java name, is what gets stored. Renaming a constant keeps saved data
	 * reachable, but changing its string leaves values saved under the old key unread.
	 */
	public static String C_ID = "c_id",R_CORRECT_ANSWER="r_correct_answer",
			R_INCORRECT_ANSWER="r_incorrect_answer",R_UNANSWER="r_unanswer",TIME_TAKEN_MIN="time_taken_min",TIME_TAKEN_SEC="time_taken_sec",
			TOTAL_TIME="total_time",AVERAGE_TIME="average_time",BENEFY_ID = "benefy_id",DONOR_ID = "donor_id",
			FATHER_ID = "father_id", MOTHER_ID = "mother_id", STUD_ID = "student_id",
			SIBILING_ID = "sibiling_id",FAMILY_ID = "family_id",ANALYSIS_NAME="anal_name",ANALYSIS_UPDATE="analysis_update",EXAM_COUNT="exam_count",
					STUDIED_COUNT="studied_count",REG_PASSWORD="reg_password",REG_USER_REGID="reg_user_regid",REG_TYPE="reg_type",REG_STATE="reg_state",REG_COUNTRY="reg_country",
					REG_MAINCAT_NAME="reg_maincategory_name",REG_CATNAME="reg_categoryname",REG_CATID="reg_categoryid",REG_MAINCATID="reg_maincategoryid",REG_VIA="reg_via",
					REG_CREATED_DATE="reg_created_date",
					YOUR_SCORE="your_score",TOTAL_SCORE="total_score",AVERAGE_SCORE="average_score",BEST_SCORE="best_score",BEST_TIME="best_time",CORRECT_ANSWER="correct_answer",
					INCORRECT_ANSWER="incorrect_answer",UNANSWERED="unanswered",TOTAL_QUESTIONS="total_questions",ATTENDED_QUESTIONS="attended_questions",NO_OF_CORRECT_ANSWERS="no_of_correct_answers",
					PASS_PERCENTAGE="pass_percentage",IMAGE_PATH="image_path",REPORTS="reports",SIBLING_SELECTION = "sibling_selection",
					ANALYSIS_COURSE_ID = "analysis_course_id",ANALYSIS_EXAM_CHAPTER_ID ="analysis_exam_chapter_id",ANALYSIS_EXAM_RESULT_ID ="analysis_exam_result_id",ANALYSIS_FA_EXAM_ID ="analysis_fa_exam_id",
					ANALYSIS_SA_EXAM_ID ="analysis_sa_exam_id",EXAM_CHAPTER_ID = "exam_chapterid",TEST_ANALYSIS_PAGE="test_anays_page",TEST_ANALYSIS_GRAPHICS_PAGE="test_anays_page",
					TEST_ANALYSIS_ANSWER_PAGE="test_anays_answer_page",PROFILE_STATUS="profile_completion_percent",COUNTER_STATUS = "counter_status",COUNTER_VALUE ="counter_value",
					CODETYPE="code_type",REG_ACCESSCODE="reg_accesscode",REF_ACCESSCODE="ref_accesscode",REG_CODETYPE="reg_codetype",REG_CODENAME="reg_codename",REG_UID="reg_uid",
					REG_NAME="reg_name",REG_COUNTRYCODE="reg_countrycode",REG_EMAIL="reg_email",REG_MOBILE_NO = "reg_mobile_no",
					RATING_STATUS="rating_status",ACTIVE_STATUS="active_status",STATUS="status",VALID_STATUS="valid_status",
					USERNAME="username",EMAILID="emailid",VALID_FROM="valid_from",VALID_TO="valid_to",MC_ID="mc_id",K_12="k_12",REG_ID="reg_id",
					MY_REFERRALCODE="my_referralcode",HOWITWORKS="howitworks",RATING="rating",CLASSNAME="class",BOARDCLASSNAME="boardclass",MYGENIE="my_genie",USER_ROLE="role";
	public static int PG_ID=333;
	/**
	 * More keys of the same kind. RNDDEVICEID's stored value is what FabriclogUser falls back on
	 * without the phone-state permission. ADD_ACCOUNT, SIBLING_ACCOUNT and USER_REG_TYPE steer
	 * updateNavig's menu branches.
	 */
	public static String SCHOOLNAME="school",MOBILE_NO="mobile_no",PASSWORD = "password",SDCARD_PRESENT="sdcard_present",NOTIFICATION_STATUS="notification_status",ADMIN_PAGE="admin_page",
			USER_CATEGORY="user_category",RNDDEVICEID="rdev_id",ADD_ACCOUNT="add_account",FAMILY_ACCOUNT="family_acc",SIBLING_ACCOUNT="sibling_account",USER_REG_TYPE="user_reg_type",
			SIBLING_REG_ID="sibling_reg_id",SIBLING_MC_ID="sibling_mc_id";
	public static String accesscodePG="I have Access Code Page";
	public static String rtnPREMregPG="RTN PREM Registration Page";
	public static String rtnPremCfmPG="RTN Premium Confirmation Page";
	public static String rtnFreeRegPG="RTN Free Registration Page";
	public static String smsCdVerifPG="SMS Code Verification Page";
	public static String premREGPG="PREMIUM Registration Page";
	//variable for profile page
	public static String WHICH_USER = "which_user";

	/**
	 * The one dialog that hideProgress closes. Each showProgress call replaces it, so a dialog
	 * still open from an earlier call can no longer be reached from here.
	 */
	private static ProgressDialog progress;
	public static String shareClass = "";
	public static boolean isSpentTimeupdate = false,spentreport = false,isLastView = false;
	/**
	 * check assigns a new parser here on every call, and arr receives the parsed array, so both
	 * hold the latest response until the next call.
	 */
	private static JSONParser jParser;
	private static JSONArray user;

	private static JSONArray arr;
	private static JSONObject jsonObject;
	private static JSONObject jsonResult;
	public static boolean isAppUpdate = false,offerOneTime = false;
	/**
	 * Filled by getWidth and getHeight; it holds the metrics of whichever Context was passed most
	 * recently.
	 */
	public static DisplayMetrics metrics;
	/**
	 * Both point at whichever preferences file was opened last. That is "Cache" from getKey,
	 * getKeyValue and putkey, or "GeniePaymentCache" from the payment methods, which also reassign
	 * editor.
	 */
	public static SharedPreferences settings;
	public static SharedPreferences.Editor editor;
	/**
	 * BASEURL prefixes every request path built in this class: verification, lesson reports, code
	 * resend, logout report and profile images. The versionName here is a fixed string, separate
	 * from the installed version that getAppVersion reads.
	 */
	public static String fgrdtime="",versionName="1.10.8",Android_high_path="/android/high/",
			Android_low_path="/android/high/",BASEURL = "https://www.edu-portal.example/app/",BASEURL_THUMBNAIL = "https://www.edu-portal.example/thumbnail/",
			BASEURL_VIDEOSTREAM = "https://media-store.example/";
	
	// last view var
	public static String LASTVIEW_CNAME = "lastview_cname",LASTVIEW_COURSEID = "lastview_courseid",LASTVIEW_CTITLE = "lastview_ctitle",
			LASTVIEW_EXAMS = "lastview_exams",LASTVIEW_GUPOSITION = "lastview_guposition";
	
	// CBSE Board Color
	public static String CBSE_BOARD_COLOR ="#F3A9CB";
	
	// CenturySkills Color
	public static String CENTURY_SKILLS_COLOR ="#FDC97B";
	
	// CyberOlympiad Color
	public static String CYBER_OLYMPIAD_COLOR ="#B1B783";
	
	// LifeSkills Color
	public static String LIFE_SKILLS_COLOR ="#8DC96F";
	
	// SoftSkills Color
	public static String SOFT_SKILLS_COLOR ="#F6945B";
	
	// SpokenEng Color
	public static String SPOKEN_ENG_COLOR ="#967D6E";
	
	// SoftwareSkills Color
	public static String SOFTWARE_SKILLS_COLOR ="#75C9F1";
	
	// TN Board Color
	public static String TN_BOARD_COLOR ="#90B4DB";
	
	// Primary Site Color Code
	public static String PRIMARY_COLOR ="#A6D7BD";
	
	/**
	 * The reference is final but the list is not: any caller can add to or clear it, and the
	 * contents are shared process-wide.
	 */
	public static final ArrayList<String> ANS_EXAM_CHAPID_LIST = new ArrayList<String>();
	public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
    public static int notification_count = 0;
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String OTP_DELIMITER = ":";
    public static final String SMS_ORIGIN = "EGURUS";
    /**
     * More preference keys. SELECT_YOUR_GRADE and SELECT_YOUR_BOARD hold display text rather than
     * key names.
     */
    public static String SPENTTIME="spent_time",SCHOOL_ID="school_id",CLASS_ID="class_id",CLASS_TEACHER="class_teacher",
    		CLASS_SEC="sec",
    		NOTIFICATION_COUNT="notification_count",SELECT_YOUR_GRADE="Select your Class",SELECT_YOUR_BOARD="Select your School Board",
    		NO1="emergency_no1",NO2="emergency_no2",NO3="emergency_no3",NO4="emergency_no4",NO5="emergency_no5",SEND_CRASH_REPORT="send_crash_report";
    
    /////////////////SHOW PROGRESS//////////
    public static void showProgress(Context con) {
        // Builds a fresh dialog on every call. con must be able to host a window, such as an
        // Activity, because a ProgressDialog is shown as its own window.
        progress = new ProgressDialog(con);
        progress.setMessage("Loading...");
        progress.show();
    }
    
    /////////////////SHOW PROGRESS//////////
    public static void showProgress(Context con, String message) {
        progress = new ProgressDialog(con);
        progress.setMessage(message);
        progress.show();
    }
    
    //////////////////HIDE PROGRESS////////////
    public static void hideProgress() {
        // Closes only the dialog from the most recent showProgress. It needs a showProgress call
        // before it, since progress starts unset.
        progress.dismiss();
    }
    
    ////////////// Current Date////////////
    public static String getCurrentDate() {
        // Formats the current moment as day-month-year with dashes, using the device's default
        // time zone and locale.
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }
    
    ////////////Convert Date/////////////
    public static String convertDate(String date) {
        // One formatter parses the yyyy-MM-dd input and is then replaced by a dd-MM-yyyy one for
        // output. SimpleDateFormat is lenient by default, so an out-of-range day or month rolls
        // into the next month or year instead of failing.
        DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
        String outputText = null;
        try {
            // parse input
            java.util.Date startDate = outputFormat.parse(date);
            // format output
            outputFormat = new SimpleDateFormat("dd-MM-yyyy");
            outputText = outputFormat.format(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null when parsing failed, so callers have to handle a null result.
        return outputText;
    }
    
    //////////parse Date String//////////
    public static String parseDateToddMMyyyy(String time) {
        String inputPattern = "yyyy-MM-dd";
        // MMM gives the month as a short name in the default locale rather than a number, so the
        // output text varies with the device language.
        String outputPattern = "dd-MMM-yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date date = null;
        String str = null;
        try {
            try {
                // A parse failure leaves date null. format(null) then throws, the outer catch
                // absorbs it, and the method returns null for unparsable input.
                date = inputFormat.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            str = outputFormat.format(date);
        } catch (Exception resultError) {
            resultError.printStackTrace();
        }
        return str;
    }
    
    ///////////File size
    public static String getFileSize(long size) {
        // Each unit is the previous one divided by 1024. The first unit above 1, checked from TB
        // down, is printed with two decimals. For example, 1536 bytes gives kb 1.5 and prints
        // "1.50 KB". Exactly 1024 gives kb 1.0, which is not above 1, so it prints "1024.00
        // Bytes"; zero prints "0.00 Bytes".
        double kb = (double) size/ (double) 1024;
        double mb = kb/ (double) 1024;
        double gb = mb/ (double) 1024;
        double tb = gb/ (double) 1024;
        // DecimalFormat takes its symbols from the default locale, so some devices print a comma
        // as the decimal separator.
        DecimalFormat dec = new DecimalFormat("0.00");
        if (tb > 1) {
            return dec.format(tb).concat(" TB");
        } else if (gb > 1) {
            return dec.format(gb).concat(" GB");
        } else if (mb > 1) {
            return dec.format(mb).concat(" MB");
        } else if (kb > 1) {
            return dec.format(kb).concat(" KB");
        } else {
            return dec.format((double) size).concat(" Bytes");
        }
    }
    
    ///////////Device name
    public static String getDeviceName() {
        return Build.MODEL;
    }
    
    ////////////Width
    @SuppressWarnings("deprecation")
    public static int getWidth(Context con) {
        // Stores the metrics in the shared static field before reading them. The pixels follow the
        // current orientation, so width and height swap when the screen rotates.
        metrics = con.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
    
    ///////////Height
    @SuppressWarnings("deprecation")
    public static int getHeight(Context con) {
        metrics = con.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
    
    ////////////Device Version
    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }
    
    ////////////Device ID
    @SuppressLint("MissingPermission")
    public static String getDeviceID(Activity activity) {
        // The platform call needs READ_PHONE_STATE at runtime even though the lint check is
        // suppressed here. FabriclogUser calls this only after confirming that permission is
        // granted.
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
        telephonyManager.getSubscriberId();
        return deviceId;
    }
    
    ///////////get Email id//////
    public static String getEmailID(Activity con) {
        // Returns the name of the first account of type "com.google", or "NOEMAIL" when none is
        // listed; the chosen value is also written to the debug log.
        String possibleEmail = "NOEMAIL";
            AccountManager manager = AccountManager.get(con); 
            Account[] accounts = manager.getAccountsByType("com.google"); 
            List<String> possibleEmails = new LinkedList<String>();
            
            for (Account account : accounts) {
                possibleEmails.add(account.name);
            } 

            if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
                possibleEmail = possibleEmails.get(0);
            }
        Log.d("ConfigApp", " Email : "+possibleEmail);
        return possibleEmail;
    }

    ///////////get App Version
    public static String getAppVersion(Context con) {
        // Asks PackageManager about this app's own package. The name returned is the installed
        // build's versionName, not the versionName field above.
        PackageManager manager = con.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(con.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return info.versionName;
    }
    
    //small, normal, large, xlarge,
    ////////// Is Tablet
    public static boolean isTablet(Context context) {
        // Only large and xlarge layouts count, so a device classed as normal returns false
        // whatever its physical size.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }
    
    
    ////////////Get Key//////////////
    public static String getKey(Context con, String key) {
        // Reads the private "Cache" file (mode 0). A missing key and a stored empty string both
        // come back as "false", so callers cannot tell either from a stored "false". After Logout
        // blanks a key, it also reads as "false".
        settings = con.getSharedPreferences("Cache", 0);
        String strPassword = settings.getString(key, "");
        if (strPassword.equalsIgnoreCase("")) {
            strPassword = "false";
        }
        return strPassword;
    }
    
    ////////////Get Key Value//////////////
    public static String getKeyValue(Context con, String key) {
        // Same file as getKey, but a missing or empty value comes back as "" instead of "false".
        // Use this where "false" would be a misleading default.
        settings = con.getSharedPreferences("Cache", 0);
        String strPassword = settings.getString(key, "");
        if (strPassword.equalsIgnoreCase("")) {
            strPassword = "";
        }
        return strPassword;
    }
    ////////// Is Internet Available//
    public static boolean isInternetAvailable(Context con) {
        try {
            // With a known SIM state, either a connected mobile network or a connected Wi-Fi
            // network counts. With SIM_STATE_UNKNOWN, only Wi-Fi counts. Any exception thrown in
            // the checks, such as from a null NetworkInfo for an absent network type, is caught
            // and reported as offline.
            TelephonyManager tm = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getSimState() != TelephonyManager.SIM_STATE_UNKNOWN) {
                ConnectivityManager cmg = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobile = cmg.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = cmg.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mobile.getState() == NetworkInfo.State.CONNECTED|| wifi.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                } else {
                    return false;
                }
            } else {
                ConnectivityManager cmg = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifi = cmg.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifi.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    // ///////////Get SD path/////////
    public static String getPath(Context con) {
        // If external storage is mounted, returns the canonical path of the app's external files
        // folder named "storage"; otherwise it uses the internal files directory. An IOException
        // while resolving the path leaves the result as the empty string.
        String canonicalPath = "";
        String path = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = con.getExternalFilesDir("storage");
            try {
            	canonicalPath = file.getCanonicalPath().toString();
            } catch (IOException e) {
            	path ="";
            }
            path =canonicalPath;
        } else {
            File f = con.getFilesDir();
            try {
                canonicalPath = f.getCanonicalPath().toString();
            } catch (IOException e) {
            }
            path = canonicalPath;
        }
        return path;
    }
    
    //////////////// Get SD Card Path/////
    public static String getSDPath(Context con) {
        // With mounted storage, walks the StorageUtils list and keeps the path of the last
        // removable entry whose path does not contain "usb". If no entry matches, the result stays
        // empty. Unmounted storage falls back to the internal files directory, as in getPath.
        String canonicalPath = "";
        String path = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ArrayList<StorageBean> data = StorageUtils.getStorageData(con);
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getRemovable() && !data.get(i).getPath().contains("usb")) {
                    path = data.get(i).getPath();
                }
            }
        } else {
            File f = con.getFilesDir();
            try {
                canonicalPath = f.getCanonicalPath().toString();
            } catch (IOException e) {
            }
            path = canonicalPath;
        }
        return path;
    }
    
    ///////////// Verfication Code////////////
    public static String check(Context con, String id) {
        // Blocking GET to the verification endpoint, with the stored REG_ID and the given id as
        // path segments, so it has to run off the main thread. An unset REG_ID reads as "false"
        // and is sent as that segment.
        String type = "";
        try {
            URL url = new URL(BASEURL + "index.php/capp/user_verification_reg_id/" + getKey(con,REG_ID) + "/" + id);
            Log.e("Verify play", BASEURL + "index.php/capp/user_verification_reg_id/"
                    + getKey(con, REG_ID) + "/" + id);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            StringBuffer sb = new StringBuffer("");
            // The body is wrapped in "[" and "]" before parsing, so a single object, or several
            // comma-separated objects, can be read as a JSON array.
            sb.append("[");
            String line = "";
            // Lines are rejoined with the platform line separator, which JSON accepts as
            // whitespace between tokens.
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            sb.append("]");
            in.close();
            byte[] bytes = sb.toString().toString().getBytes();
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            jParser = new JSONParser(bais);
            arr = jParser.getJSONArraydata();
            String status = "";
            // status is overwritten on each pass, so only the last element's valid_status counts.
            // If that field is missing, getString throws and the JSON catch below handles it.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObject = arr.getJSONObject(i);
                status = jsonObject.getString("valid_status");
            }
            // "1" maps to "gohead" and "2" to "restrict". Any other value, including the empty
            // status left by an empty array, maps to "renewal". An IOException yields "", and a
            // JSON error yields "Not valid credentials".
            if (status.equalsIgnoreCase("1")) {
                return "gohead";
            } else if (status.equalsIgnoreCase("2")) {
                return "restrict";
            } else {
                return "renewal";
            }
        } catch (IOException e) {

        } catch (JSONException e) {
            type = "Not valid credentials";
        }
        return type;
    }

    //////////// Push Value//////////////
    public static void putkey(Context con, String key, String value) {
        // Opens "Cache" and commits synchronously, so the value is on disk when the call returns.
        // The shared settings and editor fields are reassigned on every call.
        settings = con.getSharedPreferences("Cache", 0);
        editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    
    public static SharedPreferences paymentSPreferences;
    /* [ getpaymtKey(con, PAYMENT Key) ] */
    public static String getpaymtKey(Context con,String key) {
		// Same "false" default as getKey, but on the separate "GeniePaymentCache" file. Payment
		// keys therefore never collide with "Cache" keys and are untouched by Logout, which writes
		// only through putkey.
		paymentSPreferences = con.getSharedPreferences("GeniePaymentCache", 0);
		String strPassword = paymentSPreferences.getString(key, "");
		if (strPassword.equalsIgnoreCase("")) {
			strPassword = "false";
		}
		return strPassword;
	}
	
	/* [ putpaymtkey(con, PAYMENT Key) ] */
    public static void putpaymtkey(Context con,String key, String value) {
    	// Writes to the payment file with a synchronous commit, mirroring putkey.
    	paymentSPreferences = con.getSharedPreferences("GeniePaymentCache", 0);
		editor = paymentSPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/* [ clearpaymt(con, PAYMENT CLEAR) ] */
	public static void clearpaymt(Context con) {
		// Removes every key in the payment file only; the "Cache" file is untouched.
		paymentSPreferences = con.getSharedPreferences("GeniePaymentCache", 0);
		editor = paymentSPreferences.edit();
		editor.clear();
		editor.commit();
	}
    
    ///////////////////Delete Folder files/////////////
    public static boolean deleteDir(File dir) {
        // Depth-first: children are removed before their folder. The first failure stops the walk
        // and returns false, and anything already deleted stays deleted. A plain file skips the
        // loop and is deleted directly.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
    
    /////////////Lessons Tracking Update//////
    public static void Updatelessonstracking(final Context con,final String lesson_id, final int val) {
        // Background report on a new thread. Opening and closing the stream sends a GET with
        // REG_ID, lesson id and val as path segments, and the response body is never read. Nothing
        // is sent when offline, and errors are only printed.
        Thread thr = new Thread() {
            public void run() {
                try {
                    if (isInternetAvailable(con)) {
                        new URL(BASEURL + "index.php/capp/lesson_report_entry/" + getKey(con, REG_ID) + "/" + lesson_id+ "/" + val).openStream().close();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thr.start();
    }
    
    //////////////Delete files/////////////
    @SuppressLint("SdCardPath")
    public static void trimCache(Context context) {
        try {
            // Removes the app's cache directory recursively through deleteDir, the directory
            // itself included. Any exception is swallowed, so the caller never learns whether it
            // worked.
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }
    
    
    ////////////Quiery Emcode
   public static String getQuery(List<PostValuesPair> params) throws UnsupportedEncodingException
   {
       // Joins the pairs as key=value, with "&" placed before every pair except the first. Both
       // sides are URL-encoded as UTF-8, and a space becomes "+". For example, pairs (a, "x y")
       // and (b, "1") give "a=x+y&b=1"; an empty list gives "".
       StringBuilder result = new StringBuilder();
       boolean first = true;

       for (PostValuesPair pair : params)
       {
           if (first) {
               first = false;
           }
           else {
               result.append("&");
           }
           result.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
           result.append("=");
           result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
       }

       return result.toString();
   }
   
   /**
    * Converts <code>params</code> into an application/x-www-form-urlencoded encoded string.
    */
   public static byte[] encodeParameters(Map<String, String> params) {
       // Unlike getQuery, this appends "&" after every pair, so a non-empty result always ends
       // with "&": {a=1} becomes "a=1&", and an empty map gives an empty array. Pair order follows
       // the map's iteration order. Any failure is rethrown as an unchecked RuntimeException.
       StringBuilder encodedParams = new StringBuilder();
       try {
           for (Map.Entry<String, String> entry : params.entrySet()) {
               encodedParams.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
               encodedParams.append('=');
               encodedParams.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
               encodedParams.append('&');
           }
           return encodedParams.toString().getBytes("UTF-8");
       } catch (UnsupportedEncodingException uee) {
           uee.printStackTrace();
           throw new RuntimeException("Encoding not supported: UTF-8 ", uee);
       } catch (Exception e) {
           e.printStackTrace();
           throw new RuntimeException("Encoding not supported: UTF-8 ", e);
       }
   }

   /////////////// Send Code 1//////////////
   public static void send_code(final Context con,final String reg_id,final String purpose) {
       // Asks the server, on a background thread, to resend the one-time code for reg_id and
       // purpose. The stream is opened only to issue the GET and is never read, and IOExceptions
       // are dropped silently.
       System.out.println("Send Code 1 : "+reg_id+" >> "+purpose);
       Thread thr = new Thread() {
           public void run() {
               try {
                   if (isInternetAvailable(con)) {
                       new URL(BASEURL +"index.php/capp/resending_user_otp/"+reg_id + "/"+purpose).openStream();
                   }
               } catch (IOException e) {
              }
           }
       };
       thr.start();
   }
   
   ///////Spending Time mail Automatically///
   
   public static void sendSpindingStatus(final Context con,final String reg_id,final String start_time,final String end_time,final String dev_model) {
       // Runs on a background thread and only when online. The three values are URL-encoded as one
       // string, so the slashes joining them become %2F and the whole string stays one path
       // segment after reg_id. encode's "+" for a space is then replaced with %20. For values s, e
       // and "A 1", the segment is "s%2Fe%2FA%201".
       System.out.println("sendSpindingStatus 1 : "+reg_id+" >> "+start_time+" >> "+end_time+" >> "+dev_model);
       Thread thr = new Thread() {
           public void run() {
               try {
                   if (isInternetAvailable(con)) {
            	   String urlmain = BASEURL +"index.php/capp/logout_mail_report/"+reg_id+"/"+URLEncoder.encode(start_time + "/"+end_time+"/"+dev_model,"UTF-8").replace("+", "%20");
            	   System.out.println("sendSpindingStatus off 1 : "+urlmain);
            	   new URL(urlmain).openStream();
                   }
               } catch (IOException e) {
              }
           }
       };
       thr.start();
   }
   
   
   /**
    * Logs out by writing "" to each listed key in "Cache", so getKey returns "false" for them
    * afterwards and updateNavig then builds the signed-out menu. Each putkey commits on its own.
    * Keys not listed here, such as USER_ROLE, USER_REG_TYPE, PASSWORD and the LASTVIEW_ keys, keep
    * their values, and the payment file is left alone.
    */
   public static void Logout(Context con){
       // REG_ID is read by check and the lesson report to build request paths, so after this those
       // paths carry "false" instead of an id.
       ConfigApp.putkey(con, ConfigApp.REG_ID, "");
       ConfigApp.putkey(con, ConfigApp.REG_TYPE, "");
       ConfigApp.putkey(con, ConfigApp.STATUS, "");
	   ConfigApp.putkey(con, ConfigApp.VALID_STATUS,"");
	   ConfigApp.putkey(con, ConfigApp.C_ID, "");
	   ConfigApp.putkey(con, ConfigApp.USERNAME, "");
	   ConfigApp.putkey(con, ConfigApp.EMAILID, "");
	   ConfigApp.putkey(con, ConfigApp.VALID_FROM, "");
	   ConfigApp.putkey(con, ConfigApp.VALID_TO, "");
	   ConfigApp.putkey(con, ConfigApp.MC_ID, "");
	   ConfigApp.putkey(con, ConfigApp.K_12, "");
	   ConfigApp.putkey(con, ConfigApp.REF_ACCESSCODE, "");
	   ConfigApp.putkey(con, ConfigApp.MY_REFERRALCODE, "");
	   ConfigApp.putkey(con, ConfigApp.MOBILE_NO, "");
	   ConfigApp.putkey(con, ConfigApp.BOARDCLASSNAME, "");
	   ConfigApp.putkey(con, ConfigApp.ADD_ACCOUNT, "");
	   ConfigApp.putkey(con, ConfigApp.SIBLING_ACCOUNT, "");
	   
	   //My Activity Part Var
	   ConfigApp.putkey(con, ConfigApp.ACTIVE_STATUS,"");
	   ConfigApp.putkey(con, ConfigApp.ANALYSIS_COURSE_ID, "");
	   ConfigApp.putkey(con, ConfigApp.ANALYSIS_EXAM_CHAPTER_ID,"");
	   
	   ConfigApp.putkey(con, ConfigApp.ANALYSIS_UPDATE, "");
	   
	   ConfigApp.putkey(con, ConfigApp.TIME_TAKEN_MIN, "");
	   ConfigApp.putkey(con, ConfigApp.TIME_TAKEN_SEC, "");
	   ConfigApp.putkey(con, ConfigApp.TOTAL_TIME, "");
	   ConfigApp.putkey(con, ConfigApp.AVERAGE_TIME, "");
	   ConfigApp.putkey(con, ConfigApp.BEST_TIME, "");
	   
	   ConfigApp.putkey(con, ConfigApp.YOUR_SCORE, "");
	   ConfigApp.putkey(con, ConfigApp.TOTAL_SCORE, "");
	   ConfigApp.putkey(con, ConfigApp.AVERAGE_SCORE, "");
	   ConfigApp.putkey(con, ConfigApp.BEST_SCORE, "");
	   
	   ConfigApp.putkey(con, ConfigApp.CORRECT_ANSWER, "");
	   ConfigApp.putkey(con, ConfigApp.INCORRECT_ANSWER, "");
	   ConfigApp.putkey(con, ConfigApp.UNANSWERED, "");
	  
	   ConfigApp.putkey(con, ConfigApp.R_CORRECT_ANSWER, "");
	   ConfigApp.putkey(con, ConfigApp.R_INCORRECT_ANSWER, "");
	   ConfigApp.putkey(con, ConfigApp.R_UNANSWER, "");
	   
	   ConfigApp.putkey(con, ConfigApp.TOTAL_QUESTIONS, "");
	   ConfigApp.putkey(con, ConfigApp.ATTENDED_QUESTIONS, "");
	   ConfigApp.putkey(con, ConfigApp.NO_OF_CORRECT_ANSWERS, "");
	   ConfigApp.putkey(con, ConfigApp.PASS_PERCENTAGE, "");
	   
	   ConfigApp.putkey(con, ConfigApp.IMAGE_PATH, "");
	   ConfigApp.putkey(con, ConfigApp.REPORTS, "");
	   ConfigApp.putkey(con, ConfigApp.SIBLING_SELECTION, "");
	   ConfigApp.putkey(con, ConfigApp.SIBLING_REG_ID, "");
	   ConfigApp.putkey(con, ConfigApp.SIBLING_MC_ID, "");
	   
	   //COURSE PAGE 
	   ConfigApp.putkey(con, ConfigApp.ANALYSIS_FA_EXAM_ID, "");
	   ConfigApp.putkey(con, ConfigApp.ANALYSIS_SA_EXAM_ID, "");
	   
	   ConfigApp.putkey(con,ConfigApp.PROFILE_STATUS, "");
	   
	   ConfigApp.putkey(con,ConfigApp.COUNTER_STATUS, "");
	   ConfigApp.putkey(con,ConfigApp.COUNTER_VALUE, "");
	   
	   ConfigApp.putkey(con,ConfigApp.EXAM_COUNT, "");
	   ConfigApp.putkey(con,ConfigApp.STUDIED_COUNT, "");
	   
	   //family Genie  Login
	   
	   ConfigApp.putkey(con, ConfigApp.REG_CREATED_DATE, "");
	   ConfigApp.putkey(con, ConfigApp.DONOR_ID, "");
	   ConfigApp.putkey(con, ConfigApp.BENEFY_ID, "");
	   ConfigApp.putkey(con, ConfigApp.FATHER_ID, "");
       ConfigApp.putkey(con, ConfigApp.MOTHER_ID, "");
       ConfigApp.putkey(con, ConfigApp.STUD_ID, "");
       ConfigApp.putkey(con, ConfigApp.SIBILING_ID, "");
       ConfigApp.putkey(con, ConfigApp.FAMILY_ID, "");
       ConfigApp.putkey(con, ConfigApp.FAMILY_ACCOUNT, "");
       
       //ACCESSCODE AND REFFERALCODE
       ConfigApp.putkey(con, ConfigApp.CODETYPE, "");
       ConfigApp.putkey(con, ConfigApp.REG_ACCESSCODE, "");
       ConfigApp.putkey(con, ConfigApp.REG_VIA, "");

   }
   
   
   
   
   
   ///////// Delete All Files/////////
   public static void deleteAllFiles(Context con) {
       // Runs only when external storage is mounted. It deletes the direct entries of Wings, then
       // those of Wings/logs, under getPath. File.delete refuses a non-empty folder, so a logs
       // folder that still holds files survives the first pass; the second pass empties it but
       // leaves the folder itself. Deleting Wings/img makes updateNavig fall back to the bundled
       // picture.
       if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
           File dir = new File(getPath(con) + "/Wings");
           if (dir.isDirectory()) {
               String[] children = dir.list();
               for (int i = 0; i < children.length; i++) {
                   new File(dir, children[i]).delete();
               }
           }
           File logdir = new File(getPath(con) + "/Wings/logs");
           if (logdir.isDirectory()) {
               String[] children = logdir.list();
               for (int i = 0; i < children.length; i++) {
                   new File(logdir, children[i]).delete();
               }
           }
       }
   }
   
   //////////////Update Profile Pic////////////
   public static void updateProfilePic(Context con) {
       // Skips the download when IMAGE_PATH names the bundled default picture. Otherwise, on
       // mounted storage, it downloads the picture on the calling thread, so not from the main
       // thread. It writes it as a JPEG at quality 90 to Wings/img, the file updateNavig later
       // decodes.
       if (getKey(con, IMAGE_PATH).equalsIgnoreCase("profile_monster.jpg")) {
       } else {
           if (Environment.getExternalStorageState().equals(
                   Environment.MEDIA_MOUNTED)) {
               // create the parent folders, then free the path for the image file
               File file = new File(getPath(con),"/Wings/img");
               file.mkdirs();
               if (file.exists()) {
                   file.delete();
               }
               try {
                   // The output file is created before the download starts, so a failed download
                   // or decode leaves Wings/img present but empty. Failures in both stages are
                   // swallowed.
                   FileOutputStream fos = new FileOutputStream(file);
                   try {
                	   InputStream in = new URL(BASEURL+"myprofile_images/"+getKey(con, IMAGE_PATH)).openStream();
                	   Log.e("updateProfilePic", "> "+BASEURL+"myprofile_images/"+getKey(con, IMAGE_PATH));
                	   System.out.println("Get config app update profile : "+BASEURL+" myprofile_images/"+getKey(con, IMAGE_PATH));
                	   // decodeStream returns null for data it cannot decode. The call on it then
                	   // throws into the inner catch, and nothing is written.
                	   Bitmap bitmap = BitmapFactory.decodeStream(in);
                	   bitmap.compress(
                              Bitmap.CompressFormat.JPEG, 90, fos);    
                   } catch (Exception e) {

                   }
                   fos.flush();
                   fos.close();
               } catch (Exception e) {
               }
           }
       }
   }
   
   /////////////Update profile pic/////////
   public static void updateProfilePicView(Context con, ImageView img) {
       // Same download and file as updateProfilePic, but the network work runs on a new thread,
       // and the view gets a circular copy from getRoundedShape while the file keeps the square
       // JPEG.
       System.out.println("Get config app update profile 1 : "+img);
       if (getKey(con, IMAGE_PATH).equalsIgnoreCase("profile_monster.jpg")) {
       } else {
    	   System.out.println("Get config app update profile 2 : "+img);
           if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        	   System.out.println("Get config app update profile 3 : "+img);
               File file = new File(getPath(con),"/Wings/img");
               file.mkdirs();
               if (file.exists()) {
                   file.delete();
               }
               // The download runs on a worker thread and the picture is set on the view's own
               // (main) thread.
               new Thread(new Runnable() { public void run() {
               try {
                   // file and img are captured by the anonymous Runnable, so neither may be
                   // reassigned in this method.
                   FileOutputStream fos = new FileOutputStream(file);
                   try {
                	   System.out.println("Get config app update profile 4 : "+img);
                	   InputStream in = new URL(BASEURL+"myprofile_images/"+getKey(con, IMAGE_PATH)).openStream();
                	   Log.e("updateProfilePic", "> "+BASEURL+"myprofile_images/"+getKey(con, IMAGE_PATH));
                	   System.out.println("Get config app update profile : "+BASEURL+" myprofile_images/"+getKey(con, IMAGE_PATH));
                   Bitmap bitmap = BitmapFactory.decodeStream(in);
                   bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                   Bitmap bitmapround = getRoundedShape(bitmap);
                   img.post(new Runnable() { public void run() { img.setImageBitmap(bitmapround); } });
                   } catch (Exception e) {
                   }
                   fos.flush();
                   fos.close();
               } catch (Exception e) {
               }
               } }).start();

           } 

       }

   }
   
   
   /**
    * Paints an anti-aliased opaque circle into a transparent ARGB_8888 bitmap of the same size,
    * then draws the source with SRC_IN so only pixels inside the circle survive. The radius is
    * half the width, centred on the middle. A 200x300 image keeps a radius-100 circle at
    * (100,150), leaving the top and bottom 50 rows transparent; a wider image loses the circle's
    * top and bottom to the edges.
    */
   public static Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
	    int targetWidth = scaleBitmapImage.getWidth();
	    int targetHeight = scaleBitmapImage.getHeight();
	    Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, 
	    targetHeight,
	    Bitmap.Config.ARGB_8888);

	    Canvas canvas = new Canvas(targetBitmap);
	    Paint paint = new Paint();
	    Rect rect = new Rect(0, 0, targetWidth, targetHeight);
	    paint.setAntiAlias(true);
	    // Makes the whole target fully transparent, which is what SRC_IN leaves outside the
	    // circle.
	    canvas.drawARGB(0, 0, 0, 0);
	    // Only the circle's alpha matters to SRC_IN; its colour is replaced by the source pixels
	    // drawn next.
	    canvas.drawCircle(targetWidth/2, targetHeight/2, targetWidth/2, paint);
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    // The same rectangle is used as source and destination, so the picture is copied without
	    // scaling.
	    canvas.drawBitmap(scaleBitmapImage, rect, rect, paint);
	    return targetBitmap;
	}
   
   
   /*------------------------Update navigation drawer --------------------------------------*/
   
public static void updateNavig(Context con) {
       // Rebuilds the drawer from scratch: both lists are cleared, refilled from the stored login
       // state, and the adapter is then notified and reattached. groups holds item labels and
       // groups1 holds icon names at the same indexes, so every add to one needs a matching add to
       // the other, in the same order. It uses NavigationDrawerFragment's static views and adapter
       // directly, so it must run on the main thread after that fragment has set them.
       NavigationDrawerFragment.groups.clear();
       NavigationDrawerFragment.groups1.clear();
       // STATUS "true" means signed in. Any other value, including "false" from an unset key,
       // takes the signed-out menu at the end.
       if (getKey(con, STATUS).equalsIgnoreCase("true")) {
           NavigationDrawerFragment.username.setText(getKey(con, USERNAME).toUpperCase());
           // The bundled default name selects the drawable directly instead of reading the stored
           // file.
           if (getKey(con, IMAGE_PATH).equalsIgnoreCase("profile_monster.jpg") || getKey(con, STATUS).equalsIgnoreCase("false")) {
               Bitmap icon = BitmapFactory.decodeResource(con.getResources(),R.drawable.profile_monster);
               Bitmap bitmapround = NavigationDrawerFragment
                       .getRoundedShape(con, icon);
               NavigationDrawerFragment.profile_pic
                       .setImageBitmap(bitmapround);
           } else {
        	   // Define Profile Image
               try {
                   // Prefers the JPEG written to Wings/img by the updateProfilePic methods. When
                   // storage is unmounted, the file is absent, or decoding throws, the bundled
                   // drawable is shown instead.
                   if (Environment.getExternalStorageState().equals(
                           Environment.MEDIA_MOUNTED)) {
                	   File file = new File(getPath(con)+"/Wings/img");
                       if (file.exists()) {
                           Bitmap icon = BitmapFactory.decodeFile(getPath(con) + "/Wings/img");
                           Bitmap bitmapround = NavigationDrawerFragment.getRoundedShape(con, icon);
                           NavigationDrawerFragment.profile_pic.setImageBitmap(bitmapround);
                       } else {
                           Bitmap icon = BitmapFactory.decodeResource(con.getResources(),
                                   R.drawable.profile_monster);
                           Bitmap bitmapround = NavigationDrawerFragment.getRoundedShape(con, icon);
                           NavigationDrawerFragment.profile_pic.setImageBitmap(bitmapround);
                       }

                   } else {
                       Bitmap icon = BitmapFactory.decodeResource(con.getResources(),
                               R.drawable.profile_monster);
                       Bitmap bitmapround = NavigationDrawerFragment.getRoundedShape(con, icon);
                       NavigationDrawerFragment.profile_pic.setImageBitmap(bitmapround);
                   }
               } catch (Exception e) {
            e.printStackTrace();
                   Bitmap icon = BitmapFactory.decodeResource(con.getResources(),
                           R.drawable.profile_monster);
                   Bitmap bitmapround = NavigationDrawerFragment.getRoundedShape(con,icon);
                   NavigationDrawerFragment.profile_pic.setImageBitmap(bitmapround);

               }
           }	 
           
           System.out.println("Config App count aa : "+getKey(con, ConfigApp.ADD_ACCOUNT));
           System.out.println("Config App count bb : "+getKey(con, ConfigApp.SIBLING_ACCOUNT));
           // ADD_ACCOUNT "N" splits on SIBLING_ACCOUNT being "N" or "Y", and ADD_ACCOUNT "Y"
           // splits on whether USER_REG_TYPE is "PREM". If ADD_ACCOUNT is neither value, or it is
           // "N" and SIBLING_ACCOUNT is neither, no groups are added and both lists stay empty.
           if(getKey(con, ConfigApp.ADD_ACCOUNT).equalsIgnoreCase("N")){
        	   if(getKey(con, ConfigApp.SIBLING_ACCOUNT).equalsIgnoreCase("N")){
        		   Log.e("Drawer Config Type ", "TYPE 1");
        		// Define Menu Item's
        		   NavigationDrawerFragment.g1 = new Group("Home");
        		   NavigationDrawerFragment.g2 = new Group("My Profile");
        		   NavigationDrawerFragment.g3 = new Group("My Account");
        		   NavigationDrawerFragment.g4 = new Group("Courses");
        		   // Roles "F" and "M" get an extra child-manager entry at g5, which pushes Logout
        		   // to g10. Every other role ends with Logout at g9.
        		   if(getKey(con,ConfigApp.USER_ROLE).equalsIgnoreCase("F") || getKey(con,ConfigApp.USER_ROLE).equalsIgnoreCase("M")){
        			   NavigationDrawerFragment.g5 = new Group("Child Manager");
        			   NavigationDrawerFragment.g6 = new Group("Offline Videos");
        			   NavigationDrawerFragment.g7 = new Group("Notifications");
        			   NavigationDrawerFragment.g8 = new Group("How Srijan Works");
        			   NavigationDrawerFragment.g9 = new Group("Settings");
        			   NavigationDrawerFragment.g10 = new Group("Logout");
        		   }else{
        			   NavigationDrawerFragment.g5 = new Group("Offline Videos");
            		   NavigationDrawerFragment.g6 = new Group("Notifications");
            		   NavigationDrawerFragment.g7 = new Group("How Srijan Works");
        			   NavigationDrawerFragment.g8 = new Group("Settings");
        			   NavigationDrawerFragment.g9 = new Group("Logout");
        		   }
        		   

        		   NavigationDrawerFragment.g1_img = new Group("home");
        		   NavigationDrawerFragment.g2_img = new Group("my_profile");
        		   NavigationDrawerFragment.g3_img = new Group("my_account");
        		   NavigationDrawerFragment.g4_img = new Group("courses");
        		   // The icon names follow the same role split as the labels above; if the two
        		   // splits ever differ, labels and icons fall out of step.
        		   if(getKey(con,ConfigApp.USER_ROLE).equalsIgnoreCase("F") || getKey(con,ConfigApp.USER_ROLE).equalsIgnoreCase("M")){
        			   NavigationDrawerFragment.g5_img = new Group("child_manager");
        			   NavigationDrawerFragment.g6_img = new Group("offline");
            		   NavigationDrawerFragment.g7_img = new Group("notification_menu");
            		   NavigationDrawerFragment.g8_img = new Group("questionmark");
        			   NavigationDrawerFragment.g9_img = new Group("settings");
        			   NavigationDrawerFragment.g10_img = new Group("logout");
        		   }else{
        			   NavigationDrawerFragment.g5_img = new Group("offline");
            		   NavigationDrawerFragment.g6_img = new Group("notification_menu");
            		   NavigationDrawerFragment.g7_img = new Group("questionmark");
        			   NavigationDrawerFragment.g8_img = new Group("settings");
        			   NavigationDrawerFragment.g9_img = new Group("logout");
        		   }
        		   
        
        		   // Children of the courses group come from MC_ID. "5" and "6" each give their
        		   // board plus four skill entries, and "guest" gives both boards plus the four.
        		   // Any other value is read as a comma-separated list.
        		   if (getKey(con, MC_ID).equalsIgnoreCase("5")) {
        			   NavigationDrawerFragment.g4.children.add("CBSE Board");
        			   NavigationDrawerFragment.g4.children.add("Life Skills");
        			   NavigationDrawerFragment.g4.children.add("Soft Skills");
        			   NavigationDrawerFragment.g4.children.add("Spoken English");
        			   NavigationDrawerFragment.g4.children.add("Software Skills");
        		   } else if (getKey(con, MC_ID).equalsIgnoreCase("6")) {
        			   NavigationDrawerFragment.g4.children.add("Tamil Nadu Board");
        			   NavigationDrawerFragment.g4.children.add("Life Skills");
        			   NavigationDrawerFragment.g4.children.add("Soft Skills");
        			   NavigationDrawerFragment.g4.children.add("Spoken English");
        			   NavigationDrawerFragment.g4.children.add("Software Skills");
        		   } else if (getKey(con, MC_ID).equalsIgnoreCase("guest")) {
        			   NavigationDrawerFragment.g4.children.add("CBSE Board");
        			   NavigationDrawerFragment.g4.children.add("Tamil Nadu Board");
        			   NavigationDrawerFragment.g4.children.add("Life Skills");
        			   NavigationDrawerFragment.g4.children.add("Soft Skills");
        			   NavigationDrawerFragment.g4.children.add("Spoken English");
        			   NavigationDrawerFragment.g4.children.add("Software Skills");
        		   } else {
        			   // The list is split on "," without trimming, so "5, 8" matches only 5. Ids
        			   // 5 and 6 pick a board, and 4, 7, 8 and 10 pick Soft Skills, Spoken
        			   // English, Life Skills and Software Skills. Each add is guarded by
        			   // g4.Contains on the same label, and unknown ids add nothing. "5,8" gives
        			   // the first board and then Life Skills; an unset MC_ID reads "false" and
        			   // adds none.
        			   String[] separated = getKey(con, MC_ID).toString().split(",");
        			   for (int i = 0; i < separated.length; i++) {
        				   if (separated[i].equalsIgnoreCase("5")) {
        					   if (!NavigationDrawerFragment.g4.Contains("CBSE Board")) {
        						   NavigationDrawerFragment.g4.children.add("CBSE Board");
        					   }
        				   } else if (separated[i].equalsIgnoreCase("6")) {
        					   if (!NavigationDrawerFragment.g4.Contains("Tamil Nadu Board")) {
        						   NavigationDrawerFragment.g4.children.add("Tamil Nadu Board");
        					   }
        				   }
        				   if (separated[i].equalsIgnoreCase("4")) {
        					   if (!NavigationDrawerFragment.g4.Contains("Soft Skills")) {
        						   NavigationDrawerFragment.g4.children.add("Soft Skills");
        					   }
        				   }
        				   if (separated[i].equalsIgnoreCase("7")) {
        					   if (!NavigationDrawerFragment.g4.Contains("Spoken English")) {
        						   NavigationDrawerFragment.g4.children.add("Spoken English");
        					   }
        				   }
        				   if (separated[i].equalsIgnoreCase("8")) {
        					   if (!NavigationDrawerFragment.g4.Contains("Life Skills")) {
        						   NavigationDrawerFragment.g4.children.add("Life Skills");
        					   }
        				   }
        				   if (separated[i].equalsIgnoreCase("10")) {
        					   if (!NavigationDrawerFragment.g4.Contains("Software Skills")) {
        						   NavigationDrawerFragment.g4.children.add("Software Skills");
        					   }
        				   }
        			   }
        		   }
        		   // Always added last in the group. Concatenating with "" turns the Spanned into
        		   // a plain String, so the superscript styling is dropped and only the text
        		   // remains.
        		   NavigationDrawerFragment.g4.children.add(""+ Html.fromHtml("21<sup>st</sup> Century skills"));
        
        		   // g1 to g9 are added unconditionally here. g10 is added below only for roles F
        		   // and M, so a g10 or g11 left from an earlier call is not shown for other
        		   // roles.
        		   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g1);// 1
        		   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g2);// 2
        		   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g3);// 3
        		   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g4);// 4
        		   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g5);// 5
        		   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g6);// 6
        		   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g7);// 7
        		   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g8);// 8
        		   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g9);// 9

        		   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g1_img);
        		   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g2_img);
        		   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g3_img);
        		   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g4_img);
        		   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g5_img);
        		   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g6_img);
        		   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g7_img);
        		   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g8_img);
        		   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g9_img);

        		   if(getKey(con,ConfigApp.USER_ROLE).equalsIgnoreCase("F") || getKey(con,ConfigApp.USER_ROLE).equalsIgnoreCase("M")){
        			   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g10);// 10
                       NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g10_img);
        		   }
        	   }else if(getKey(con, ConfigApp.SIBLING_ACCOUNT).equalsIgnoreCase("Y")){
        		   NavigationDrawerFragment.g1 = new Group("Home");
        		   NavigationDrawerFragment.g2 = new Group("My Profile");
        		   NavigationDrawerFragment.g3 = new Group("My Account");
        		   NavigationDrawerFragment.g4 = new Group("Courses");
        		   
        		   NavigationDrawerFragment.g5 = new Group("Offline Videos");
        		   NavigationDrawerFragment.g6 = new Group("Notifications");
        		   NavigationDrawerFragment.g7 = new Group("How Srijan Works");
        		   NavigationDrawerFragment.g8 = new Group("Settings");
        		   NavigationDrawerFragment.g9 = new Group("Logout");
        		   

        		   NavigationDrawerFragment.g1_img = new Group("home");
        		   NavigationDrawerFragment.g2_img = new Group("my_profile");
        		   NavigationDrawerFragment.g3_img = new Group("my_account");
        		   NavigationDrawerFragment.g4_img = new Group("courses");
        		 
        		   NavigationDrawerFragment.g5_img = new Group("offline");
        		   NavigationDrawerFragment.g6_img = new Group("notification_menu");
        		   NavigationDrawerFragment.g7_img = new Group("questionmark");
        		   NavigationDrawerFragment.g8_img = new Group("settings");
        		   NavigationDrawerFragment.g9_img = new Group("logout");
        		   
        		   
        		   // Same MC_ID rules as in the first branch, repeated here for this menu's g4.
        		   if (getKey(con, MC_ID).equalsIgnoreCase("5")) {
					   NavigationDrawerFragment.g4.children.add("CBSE Board");
					   NavigationDrawerFragment.g4.children.add("Life Skills");
					   NavigationDrawerFragment.g4.children.add("Soft Skills");
					   NavigationDrawerFragment.g4.children.add("Spoken English");
					   NavigationDrawerFragment.g4.children.add("Software Skills");
				   } else if (getKey(con, MC_ID).equalsIgnoreCase("6")) {
					   NavigationDrawerFragment.g4.children.add("Tamil Nadu Board");
					   NavigationDrawerFragment.g4.children.add("Life Skills");
					   NavigationDrawerFragment.g4.children.add("Soft Skills");
					   NavigationDrawerFragment.g4.children.add("Spoken English");
					   NavigationDrawerFragment.g4.children.add("Software Skills");
				   } else if (getKey(con, MC_ID).equalsIgnoreCase("guest")) {
					   NavigationDrawerFragment.g4.children.add("CBSE Board");
					   NavigationDrawerFragment.g4.children.add("Tamil Nadu Board");
					   NavigationDrawerFragment.g4.children.add("Life Skills");
					   NavigationDrawerFragment.g4.children.add("Soft Skills");
					   NavigationDrawerFragment.g4.children.add("Spoken English");
					   NavigationDrawerFragment.g4.children.add("Software Skills");
				   } else {
					   // Same comma-list handling as the first branch, including the Contains
					   // guard on each label.
					   String[] separated = getKey(con, MC_ID).toString().split(",");
					   for (int i = 0; i < separated.length; i++) {
						   if (separated[i].equalsIgnoreCase("5")) {
							   if (!NavigationDrawerFragment.g4.Contains("CBSE Board")) {
								   NavigationDrawerFragment.g4.children.add("CBSE Board");
							   }
						   } else if (separated[i].equalsIgnoreCase("6")) {
							   if (!NavigationDrawerFragment.g4.Contains("Tamil Nadu Board")) {
								   NavigationDrawerFragment.g4.children.add("Tamil Nadu Board");
							   }
						   }
						   if (separated[i].equalsIgnoreCase("4")) {
							   if (!NavigationDrawerFragment.g4.Contains("Soft Skills")) {
								   NavigationDrawerFragment.g4.children.add("Soft Skills");
							   }
						   }
						   if (separated[i].equalsIgnoreCase("7")) {
							   if (!NavigationDrawerFragment.g4.Contains("Spoken English")) {
								   NavigationDrawerFragment.g4.children.add("Spoken English");
							   }
						   }
						   if (separated[i].equalsIgnoreCase("8")) {
							   if (!NavigationDrawerFragment.g4.Contains("Life Skills")) {
								   NavigationDrawerFragment.g4.children.add("Life Skills");
							   }
						   }
						   if (separated[i].equalsIgnoreCase("10")) {
							   if (!NavigationDrawerFragment.g4.Contains("Software Skills")) {
								   NavigationDrawerFragment.g4.children.add("Software Skills");
							   }
						   }
					   }
				   }
				   NavigationDrawerFragment.g4.children.add(""+ Html.fromHtml("21<sup>st</sup> Century skills"));
        		   
        		   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g1);// 1
        		   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g2);// 2
        		   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g3);// 3
        		   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g4);// 4
        		   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g5);// 5
        		   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g6);// 6
        		   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g7);// 7
        		   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g8);// 8
        		   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g9);// 9

        		   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g1_img);
        		   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g2_img);
        		   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g3_img);
        		   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g4_img);
        		   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g5_img);
        		   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g6_img);
        		   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g7_img);
        		   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g8_img);
        		   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g9_img);
        	   }
           }else if(getKey(con, ConfigApp.ADD_ACCOUNT).equalsIgnoreCase("Y") && getKey(con, ConfigApp.USER_REG_TYPE).equalsIgnoreCase("PREM")){
        		System.out.println("Get Menu BB 4 inside : "+getKey(con, ConfigApp.USER_REG_TYPE));
        	   // Define Menu Item's
        	   NavigationDrawerFragment.g1 = new Group("Home");
        	   NavigationDrawerFragment.g2 = new Group("My Profile");
        	   NavigationDrawerFragment.g3 = new Group("My Account");
        	   NavigationDrawerFragment.g4 = new Group("Courses");
        	   if(getKey(con,ConfigApp.USER_ROLE).equalsIgnoreCase("F") || getKey(con,ConfigApp.USER_ROLE).equalsIgnoreCase("M")){
        		  NavigationDrawerFragment.g5 = new Group("Child Manager");
        	      NavigationDrawerFragment.g6 = new Group("Add Account");
        		  NavigationDrawerFragment.g7 = new Group("Offline Videos");
        		  NavigationDrawerFragment.g8 = new Group("Notifications");
        		  NavigationDrawerFragment.g9 = new Group("How Srijan Works");
        		  NavigationDrawerFragment.g10 = new Group("Settings");
        		  NavigationDrawerFragment.g11 = new Group("Logout");
        	   }else{
        		   // Role "T" is tested only inside this non-F/M path, which is what separates the
        		   // nine-item layout from the ten-item one.
        		   if(getKey(con,ConfigApp.USER_ROLE).equalsIgnoreCase("T")){
            		   NavigationDrawerFragment.g5 = new Group("Offline Videos");
            		   NavigationDrawerFragment.g6 = new Group("Notifications");
        			   NavigationDrawerFragment.g7 = new Group("How Srijan Works");
        			   NavigationDrawerFragment.g8 = new Group("Settings");
        			   NavigationDrawerFragment.g9 = new Group("Logout");
        		   }else{
        			   NavigationDrawerFragment.g5 = new Group("Add Account");
        			   NavigationDrawerFragment.g6 = new Group("Offline Videos");
        			   NavigationDrawerFragment.g7 = new Group("Notifications");
        			   NavigationDrawerFragment.g8 = new Group("How Srijan Works");
        			   NavigationDrawerFragment.g9 = new Group("Settings");
        			   NavigationDrawerFragment.g10 = new Group("Logout");
        		   }
        	   }
        	   
        	   NavigationDrawerFragment.g1_img = new Group("home");
        	   NavigationDrawerFragment.g2_img = new Group("my_profile");
        	   NavigationDrawerFragment.g3_img = new Group("my_account");
        	   NavigationDrawerFragment.g4_img = new Group("courses");
        	   // Icon names repeat the same three-way role split as the labels so the indexes line
        	   // up.
        	   if(getKey(con,ConfigApp.USER_ROLE).equalsIgnoreCase("F") || getKey(con,ConfigApp.USER_ROLE).equalsIgnoreCase("M")){
        		  NavigationDrawerFragment.g5_img = new Group("child_manager");
        		  NavigationDrawerFragment.g6_img = new Group("add_account");
        		  NavigationDrawerFragment.g7_img = new Group("offline");
        		  NavigationDrawerFragment.g8_img = new Group("notification_menu");
        		  NavigationDrawerFragment.g9_img = new Group("questionmark");
        		  NavigationDrawerFragment.g10_img = new Group("settings");
        		  NavigationDrawerFragment.g11_img = new Group("logout");
        	   }else{
        		   if(getKey(con,ConfigApp.USER_ROLE).equalsIgnoreCase("T")){
        			   NavigationDrawerFragment.g5_img = new Group("offline");
            		   NavigationDrawerFragment.g6_img = new Group("notification_menu");
            		   NavigationDrawerFragment.g7_img = new Group("questionmark");
        			   NavigationDrawerFragment.g8_img = new Group("settings");
        			   NavigationDrawerFragment.g9_img = new Group("logout");
        		   }else{
        			   NavigationDrawerFragment.g5_img = new Group("add_account");
        			   NavigationDrawerFragment.g6_img = new Group("offline");
        			   NavigationDrawerFragment.g7_img = new Group("notification_menu");
        			   NavigationDrawerFragment.g8_img = new Group("questionmark");
        			   NavigationDrawerFragment.g9_img = new Group("settings");
        			   NavigationDrawerFragment.g10_img = new Group("logout");
        		   }
        	   }
        

           // Course children follow the same MC_ID rules as the other branches.
           if (getKey(con, MC_ID).equalsIgnoreCase("5")) {
			   NavigationDrawerFragment.g4.children.add("CBSE Board");
			   NavigationDrawerFragment.g4.children.add("Life Skills");
			   NavigationDrawerFragment.g4.children.add("Soft Skills");
			   NavigationDrawerFragment.g4.children.add("Spoken English");
			   NavigationDrawerFragment.g4.children.add("Software Skills");
		   } else if (getKey(con, MC_ID).equalsIgnoreCase("6")) {
			   NavigationDrawerFragment.g4.children.add("Tamil Nadu Board");
			   NavigationDrawerFragment.g4.children.add("Life Skills");
			   NavigationDrawerFragment.g4.children.add("Soft Skills");
			   NavigationDrawerFragment.g4.children.add("Spoken English");
			   NavigationDrawerFragment.g4.children.add("Software Skills");
		   } else if (getKey(con, MC_ID).equalsIgnoreCase("guest")) {
			   NavigationDrawerFragment.g4.children.add("CBSE Board");
			   NavigationDrawerFragment.g4.children.add("Tamil Nadu Board");
			   NavigationDrawerFragment.g4.children.add("Life Skills");
			   NavigationDrawerFragment.g4.children.add("Soft Skills");
			   NavigationDrawerFragment.g4.children.add("Spoken English");
			   NavigationDrawerFragment.g4.children.add("Software Skills");
		   } else {
			   // Same comma-list handling, with each label guarded by Contains.
			   String[] separated = getKey(con, MC_ID).toString().split(",");
			   for (int i = 0; i < separated.length; i++) {
				   if (separated[i].equalsIgnoreCase("5")) {
					   if (!NavigationDrawerFragment.g4.Contains("CBSE Board")) {
						   NavigationDrawerFragment.g4.children.add("CBSE Board");
					   }
				   } else if (separated[i].equalsIgnoreCase("6")) {
					   if (!NavigationDrawerFragment.g4.Contains("Tamil Nadu Board")) {
						   NavigationDrawerFragment.g4.children.add("Tamil Nadu Board");
					   }
				   }
				   if (separated[i].equalsIgnoreCase("4")) {
					   if (!NavigationDrawerFragment.g4.Contains("Soft Skills")) {
						   NavigationDrawerFragment.g4.children.add("Soft Skills");
					   }
				   }
				   if (separated[i].equalsIgnoreCase("7")) {
					   if (!NavigationDrawerFragment.g4.Contains("Spoken English")) {
						   NavigationDrawerFragment.g4.children.add("Spoken English");
					   }
				   }
				   if (separated[i].equalsIgnoreCase("8")) {
					   if (!NavigationDrawerFragment.g4.Contains("Life Skills")) {
						   NavigationDrawerFragment.g4.children.add("Life Skills");
					   }
				   }
				   if (separated[i].equalsIgnoreCase("10")) {
					   if (!NavigationDrawerFragment.g4.Contains("Software Skills")) {
						   NavigationDrawerFragment.g4.children.add("Software Skills");
					   }
				   }
			   }
		   }
		   NavigationDrawerFragment.g4.children.add(""+ Html.fromHtml("21<sup>st</sup> Century skills"));

        	   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g1);// 1
        	   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g2);// 2
        	   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g3);// 3
        	   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g4);// 4
        	   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g5);// 5
        	   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g6);// 6
        	   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g7);// 7
        	   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g8);// 8
        	   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g9);// 9

        	   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g1_img);
        	   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g2_img);
        	   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g3_img);
        	   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g4_img);
        	   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g5_img);
        	   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g6_img);
        	   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g7_img);
        	   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g8_img);
        	   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g9_img);
        	   
	           // Adds the tail to match the counts above: g10 and g11 for F and M, g10 alone for
	           // roles other than T, and nothing for T.
	           if(getKey(con,ConfigApp.USER_ROLE).equalsIgnoreCase("F") || getKey(con,ConfigApp.USER_ROLE).equalsIgnoreCase("M")){
	        	   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g10);// 10
	        	   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g10_img);
	        	   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g11);// 11
	 	           NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g11_img);
	           }else{
	        	   if(!getKey(con,ConfigApp.USER_ROLE).equalsIgnoreCase("T")){
	                   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g10);// 10
	         	       NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g10_img);
	        	   }
	           }
        	   
        	   
           }else if(getKey(con, ConfigApp.ADD_ACCOUNT).equalsIgnoreCase("Y") && !getKey(con, ConfigApp.USER_REG_TYPE).equalsIgnoreCase("PREM")){
        	// Define Menu Item's
        	   NavigationDrawerFragment.g1 = new Group("Home");
        	   // Non-premium add-account users get the same layout as the first branch: ten items
        	   // with the child-manager entry for roles F and M, nine for others, and no
        	   // add-account entry.
        	   NavigationDrawerFragment.g2 = new Group("My Profile");
        	   NavigationDrawerFragment.g3 = new Group("My Account");
        	   NavigationDrawerFragment.g4 = new Group("Courses");
        	   if(getKey(con,ConfigApp.USER_ROLE).equalsIgnoreCase("F") || getKey(con,ConfigApp.USER_ROLE).equalsIgnoreCase("M")){
        		  NavigationDrawerFragment.g5 = new Group("Child Manager");
        		  NavigationDrawerFragment.g6 = new Group("Offline Videos");
        		  NavigationDrawerFragment.g7 = new Group("Notifications");
        		  NavigationDrawerFragment.g8 = new Group("How Srijan Works");
        		  NavigationDrawerFragment.g9 = new Group("Settings");
        		  NavigationDrawerFragment.g10 = new Group("Logout");
        	   }else{
        		   NavigationDrawerFragment.g5 = new Group("Offline Videos");
        		   NavigationDrawerFragment.g6 = new Group("Notifications");
        		   NavigationDrawerFragment.g7 = new Group("How Srijan Works");
        		   NavigationDrawerFragment.g8 = new Group("Settings");
        		   NavigationDrawerFragment.g9 = new Group("Logout");
        	   }
        	   
        	   NavigationDrawerFragment.g1_img = new Group("home");
        	   NavigationDrawerFragment.g2_img = new Group("my_profile");
        	   NavigationDrawerFragment.g3_img = new Group("my_account");
        	   NavigationDrawerFragment.g4_img = new Group("courses");
        	   if(getKey(con,ConfigApp.USER_ROLE).equalsIgnoreCase("F") || getKey(con,ConfigApp.USER_ROLE).equalsIgnoreCase("M")){
        		  NavigationDrawerFragment.g5_img = new Group("child_manager");
        		  NavigationDrawerFragment.g6_img = new Group("offline");
        		  NavigationDrawerFragment.g7_img = new Group("notification_menu");
        		  NavigationDrawerFragment.g8_img = new Group("questionmark");
        		  NavigationDrawerFragment.g9_img = new Group("settings");
        		  NavigationDrawerFragment.g10_img = new Group("logout");
        	   }else{
        		   NavigationDrawerFragment.g5_img = new Group("offline");
        		   NavigationDrawerFragment.g6_img = new Group("notification_menu");
        		   NavigationDrawerFragment.g7_img = new Group("questionmark");
        		   NavigationDrawerFragment.g8_img = new Group("settings");
        		   NavigationDrawerFragment.g9_img = new Group("logout");
        	   }
        	   
           // Same MC_ID rules for the courses group as in the branches above.
           if (getKey(con, MC_ID).equalsIgnoreCase("5")) {
			   NavigationDrawerFragment.g4.children.add("CBSE Board");
			   NavigationDrawerFragment.g4.children.add("Life Skills");
			   NavigationDrawerFragment.g4.children.add("Soft Skills");
			   NavigationDrawerFragment.g4.children.add("Spoken English");
			   NavigationDrawerFragment.g4.children.add("Software Skills");
		   } else if (getKey(con, MC_ID).equalsIgnoreCase("6")) {
			   NavigationDrawerFragment.g4.children.add("Tamil Nadu Board");
			   NavigationDrawerFragment.g4.children.add("Life Skills");
			   NavigationDrawerFragment.g4.children.add("Soft Skills");
			   NavigationDrawerFragment.g4.children.add("Spoken English");
			   NavigationDrawerFragment.g4.children.add("Software Skills");
		   } else if (getKey(con, MC_ID).equalsIgnoreCase("guest")) {
			   NavigationDrawerFragment.g4.children.add("CBSE Board");
			   NavigationDrawerFragment.g4.children.add("Tamil Nadu Board");
			   NavigationDrawerFragment.g4.children.add("Life Skills");
			   NavigationDrawerFragment.g4.children.add("Soft Skills");
			   NavigationDrawerFragment.g4.children.add("Spoken English");
			   NavigationDrawerFragment.g4.children.add("Software Skills");
		   } else {
			   // Same comma-list handling, with the Contains guard on each label.
			   String[] separated = getKey(con, MC_ID).toString().split(",");
			   for (int i = 0; i < separated.length; i++) {
				   if (separated[i].equalsIgnoreCase("5")) {
					   if (!NavigationDrawerFragment.g4.Contains("CBSE Board")) {
						   NavigationDrawerFragment.g4.children.add("CBSE Board");
					   }
				   } else if (separated[i].equalsIgnoreCase("6")) {
					   if (!NavigationDrawerFragment.g4.Contains("Tamil Nadu Board")) {
						   NavigationDrawerFragment.g4.children.add("Tamil Nadu Board");
					   }
				   }
				   if (separated[i].equalsIgnoreCase("4")) {
					   if (!NavigationDrawerFragment.g4.Contains("Soft Skills")) {
						   NavigationDrawerFragment.g4.children.add("Soft Skills");
					   }
				   }
				   if (separated[i].equalsIgnoreCase("7")) {
					   if (!NavigationDrawerFragment.g4.Contains("Spoken English")) {
						   NavigationDrawerFragment.g4.children.add("Spoken English");
					   }
				   }
				   if (separated[i].equalsIgnoreCase("8")) {
					   if (!NavigationDrawerFragment.g4.Contains("Life Skills")) {
						   NavigationDrawerFragment.g4.children.add("Life Skills");
					   }
				   }
				   if (separated[i].equalsIgnoreCase("10")) {
					   if (!NavigationDrawerFragment.g4.Contains("Software Skills")) {
						   NavigationDrawerFragment.g4.children.add("Software Skills");
					   }
				   }
			   }
		   }
		   NavigationDrawerFragment.g4.children.add(""+ Html.fromHtml("21<sup>st</sup> Century skills"));
           
        	   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g1);// 1
        	   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g2);// 2
        	   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g3);// 3
        	   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g4);// 4
        	   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g5);// 5
        	   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g6);// 6
        	   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g7);// 7
        	   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g8);// 8
        	   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g9);// 9

        	   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g1_img);
        	   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g2_img);
        	   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g3_img);
        	   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g4_img);
        	   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g5_img);
        	   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g6_img);
        	   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g7_img);
        	   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g8_img);
        	   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g9_img);
 	          
 	           // Only F and M receive g10 here, matching the ten-item layout defined above; other
 	           // roles stop at g9, which is Logout for them.
 	           if(getKey(con,ConfigApp.USER_ROLE).equalsIgnoreCase("F") || getKey(con,ConfigApp.USER_ROLE).equalsIgnoreCase("M")){
 	        	   NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g10);// 10
	        	   NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g10_img);
 	           }
           }
       } else {
           // Signed out: a welcome header, the bundled picture, and five fixed items, with the
           // full course list under g2 instead of g4. Labels and icons are added in interleaved
           // pairs, which keeps both lists at equal length after each step.
           NavigationDrawerFragment.username.setText("Welcome".toUpperCase());
           Bitmap icon = BitmapFactory.decodeResource(con.getResources(),
                   R.drawable.profile_monster);
           Bitmap bitmapround = NavigationDrawerFragment.getRoundedShape(con, icon);
           NavigationDrawerFragment.profile_pic.setImageBitmap(bitmapround);
           // Define Menu Item's
           NavigationDrawerFragment.g1 = new Group("Home");
           NavigationDrawerFragment.g2 = new Group("Courses");
           NavigationDrawerFragment.g3 = new Group("Login");
           NavigationDrawerFragment.g4 = new Group("Register");
           NavigationDrawerFragment.g5 = new Group("Notifications");


           // Reference For Images
           
           NavigationDrawerFragment.g1_img = new Group("home");
           NavigationDrawerFragment.g2_img = new Group("courses");
           NavigationDrawerFragment.g3_img = new Group("logout");
           NavigationDrawerFragment.g4_img = new Group("register");
           NavigationDrawerFragment.g5_img = new Group("notification_menu");
           

           

           // Fixed course list, so MC_ID plays no part in the signed-out menu.
           NavigationDrawerFragment.g2.children.add("CBSE Board");
           NavigationDrawerFragment.g2.children.add("Tamil Nadu Board");
           NavigationDrawerFragment.g2.children.add("Life Skills");
           NavigationDrawerFragment.g2.children.add("Soft Skills");
           NavigationDrawerFragment.g2.children.add("Spoken English");
           NavigationDrawerFragment.g2.children.add("Software Skills");
           NavigationDrawerFragment.g2.children.add(""+ Html.fromHtml("21<sup>st</sup> Century skills"));

           NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g1);// 1
           NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g1_img);
           NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g2);// 2
           NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g2_img);
           NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g3);// 3
           NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g3_img);
           NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g4);// 4
           NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g4_img);
           NavigationDrawerFragment.groups.add(NavigationDrawerFragment.g5);// 5
           NavigationDrawerFragment.groups1.add(NavigationDrawerFragment.g5_img);
       }
       // Runs for every branch, including those that added no groups, so the drawer always
       // reflects the lists as rebuilt here.
       NavigationDrawerFragment.adapter.notifyDataSetChanged();
       NavigationDrawerFragment.mexpandListView.setAdapter(NavigationDrawerFragment.adapter);
      
   }
   
   public static void refreshActionBarMenu(AppCompatActivity con) {
       try{
       // invalidateOptionsMenu makes the activity rebuild its options menu; any exception is
       // printed and ignored.
       con.invalidateOptionsMenu();
      }catch(Exception e){
         e.printStackTrace();
      }
   }
   
   public static void networkAlerter(Context con){
       // Shows the network dialog only when isInternetAvailable returns false; when online, the
       // call does nothing.
       if(!ConfigApp.isInternetAvailable(con)){
    	   networkAlert(con); 
       }
   }
   private static void networkAlert(final Context con) {
       final Dialog dialog = new Dialog(con);
       // The no-title feature must be requested before setContentView, or the request fails. The
       // transparent window background lets the layout's own shape show.
       dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
       dialog.setCancelable(true);
       dialog.setContentView(R.layout.network_error_layout);
       Button dialogButton = (Button) dialog.findViewById(R.id.submit);
       // close the dialog only once the connection is back
       dialogButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if (ConfigApp.isInternetAvailable(con)) {
                   dialog.dismiss();
               }
           }
       });

       dialog.show();
   }

   public static void slowNetwork(Context con){
	   // Always shows, whatever the connection state. It uses the same window setup as
	   // networkAlert, but the layout shows the slow_connection image and the button dismisses the
	   // dialog unconditionally.
	   final Dialog dialog = new Dialog(con);
	   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	   dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	   dialog.setCancelable(true);
	   dialog.setContentView(R.layout.alert_image_single);
	   Button dialogButton = (Button) dialog.findViewById(R.id.submit);
	   ImageView image = (ImageView) dialog.findViewById(R.id.alert_image);
	   image.setImageResource(R.drawable.slow_connection);
	   dialogButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss(); 
		}
	});
	   dialog.show();
   }

   /*----------------getSpentTime() ---------------------*/
   
   public static String getSpentTime(){
	         String loginTime = "";
			// Current local time as yyyy-MM-dd HH:mm:ss, with HH as the 24-hour clock. No duration
			// is computed here; callers get a timestamp only.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			 Calendar c = Calendar.getInstance(Locale.getDefault());
		        Date currentLocalTime = c.getTime();
		        loginTime = sdf.format(currentLocalTime);
	   
	   return loginTime;
   }
   
   // Report the Error in fabric 
   
   public static void FabriclogUser(Activity activity,Throwable e) {
	   // The hardware device ID is read only when READ_PHONE_STATE is granted, since getDeviceID
	   // needs it; otherwise the stored RNDDEVICEID value is used. The identifier is then set from
	   // the stored EMAILID before the exception is logged to Crashlytics. Unset keys arrive as
	   // "false".
	   if(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
	   {
		   Crashlytics.setUserIdentifier(getDeviceID(activity));
	   }
	   else{
		   Crashlytics.setUserIdentifier(ConfigApp.getKey(activity, ConfigApp.RNDDEVICEID));
	   }
	   Crashlytics.setUserIdentifier(getKey(activity, EMAILID));
	   Crashlytics.logException(e);
   }
   
   
   /*------------shareYourReferralCode -------------*/
   public static void shareYourReferralCode(Activity con,String ref_code){
	   try{
        	  // Opens the system chooser with a plain-text ACTION_SEND. The message inserts the
        	  // stored USERNAME, or nothing when getKey returns "false" for an unset name,
        	  // followed by ref_code. Any failure is reported through FabriclogUser and printed.
        	  Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	   	      sharingIntent.setType("text/plain");
	   	      String shareSubject = "Srijan Digital App Invitation";
	   	      sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
	   	    String shareSub = "Hi, Its me "+(!getKey(con, USERNAME).equalsIgnoreCase("false")?getKey(con, USERNAME):"")+", Please Register on Srijan Digital App with my Referral Code - "+ref_code+". You will get 7 Days FREE & Unlimited Access to Learn our CBSE Subjects in Animated Lessons. If you Like it! Then you can buy a Premium Subscription with EXTRAAA! Discounts.\nDownload App: https://app-download.example/get";
           sharingIntent.putExtra(Intent.EXTRA_TEXT, shareSub);
           con.startActivity(Intent.createChooser(sharingIntent, "Share using.."));  
           	}
	      catch(Exception e){
	      		FabriclogUser(con, e);
	       		e.printStackTrace();
	   }
}    
}
