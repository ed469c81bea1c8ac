package com.lorbevel.srijanpublisher.utility;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lesson progress reports made while offline, kept until they can be sent. Stored like
 * Base_notification's log: an AESencrp-encrypted JSON array, here in
 * <ConfigApp.getPath>/Wings/logs/reports.log (the name OfflineFragment skips when it lists saved
 * lessons). Each entry holds "lesson_id" and "report_value" (the progress, 0-100); one entry is
 * added per report, in order.
 */
public class Offline_Report {

    private static final String TAG = "Offline_Report";

    private final File reportFile;

    public Offline_Report(Context context) {
        reportFile = new File(ConfigApp.getPath(context), "/Wings/logs/reports.log");
    }

    /**
     * The stored reports, oldest first, as maps with the keys "lesson_id" and "report_value".
     */
    public ArrayList<HashMap<String, String>> getArrayList() {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        JSONArray arr = read();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject report = arr.optJSONObject(i);
            if (report != null) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("lesson_id", report.optString("lesson_id"));
                map.put("report_value", report.optString("report_value"));
                list.add(map);
            }
        }
        return list;
    }

    public void addReport(int lessonId, int progress) {
        JSONArray arr = read();
        try {
            JSONObject report = new JSONObject();
            report.put("lesson_id", "" + lessonId);
            report.put("report_value", "" + progress);
            arr.put(report);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        write(arr.toString());
    }

    public void deleteAll() {
        write("[]");
    }

    /**
     * The stored array; empty when there is no log yet or it cannot be read.
     */
    private JSONArray read() {
        if (reportFile.isFile()) {
            try {
                return new JSONArray(AESencrp.decryptString(getBytesFromFile(reportFile)));
            } catch (Exception e) {
                Log.e(TAG, "Unreadable report log: " + e.toString());
            }
        }
        return new JSONArray();
    }

    private void write(String data) {
        try {
            reportFile.getParentFile().mkdirs();
            FileOutputStream fOut = new FileOutputStream(reportFile);
            try {
                fOut.write(AESencrp.encryptString(data));
            } finally {
                fOut.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Report log not written: " + e.toString());
        }
    }

    private static byte[] getBytesFromFile(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        InputStream is = new FileInputStream(file);
        try {
            int offset = 0;
            int numRead;
            while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file " + file.getName());
            }
        } finally {
            is.close();
        }
        return bytes;
    }
}
