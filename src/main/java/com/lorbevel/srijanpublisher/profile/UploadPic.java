package com.lorbevel.srijanpublisher.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.ExceptionHandler;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Takes a new profile picture from the camera ("type" 0) or the gallery ("type" 1), posts it to
 * upload_profile_picture and stores the file name the server answers as IMAGE_PATH, from which
 * ConfigApp.updateProfilePic downloads myprofile_images/IMAGE_PATH. The result always carries a
 * "status" extra: "true" after an upload, "false" when it failed, "" when nothing was picked.
 */
public class UploadPic extends AppCompatActivity {

    private static final int PICK_IMAGE = 1;
    Tracker t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        GoogleAnalytics.getInstance(this).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        t = ((GoogleAnalyticsApp) getApplication()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        t.setScreenName("UploadPic");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // A recreated activity is already waiting for the picker's result.
        if (savedInstanceState == null) {
            Intent intent;
            if (getIntent().getIntExtra("type", 0) == 0) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            }
            startActivityForResult(intent, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        Bitmap bitmap = null;
        if (resultCode == RESULT_OK && data != null) {
            try {
                if (data.getData() != null) {
                    // A gallery photo can be far larger than memory allows at full size: it is
                    // read at a power-of-two scale that brings its longer side to 1024 or less.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = 1;
                    while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024) {
                        options.inSampleSize *= 2;
                    }
                    in = getContentResolver().openInputStream(data.getData());
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                } else if (data.getExtras() != null) {
                    // The camera returns a small picture in "data" when no output file is given.
                    bitmap = (Bitmap) data.getExtras().get("data");
                }
            } catch (Exception e) {
                ConfigApp.FabriclogUser(this, e);
            }
        }
        if (bitmap == null) {
            finishWith("");
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        new upload_pic(jpeg.toByteArray()).execute();
    }

    private void finishWith(String status) {
        Intent result = new Intent();
        result.putExtra("status", status);
        setResult(status.equals("true") ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }

    /**
     * Sends reg_id and the JPEG as "image". The reply is the stored file name; "false" or an
     * empty reply means the picture was not saved.
     */
    class upload_pic extends AsyncTask<Void, Void, String> {
        ProgressDialog pd;
        byte[] image;

        upload_pic(byte[] image) {
            this.image = image;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(UploadPic.this);
            pd.setMessage("Uploading picture...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String ret = "";
            String reg_id = ConfigApp.getKey(UploadPic.this, ConfigApp.REG_ID);
            try {
                RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("reg_id", reg_id)
                        .addFormDataPart("image", reg_id + ".jpg",
                                RequestBody.create(MediaType.parse("image/jpeg"), image))
                        .build();
                Request request = new Request.Builder()
                        .url(ConfigApp.BASEURL + "index.php/capp/upload_profile_picture")
                        .post(requestBody).build();
                Response response = new OkHttpClient().newCall(request).execute();
                // An error status carries an error page, not a file name.
                ret = response.isSuccessful() ? response.body().string().trim() : "";
            } catch (Exception e) {
                ConfigApp.FabriclogUser(UploadPic.this, e);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            if (TextUtils.isEmpty(result) || result.equalsIgnoreCase("false")) {
                Toast.makeText(UploadPic.this, "Picture not uploaded. Please try again", Toast.LENGTH_SHORT).show();
                finishWith("false");
            } else {
                ConfigApp.putkey(UploadPic.this, ConfigApp.IMAGE_PATH, result);
                finishWith("true");
            }
        }
    }
}
