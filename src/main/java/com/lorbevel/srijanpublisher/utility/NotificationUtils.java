/*
 * Posts a push message as a system notification whose tap launches the caller's intent through an
 * activity PendingIntent. showNotificationMessage builds that PendingIntent and, when the image
 * URL is an http or https address, downloads the picture on a new thread before posting; otherwise
 * it posts right away on the calling thread. notify creates the channel where channels exist,
 * picks a big-picture or big-text style depending on whether a bitmap arrived, and posts under an
 * id taken from the clock. A failed download or an unparsable timestamp still yields a
 * notification.
 */
package com.lorbevel.srijanpublisher.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.lorbevel.srijanpublisher.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows a push message as a system notification that opens the given intent when tapped.
 */
public class NotificationUtils {

    private static final String TAG = NotificationUtils.class.getSimpleName();
    private static final String CHANNEL_ID = "app_messages";

    private final Context context;

    public NotificationUtils(Context context) {
        // Only the application context is kept, so this object holds no activity and can still
        // post from the worker thread after the calling screen has gone.
        this.context = context.getApplicationContext();
    }

    /**
     * @param timeStamp   "yyyy-MM-dd HH:mm:ss", shown as the notification's time
     * @param imageUrl    an image shown big under the text, or empty for a text-only message;
     *                    it is downloaded on a worker thread before the notification is posted
     */
    public void showNotificationMessage(final String title, final String message, final String timeStamp,
                                        Intent intent, final String imageUrl) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from API 23 on, hence the version check; older devices get
            // FLAG_UPDATE_CURRENT alone.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, a later call whose intent matches this one
        // replaces the extras of the PendingIntent already handed out.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        // "https" also starts with "http", so both schemes take the download path.
        if (TextUtils.isEmpty(imageUrl) || !imageUrl.startsWith("http")) {
            notify(title, message, timeStamp, pendingIntent, null);
        } else {
            new Thread() {
                @Override
                public void run() {
                    // The qualifier is required: inside the anonymous Thread a plain notify(...)
                    // resolves against Thread's inherited Object.notify() and does not reach this
                    // class's method.
                    NotificationUtils.this.notify(title, message, timeStamp, pendingIntent, getBitmapFromURL(imageUrl));
                }
            }.start();
        }
    }

    private void notify(String title, String message, String timeStamp, PendingIntent pendingIntent, Bitmap picture) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel under an id that already exists does not add a second one, so
            // repeating this on every post is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(getTimeMilliSec(timeStamp));
        if (picture != null) {
            // The summary text keeps the message visible under the picture when the notification
            // is expanded.
            builder.setStyle(new NotificationCompat.BigPictureStyle().setSummaryText(message).bigPicture(picture));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        // The modulo keeps the id a non-negative int, and ids that differ per call make each
        // message a separate notification instead of replacing the last.
        manager.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), builder.build());
    }

    private static Bitmap getBitmapFromURL(String imageUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(10000);
            InputStream input = connection.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, which the caller treats the
                // same as a failed download.
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            // Any failure ends here with null, so the message is still posted with the big-text
            // style.
            Log.e(TAG, "Notification image not loaded: " + e.toString());
            return null;
        }
    }

    private static long getTimeMilliSec(String timeStamp) {
        try {
            // The text is parsed in the device's default time zone; text that does not match falls
            // back to the current time.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(timeStamp).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }
}
