/*
 * Shows a screen with one button that asks for the phone-call permission and, once it is
 * available, calls the number held in the string resource R.string.speak_no. Permission handling
 * is routed through a PermissionFragmentHelper: the button click starts a request, the system
 * result hooks hand results to the helper, and the helper reports back through the
 * OnPermissionCallback methods here. The granted, pre-granted and no-permission-needed callbacks
 * each lead to callAction, while the needs-explanation callback shows a dialog that re-requests.
 * Opening the view also sends a screen-view hit to Google Analytics.
 */
package com.lorbevel.srijanpublisher.utility;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fastaccess.permission.base.PermissionFragmentHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.lorbevel.srijanpublisher.Feedback_PageAdapter;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;

public class Speak extends Fragment implements Feedback_PageAdapter.VisibleFragment,
        OnPermissionCallback {
    Button submit;
    View view;
    Tracker tracker;// Google analytics
    private PermissionFragmentHelper permissionFragmentHelper;


    /**
     * The one permission this screen requests; the explanation dialog passes the same value back
     * to the helper.
     */
    final String PERMISSION = android.Manifest.permission.CALL_PHONE;
    final String DIALOG_TITLE = "Access Call";
    final String DIALOG_MESSAGE = "We need your permission to make a call for you.";


    public Speak() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is set for every thread in the process, not just this fragment, and a new
        // one is installed on each onCreate.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(getActivity()));

        // Created here so that it exists before the button can be clicked and before any
        // permission result arrives.
        permissionFragmentHelper = PermissionFragmentHelper.getInstance(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.speak_layout, container, false);

        // Sets the Google Analytics logger to verbose output.
        GoogleAnalytics.getInstance(getActivity()).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        tracker = ((GoogleAnalyticsApp) GoogleAnalyticsApp.getApplication())
                .getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
        tracker.setScreenName("Speak to us");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        submit = (Button) view.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome is not returned here; it arrives later through one of the
                // OnPermissionCallback methods below.
                permissionFragmentHelper.setForceAccepting(false).request(PERMISSION);
            }
        });
        return view;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("Runtime Permission", "onRequestPermissionsResult() " + Arrays.toString(permissions) + "\nRequest Code: " + requestCode + "\nGrand Results: " + Arrays.toString(grantResults));
        // The helper only learns the user's answer through this hand-off, so without it none of
        // the permission callbacks would run after a system prompt.
        permissionFragmentHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("Runtime Permission", "onActivityResult()");
        // Only the request code is passed on; resultCode and data are not used.
        permissionFragmentHelper.onActivityForResult(requestCode);
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        callAction();
        Log.e("Runtime Permission", "onPermissionGranted() " + Arrays.toString(permissionName));
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        Log.e("Runtime Permission", "onPermissionDeclined() " + Arrays.toString(permissionName));
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {
        callAction();
        Log.e("Runtime Permission", "onPermissionPreGranted() " + permissionsName);
    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {
        Log.e("Runtime Permission", "onPermissionNeedExplanation() " + permissionName);
        // The dialog's button calls requestAfterExplanation, so the request resumes only if the
        // user presses it.
        showAlertDialog(DIALOG_TITLE, DIALOG_MESSAGE, PERMISSION);

    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
        Log.e("Runtime Permission", "onPermissionReallyDeclined() " + permissionName + "\nCan only be granted from settingsScreen");
    }

    @Override
    public void onNoPermissionNeeded() {
        Log.e("Runtime Permission", "onNoPermissionNeeded() fallback for pre Marshmallow ");
        callAction();
    }


    /**
     * The dialog has only a positive button, so dismissing it leaves the permission unrequested.
     */
    private void showAlertDialog(String title, String message, final String permission) {
        new AlertDialog.Builder(getActivity()).setTitle(title)
                .setMessage(message)
                .setPositiveButton("Request", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        permissionFragmentHelper.requestAfterExplanation(permission);
                    }
                })
                .create()
                .show();
    }

    /**
     * Checks the permission again right before calling; if it is still missing, asks the system
     * directly with request code 0 instead of dialling.
     */
    private void callAction() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 0);
        } else {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // The resource string is parsed as the call URI as it stands, so it must already be in
            // a form ACTION_CALL accepts.
            callIntent.setData(Uri.parse(getResources().getString(R.string.speak_no)));
            startActivity(callIntent);
        }
    }

    @Override
    public void fragmentBecameVisible() {
    }
}
