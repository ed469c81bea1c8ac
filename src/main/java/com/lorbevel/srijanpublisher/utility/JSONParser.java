package com.lorbevel.srijanpublisher.utility;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches JSON from the backend over HttpURLConnection, or parses a stream handed to the
 * constructor (a bundled asset or a decrypted log).
 *
 * The URL methods block, so callers run them off the UI thread. Every method returns null when
 * the request fails (no connection, an HTTP error status, a timeout) or when the reply is not JSON
 * of the expected kind; callers test for null or let the next call on the result throw inside their
 * own catch.
 */
public class JSONParser {

    private static final String TAG = "JSONParser";

    private InputStream is;

    public JSONParser() {
    }

    /**
     * @param is the JSON text to be parsed by {@link #getJSONArraydata()}; read as UTF-8.
     */
    public JSONParser(InputStream is) {
        this.is = is;
    }

    /**
     * Parses the stream given to the constructor as a JSON array, and closes it. A null stream
     * (an asset that could not be opened) gives null, like any other failure.
     */
    public JSONArray getJSONArraydata() {
        if (is == null) {
            return null;
        }
        try {
            return toJSONArray(readLines(is));
        } catch (IOException e) {
            Log.e(TAG, "Error reading data " + e.toString());
            return null;
        }
    }

    /**
     * GET url; the reply must be a JSON array.
     */
    public JSONArray getJSONArrayFromUrl(String url) {
        return toJSONArray(get(url));
    }

    /**
     * GET url for an endpoint that replies with a single JSON object: the reply is wrapped in
     * brackets, as ConfigApp.check does, and comes back as a one-element array.
     */
    public JSONArray getJSONArrayFromUrl_Using_brackets(String url) {
        String body = get(url);
        if (body == null) {
            return null;
        }
        return toJSONArray("[" + body + "]");
    }

    /**
     * POSTs params as an application/x-www-form-urlencoded form; the reply must be a JSON array.
     */
    public JSONArray getJSONArrayFromUrlParams(String url, HashMap<String, String> params) {
        return toJSONArray(post(url, params));
    }

    /**
     * GET url; the reply must be a JSON object.
     */
    public JSONObject getJSONObjectFromUrl(String url) {
        return toJSONObject(get(url));
    }

    /**
     * POSTs params as an application/x-www-form-urlencoded form; the reply must be a JSON object.
     */
    public JSONObject getJSONObjectFromUrlPost(String url, HashMap<String, String> params) {
        return toJSONObject(post(url, params));
    }

    private String get(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            return readLines(conn.getInputStream());
        } catch (IOException e) {
            Log.e(TAG, "GET " + url + " failed: " + e.toString());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String post(String url, Map<String, String> params) {
        HttpURLConnection conn = null;
        try {
            List<PostValuesPair> pairs = new ArrayList<PostValuesPair>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                pairs.add(new PostValuesPair(entry.getKey(), entry.getValue()));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(ConfigApp.getQuery(pairs));
            writer.flush();
            writer.close();
            os.close();
            return readLines(conn.getInputStream());
        } catch (IOException e) {
            Log.e(TAG, "POST " + url + " failed: " + e.toString());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads the stream line by line and closes it. Line breaks are kept, so the text parses the
     * same as the stream did.
     */
    private static String readLines(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            StringBuilder sb = new StringBuilder();
            String NL = System.getProperty("line.separator");
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append(NL);
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }

    private static JSONArray toJSONArray(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing data " + e.toString());
            return null;
        }
    }

    private static JSONObject toJSONObject(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing data " + e.toString());
            return null;
        }
    }
}
