/*
 * Takes an OTP handed over by SmsReceiver and checks it with the server. onHandleIntent stores it
 * in the otp field and starts check_otp. That task POSTs the OTP with the stored reg_id, purpose
 * and FCM registration id to the check_otp endpoint under ConfigApp.BASEURL. The response is
 * reduced to "false", "Error" or the raw JSON body, with VALID_FROM and VALID_TO copied into
 * fields. onPostExecute then opens Activation_success_two with those dates and the stored email
 * and password, or shows a toast asking for a valid OTP.
 */
package com.lorbevel.srijanpublisher.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.register.Activation_success_two;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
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

import org.json.JSONException;
import org.json.JSONObject;

public class SmsOtpService extends IntentService
{
    private static String TAG = SmsOtpService.class.getSimpleName();

    public SmsOtpService() {
        super(SmsOtpService.class.getSimpleName());
    }

    /**
     * Written by onHandleIntent and by the background task, then read in onPostExecute; because
     * they belong to the service, a later intent overwrites them.
     */
    String valid_from = "", valid_to = "", otp = "";

    @SuppressLint("WrongThread")
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            otp= intent.getStringExtra("otp");
            // The task runs on its own thread, so onHandleIntent returns at once and passes the
            // code only through the otp field.
            new check_otp().execute();
        }
    }

    class check_otp extends AsyncTask<Void, Void, String>
    {
        /**
         * Collects the whole response body line by line with no separators; each task instance is
         * executed once, so it starts empty.
         */
        String val = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {

            URL url = null;Scanner s = null;HttpURLConnection connection = null;

            try
            {
                url = new URL(ConfigApp.BASEURL + "index.php/capp/check_otp");Log.d("Chk_otp > ",""+url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            try {
                connection = (HttpURLConnection)url.openConnection();
            } catch (IOException e2)
            {e2.printStackTrace();}

            try {
                connection.setRequestMethod("POST");
            } catch (ProtocolException e1){
                e1.printStackTrace();
            }

            // The body written below is sent under this content type.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            List<PostValuesPair> pairs = new ArrayList<PostValuesPair>();
            // Concatenating with an empty string turns a missing value into the text "null"
            // instead of passing null.
            pairs.add(new PostValuesPair("otp", ""+ otp));
            pairs.add(new PostValuesPair("reg_id",""+ConfigApp.getKey(getApplicationContext(),"reg_id")));
            pairs.add(new PostValuesPair("purpose",""+ConfigApp.getKey(getApplicationContext(),"purpose")));

            String FCM_REG_ID = ConfigApp.getKey(getApplicationContext(), "FCMRegID");
            pairs.add(new PostValuesPair("fcm_reg_id",""+FCM_REG_ID));


            // A failure while writing the body ends the task with "Error", so onPostExecute shows
            // the invalid-OTP toast.
            try {
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(ConfigApp.getQuery(pairs));
                writer.flush();
                writer.close();
                os.close();
            } catch (Exception e1) {
                e1.printStackTrace();
                return "Error";
            }
            try {
                connection.connect();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            try {
                // HttpURLConnection throws IOException here for an HTTP error status, which also
                // yields "Error".
                s = new Scanner(connection.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
                return "Error";
            }
            while (s.hasNextLine()) {
                val+=s.nextLine();
            }
            s.close();

            System.out.println("Otp Activation two 4 : "+val.toString());
            System.out.println("Get AccesCode Activation aa333 :"+val);System.out.println("Get AccesCode Activation bb :"+val.substring(0, Math.min(5, val.length())));
            // Only the first five characters decide rejection, compared case-insensitively: for
            // example, "False, expired" gives result "False" and the task returns "false", while a
            // short body like "ok" gives "ok".
            String result = val.substring(0, Math.min(5, val.length()));System.out.println("Get AccesCode Activation cc :"+result);
            // A body that is not a rejection and not empty must parse as JSON with both keys,
            // otherwise the task returns "Error". On success the raw body is returned and the
            // dates sit in the fields.
            if(!result.equalsIgnoreCase("false") && val!=null && !val.equalsIgnoreCase(""))
            {
                try{
                    System.out.println("Get AccesCode Activation dd : "+result);
                    JSONObject obj = new JSONObject(val);
                    valid_from = obj.getString("VALID_FROM");
                    valid_to = obj.getString("VALID_TO");
                }
                catch (JSONException e){Log.e("Error Message", e.getMessage()); val="Error";}
            }
            else if(result.equalsIgnoreCase("false")){val="false";}
            else{val="Error";}
            return val;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println("mob act>>>>>>>>> result333 : "+result); Log.i("","mob act>>>>>>>>> result : "+result);
            System.out.println("Get AccesCode Activation aa3330 :"+result);
            // Any value other than "false" or "Error" is the raw JSON body, so it means the OTP
            // was accepted.
            if(!result.equalsIgnoreCase("false") && !result.equalsIgnoreCase("Error")){
                Log.i("","mob act>>>>>>>>>"+result+","+valid_from+","+valid_to);
                Intent i = new Intent(getApplicationContext(), Activation_success_two.class);
                i.putExtra("valid_from",""+valid_from);
                i.putExtra("valid_to",""+valid_to);
                i.putExtra("email", "" + ConfigApp.getKey(getApplicationContext(), "email"));
                i.putExtra("password", "" + ConfigApp.getKey(getApplicationContext(), "password"));
                // Needed because the activity is started from a service, which has no task of its
                // own.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            else{
                Toast.makeText(getApplicationContext(), "Please enter valid OTP",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
