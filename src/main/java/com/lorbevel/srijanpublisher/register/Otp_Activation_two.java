/*
 * Drives the account activation screen: it shows the user's masked mobile number and e-mail from
 * the launching Intent's extras, accepts a six-character verification code and posts it with the
 * registration id, purpose and stored FCM id on a background task. A reply that does not start
 * with "false" and parses as JSON carrying VALID_FROM and VALID_TO moves the user to
 * Activation_success_two, while any other reply shows a toast. A five-minute countdown, restarted
 * after each resend, sends the user to LaunchingActivity when it runs out. The resend link allows
 * three requests before it is hidden. On start the screen also posts a visitor-log entry, and Back
 * asks before leaving for the launcher or the registration screen.
 */
package com.lorbevel.srijanpublisher.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.LaunchingActivity;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.newregistration.NewRegisterActivity;
import com.lorbevel.srijanpublisher.otp_customview.OnOtpCompletionListener;
import com.lorbevel.srijanpublisher.otp_customview.OtpView;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.lorbevel.srijanpublisher.utility.JSONParser;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the extras email, password, mobile, reg_id and purpose; getExtras() is read with no null
 * check, so the launching Intent must carry a bundle.
 */
public class Otp_Activation_two extends AppCompatActivity {

   Toolbar toolbar;
   private Activity activity;
   TextView mobile, email;
   private ImageView activate_img;
   TextView timer;
   private APPpageVisitorLog appPageVisitorLog;
   /**
    * Filled by check_otp.doInBackground from the server's JSON and read in its onPostExecute,
    * which AsyncTask runs after the background step, to pass on to the success screen.
    */
   String valid_from = "", valid_to = "";
    private TextView resend;
   JSONParser jParser;

   ProgressDialog pd;
   JSONArray arr;
   JSONObject jsonProductObject;

   /**
    * Counts taps on the resend link; the values 1, 2 and 3 pick which dialog is shown, and the
    * third hides the link.
    */
   int code_send = 0;
   int back = 0;
   TextView resend_txt;
   /**
    * Copies of the launching extras, used by the visitor log and handed on to the success screen.
    */
   String emailReg = "", passwordReg = "", mobileReg = "", reg_idReg = "";

   JSONObject values;
   /**
    * Reassigned on each submission because an AsyncTask instance can be executed only once.
    */
   check_otp cotp;

   private OtpView activate_txt;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Installs ExceptionHandler as the default for every thread in the process from here on, not
      // only for this screen.
      Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Otp_Activation_two.this));
      setContentView(R.layout.otp_activation_layout);

      activity = Otp_Activation_two.this;
      toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      getSupportActionBar().setDisplayShowTitleEnabled(true);
      getSupportActionBar().setTitle("Activate your Account");

      mobile = (TextView) findViewById(R.id.mobile_no);
      email = (TextView) findViewById(R.id.email_id);

      activate_img = (ImageView) findViewById(R.id.activate_btn);
      resend = (TextView) findViewById(R.id.resend);
      activate_txt = (OtpView) findViewById(R.id.activate_txt);
      resend_txt = (TextView) findViewById(R.id.resend_txt);
      timer = (TextView) findViewById(R.id.timer);

      emailReg = getIntent().getExtras().getString("email");
      passwordReg = getIntent().getExtras().getString("password");
      mobileReg = getIntent().getExtras().getString("mobile");
      reg_idReg = getIntent().getExtras().getString("reg_id");

      // Persists the registration details through ConfigApp before any network work; reg_id and
      // purpose are stored straight from the extras rather than from the copied fields.
      ConfigApp.putkey(getApplicationContext(), "email", emailReg);
      ConfigApp.putkey(getApplicationContext(), "password", passwordReg);
      ConfigApp.putkey(getApplicationContext(), "reg_id", getIntent().getExtras().getString("reg_id"));
      ConfigApp.putkey(getApplicationContext(), "purpose", getIntent().getExtras().getString("purpose"));

      // The visitor log runs on its own; its result is not awaited and does not affect activation.
      appPageVisitorLog = new APPpageVisitorLog();
      appPageVisitorLog.execute();

      // Focuses the code field and forces the soft keyboard open; the click listener below repeats
      // this when the field is tapped again.
      activate_txt.requestFocus();
      activate_txt.setFocusableInTouchMode(true);
      InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm1.showSoftInput(activate_txt, InputMethodManager.SHOW_FORCED);

      activate_txt.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {

            System.out.println("Get ote Activity ******");
            activate_txt.requestFocus();
            activate_txt.setFocusableInTouchMode(true);
            InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm1.showSoftInput(activate_txt, InputMethodManager.SHOW_FORCED);

         }
      });

      // Called by OtpView when the code is entered; it applies the same checks as the activate
      // button, so either path starts a fresh check_otp.
      activate_txt.setOtpCompletionListener(new OnOtpCompletionListener() {
         @Override
         public void onOtpCompleted(String otp) {
            Log.d("onOtpCompleted=>", otp);

            if (!otp.equalsIgnoreCase("")) {
               // Exactly six characters are required; any other non-empty length only sets an
               // error on the field and sends nothing.
               if (otp.length() == 6) {

                  cotp = new check_otp();
                  cotp.execute();

               } else {
                  activate_txt.setError("Please enter correct OTP");

               }
            } else {
               activate_txt.setError("Please enter OTP");

            }

         }
      });

      // Mask the mobile number and e-mail ID for display

      String mobile_no = "";
      // Keeps positions 0-2 and 7-9 and masks the rest, so 9876543210 becomes 987****210;
      // characters past index 9 are also masked, and a missing extra becomes the text null through
      // concatenation and shows as nul*.
      String mobile_nos = "" + getIntent().getExtras().getString("mobile");
      char[] my_mobilenos = mobile_nos.toCharArray();// Convert String into char array.
      for (int i = 0; i < my_mobilenos.length; i++) {
         if ((i == 0) || (i == 1) || (i == 2) || (i == 7) || (i == 8) || (i == 9)) {
            mobile_no += my_mobilenos[i];
         } else {
            mobile_no += "*";
         }
      }

      String email_id = "";
      String[] emailnos = ("" + getIntent().getExtras().getString("email")).split("@");
      char[] my_emailnos = emailnos[0].toCharArray();// Convert String into char array.
      for (int i = 0; i < my_emailnos.length; i++) {

         if ((i == 0) || (i == 1) || (i == 2) || (i == 3)) {
            email_id += my_emailnos[i];
         } else {
            email_id += "*";
         }
      }

      mobile.setText("Mobile No: " + mobile_no);
      email.setText("Email ID: " + email_id + "@" + emailnos[emailnos.length - 1]);

      // Activation button
      activate_img.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Same checks as the completion listener: an empty field gets one error, any length
            // other than six gets another.
            if (!activate_txt.getText().toString().equalsIgnoreCase("")) {
               if (activate_txt.getText().toString().length() == 6) {
                  cotp = new check_otp();
                  cotp.execute();
               } else {
                  activate_txt.setError("Please enter correct OTP");
               }
            } else {
               activate_txt.setError("Please enter OTP");

            }
         }
      });

      resend.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {

            // Incremented on every tap, before any code is requested; the request itself happens
            // only in the dialog's Got it handler.
            code_send = code_send + 1;

            if (code_send == 1) {

               AlertDialog.Builder builder = new AlertDialog.Builder(activity);
               builder.setTitle("Activation Alert!");
               builder.setMessage("We have resent the Verification code again. Please check your Mobile/Email \nYour Activation Code is valid for only 10mins \nPlease use the latest Activation Code")
                       .setCancelable(false)
                       .setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                          public void onClick(final DialogInterface dialog, int id) {

                             // Asks ConfigApp to send a new code for this registration and
                             // purpose, then restarts the countdown at five minutes; the old timer
                             // is cancelled first so two timers do not tick and finish side by
                             // side.
                             ConfigApp.send_code(getApplicationContext(), getIntent().getExtras().getString("reg_id"), getIntent().getExtras().getString("purpose"));
                             if (timerCount != null) {
                                timerCount.cancel();

                                timerCount = new MyCount(5 * 60 * 1000, 1000);
                                timerCount.start();
                             }

                             dialog.dismiss();
                          }
                       });

               AlertDialog alert = builder.create();

               alert.setCanceledOnTouchOutside(true);
               alert.show();
            } else if (code_send == 2) {

               AlertDialog.Builder builder = new AlertDialog.Builder(activity);
               builder.setTitle("Activation Alert!");
               builder.setMessage("You have 1 more attempt to get the Verification code  \nYour Verification Code is valid for only 10mins \nPlease use the latest Activation Code")
                       .setCancelable(false)
                       .setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                          public void onClick(final DialogInterface dialog, int id) {

                             ConfigApp.send_code(getApplicationContext(), getIntent().getExtras().getString("reg_id"), getIntent().getExtras().getString("purpose"));
                             if (timerCount != null) {
                                timerCount.cancel();

                                timerCount = new MyCount(5 * 60 * 1000, 1000);
                                timerCount.start();
                             }

                             dialog.dismiss();
                          }
                       });
               AlertDialog alert = builder.create();
               alert.setCanceledOnTouchOutside(true);
               alert.show();
            } else if (code_send == 3) {
               AlertDialog.Builder builder = new AlertDialog.Builder(activity);
               builder.setTitle("Activation Alert!");
               builder.setMessage("You have reached the maximum limit of resending Verification code.\n\nPlease Contact ExampleEdu Admin: +91-000-00000000 or Mail us: support@exampleedu.example")
                       .setCancelable(false)
                       .setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                          public void onClick(final DialogInterface dialog, int id) {

                             ConfigApp.send_code(getApplicationContext(), getIntent().getExtras().getString("reg_id"), getIntent().getExtras().getString("purpose"));
                             resend.setVisibility(View.GONE);
                             resend_txt.setVisibility(View.GONE);

                             if (timerCount != null) {
                                timerCount.cancel();

                                timerCount = new MyCount(5 * 60 * 1000, 1000);
                                timerCount.start();
                             }

                             dialog.dismiss();
                          }
                       });

               AlertDialog alert = builder.create();

               alert.setCanceledOnTouchOutside(true);
               alert.show();

            }

         }
      });

      timerCount = new MyCount(5 * 60 * 1000, 1000);
      timerCount.start();

   }

   //We have to activate the application mandatory.

   @Override
   public void onBackPressed() {

      // Back never reaches super.onBackPressed, so the screen stays until the user picks Skip.
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setCancelable(false);
      builder.setTitle("Alert!");
      builder.setMessage("You have to activate your account. Please enter Verification code");
      builder.setPositiveButton("Skip", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();

            // Chooses the next screen from the STATUS value saved through ConfigApp: true leads to
            // LaunchingActivity, anything else to NewRegisterActivity, and each is told the status
            // in an extra.
            if (ConfigApp.getKey(activity, ConfigApp.STATUS).equalsIgnoreCase("true")) {
               Intent i2 = new Intent(activity, LaunchingActivity.class);
               i2.putExtra("status", "true");
               startActivity(i2);
            } else {
               Intent i1 = new Intent(activity, NewRegisterActivity.class);
               i1.putExtra("status", "false");
               startActivity(i1);
            }


            // Finishing removes this screen from the back stack after either route.
            activity.finish();
         }
      });
      builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
         }
      });
      AlertDialog alertDialog = builder.create();
      alertDialog.setCanceledOnTouchOutside(true);
      alertDialog.show();
   }

   //Click event and send values
   class check_otp extends AsyncTask<Void, Void, String> {

      /**
       * Raw response body; lines are joined with no separator, and it is later replaced by false
       * or Error when the reply is not usable.
       */
      String val = "";

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         // Non-cancelable progress dialog blocks the screen while the request runs, until
         // onPostExecute dismisses it.
         pd = new ProgressDialog(activity);
         pd.setMessage("Verifying...");
         pd.setCancelable(false);
         pd.setCanceledOnTouchOutside(false);
         pd.show();
      }

      @Override
      protected String doInBackground(Void... params) {

         HttpURLConnection connection = null;
         URL url = null;
         try {
            url = new URL(ConfigApp.BASEURL + "index.php/capp/check_otp");
            Log.d("Chk_otp > ", "" + url);
         } catch (MalformedURLException e) {
            e.printStackTrace();
         }
         try {
            connection = (HttpURLConnection) url.openConnection();
         } catch (IOException e) {
            e.printStackTrace();
         }
         // Read timeout of 10 s and connect timeout of 15 s; a failure while sending returns
         // Error, and one while reading leaves val with what was read so far.
         connection.setReadTimeout(10000);
         connection.setConnectTimeout(15000);
         try {
            connection.setRequestMethod("POST");
         } catch (ProtocolException e) {
            e.printStackTrace();
         }
         connection.setRequestProperty("Content-Type",
                 "application/x-www-form-urlencoded");
         connection.setDoInput(true);
         connection.setDoOutput(true);
         List<PostValuesPair> postDataParams = new ArrayList<PostValuesPair>();

         // Body fields are the trimmed code, the registration id and purpose from the extras, and
         // the FCM id stored under FCMRegID; concatenating with an empty string turns a missing
         // value into the text null.
         postDataParams.add(new PostValuesPair("otp", "" + activate_txt.getText().toString().trim()));
         postDataParams.add(new PostValuesPair("reg_id", "" + getIntent().getExtras().getString("reg_id")));
         postDataParams.add(new PostValuesPair("purpose", "" + getIntent().getExtras().getString("purpose")));
         String fcm_reg_id = ConfigApp.getKey(getApplicationContext(), "FCMRegID");
         postDataParams.add(new PostValuesPair("fcm_reg_id", fcm_reg_id + ""));
         System.out.println("Otp Activation two 1 : ******");
         System.out.println("Otp Activation two 2 : " + getIntent().getExtras().getString("reg_id"));
         System.out.println("Otp Activation two 3 : " + getIntent().getExtras().getString("purpose"));
         System.out.println("Otp Activation two 4 : " + fcm_reg_id);

         OutputStream os = null;
         try {
            os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                    os, "UTF-8"));
            // ConfigApp.getQuery encodes the pairs into the form body; any failure while sending
            // disconnects and returns Error, which onPostExecute treats as an invalid code.
            writer.write(ConfigApp.getQuery(postDataParams));
            writer.flush();
            writer.close();
            os.close();
         } catch (Exception e) {
            e.printStackTrace();
            connection.disconnect();
            return "Error";
         }
         try {
            connection.connect();
         } catch (IOException e) {
            e.printStackTrace();
         }
         Scanner inStream = null;
         try {
            // An IOException here leaves val with whatever was read so far; the finally block
            // closes the scanner and disconnects in both cases.
            inStream = new Scanner(connection.getInputStream());

            while (inStream.hasNextLine())
               val += (inStream.nextLine());
            inStream.close();
         } catch (IOException e) {
            e.printStackTrace();
         } finally {
            if (inStream != null) {
               inStream.close();
            }
            connection.disconnect();
         }
         System.out.println("Otp Activation two 4 :" + val.toString());

         System.out.println("Get AccesCode Activation aa111 :" + val);
         // Takes the first five characters, so a reply such as false or FALSE followed by other
         // text still counts as a rejection; a reply shorter than five characters is compared
         // whole.
         String aa1110 = val.length() >= 5 ? val.substring(0, 5) : val;
         System.out.println("Get AccesCode Activation bb : " + aa1110);
         System.out.println("Get AccesCode Activation cc :" + aa1110);
         // A non-empty reply that is not a rejection must be a JSON object with VALID_FROM and
         // VALID_TO; a parse failure or a missing key makes getString throw and turns the result
         // into Error.
         if (!aa1110.equalsIgnoreCase("false") && val != null && !val.equalsIgnoreCase("")) {
            try {
               System.out.println("Get AccesCode Activation dd : " + val + " >> " + aa1110);
               JSONObject json_data = new JSONObject(val);
               valid_from = json_data.getString("VALID_FROM");
               valid_to = json_data.getString("VALID_TO");

            } catch (JSONException e) {
               Log.e("Error Message", e.getMessage());
               val = "Error";
            }
         } else {
            // Collapses every unusable reply into one of two markers, false or Error, which
            // together with null are the only values onPostExecute rejects.
            if (aa1110.equalsIgnoreCase("false")) {
               val = "false";
            } else {
               val = "Error";
            }
         }
         return val;
      }

      /**
       * After completing background task Dismiss the progress dialog
       */
      protected void onPostExecute(String result) {
         super.onPostExecute(result);
         System.out.println("mob act>>>>>>>>> result111 :" + result);
         Log.i("", "mob act>>>>>>>>> result : " + result);
         // The dialog is dismissed before branching so it is gone on either outcome.
         if ((pd != null) && (pd.isShowing())) {
            pd.dismiss();
         }
         System.out.println("Get AccesCode Activation aa1110 :" + val);
         // Any result other than null, false or Error counts as success; the validity dates come
         // from the fields set in doInBackground and the credentials from the launching extras.
         if (result != null && !result.equalsIgnoreCase("false") && !result.equalsIgnoreCase("Error")) {
            Log.i("", "mob act>>>>>>>>>" + result + "," + valid_from + "," + valid_to);
            Intent i1 = new Intent(activity, Activation_success_two.class);
            i1.putExtra("valid_from", "" + valid_from);
            i1.putExtra("valid_to", "" + valid_to);
            i1.putExtra("email", "" + emailReg);
            i1.putExtra("password", "" + passwordReg);
            // reg_purpose is always REGISTER here, whatever purpose came in the extras.
            i1.putExtra("reg_purpose", "REGISTER");
            startActivity(i1);
            activity.finish();
         } else {
            // A server rejection and a network or parse failure show the same message, and the
            // screen stays open for another attempt.
            Toast.makeText(activity, "Please enter valid OTP", Toast.LENGTH_SHORT).show();
         }
      }

   }

   //Sends a visitor log entry for this page
   class APPpageVisitorLog extends AsyncTask<Void, Void, Void> {
      String val = "";
      String type = "";

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
      }

      @Override
      protected Void doInBackground(Void... arg0) {
         HttpURLConnection conn = null;
         Scanner inStream = null;
         try {
            // Posts platform APP, the page name from ConfigApp.smsCdVerifPG, the reg_id as name,
            // and the mobile number and e-mail from the extras.
            String link = ConfigApp.BASEURL + "index.php/capp/visitor_log";
            Log.e("POST EXAM : ", ConfigApp.BASEURL + "index.php/capp/visitor_log");
            URL url = new URL(link);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            List<PostValuesPair> postDataParams = new ArrayList<PostValuesPair>();

            System.out.println("Get APPpageVisitorLog data : APP > " + ConfigApp.smsCdVerifPG + " > " + reg_idReg + " > " + mobileReg + " > " + emailReg);
            postDataParams.add(new PostValuesPair("platform", "APP"));
            postDataParams.add(new PostValuesPair("page_name", "" + ConfigApp.smsCdVerifPG));
            postDataParams.add(new PostValuesPair("name", "" + reg_idReg));
            postDataParams.add(new PostValuesPair("mobile", "" + mobileReg));
            postDataParams.add(new PostValuesPair("email", "" + emailReg));

            OutputStream os = null;
            try {
               os = conn.getOutputStream();
               BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
               writer.write(ConfigApp.getQuery(postDataParams));
               writer.flush();
               writer.close();
               os.close();
            } catch (Exception e) {
               e.printStackTrace();
            }
            try {
               conn.connect();
            } catch (IOException e) {
               e.printStackTrace();
            }
            // The reply is only collected into val; every exception in this method is printed and
            // caught, so a failed log does not interrupt the screen.
            inStream = new Scanner(conn.getInputStream());
            while (inStream.hasNextLine())
               val += (inStream.nextLine());
            inStream.close();
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            if (inStream != null) {
               inStream.close();
            }
            if (conn != null) {
               conn.disconnect();
            }
         }
         // Returns null, so onPostExecute always logs null.
         return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
         super.onPostExecute(aVoid);
         Log.i("", ">>>>>" + aVoid);
         System.out.println("Get RegistrationAndGetOrderId con 7 : " + aVoid);
      }
   }

   //Timer which will release for every seconds
   MyCount timerCount;

   /**
    * Created with five minutes and one-second ticks wherever it is used here; onTick updates the
    * timer text and onFinish abandons activation.
    */
   public class MyCount extends CountDownTimer {

      public MyCount(long millisInFuture, long countDownInterval) {
         super(millisInFuture, countDownInterval);
      }

      @Override
      public void onFinish() {
         // When time runs out the user is sent to LaunchingActivity and this screen is closed,
         // whether or not a code was entered.
         startActivity(new Intent(activity, LaunchingActivity.class));
         activity.finish();
      }

      @Override
      public void onTick(long millisUntilFinished) {
         // Worked example: 125000 ms remaining gives 2 minutes and 125 % 60 = 5 seconds, shown as
         // 02:05.
         long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
         long seconds = (millisUntilFinished / 1000) % 60;

         timer.setText("Activate within " + String.format("%02d", minutes) + ":" + String.format("%02d", seconds) + " mintues!");
      }

   }

   @Override
   protected void onDestroy() {
      // Cancelling keeps a pending onFinish from starting LaunchingActivity after this screen is
      // gone.
      if (timerCount != null) {
         timerCount.cancel();
      }
      super.onDestroy();
   }


}
