/*
 * Runs a sign-up flow in which a landing view offers sign-in or registration, and registration
 * swaps step fragments in one container under the tags "RegFrgOne" to "RegFrgSix". The intent
 * extra "logintoreg" decides whether the screen opens on the landing view, on step one or on step
 * five. The public reg*Fragment methods move the container to a given step, and onBackPressed
 * reads which tag is present to choose the backward route, because no fragment back stack is used.
 * From step six the back key opens a free/premium dialog whose free choice posts a PROMO
 * subscription update and, on success, stores the returned reg id.
 */
package com.lorbevel.srijanpublisher.newregistration;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorbevel.srijanpublisher.GoogleAnalyticsApp;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.login.SignIn;
import com.lorbevel.srijanpublisher.registration_fragment.RegFragmentFive;
import com.lorbevel.srijanpublisher.registration_fragment.RegFragmentFour;
import com.lorbevel.srijanpublisher.registration_fragment.RegFragmentOne;
import com.lorbevel.srijanpublisher.registration_fragment.RegFragmentSixSubscription;
import com.lorbevel.srijanpublisher.registration_fragment.RegFragmentThree;
import com.lorbevel.srijanpublisher.registration_fragment.RegFragmentTwo;
import com.lorbevel.srijanpublisher.utility.ConfigApp;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewRegisterActivity extends AppCompatActivity implements RegFragmentOne.OnFragmentInteractionListener
{
    /**
     * Log tag used by the Volley listeners below.
     */
    private String TAG = NewRegisterActivity.class.getSimpleName();
    private Activity activity;
    public Toolbar toolbar;
    private JSONObject jsonObject;
    private Bundle bundle;
    /**
     * Double-press exit counter: 0 means the next back press only warns, 1 means the next one
     * finishes; a delayed task resets it to 0 after 1000 ms.
     */
    private int back = 0;
    /**
     * Starts as "" so the TextUtils.isEmpty check in onCreate keeps the landing view when the
     * intent carries no extras.
     */
    private String loginToReg = "";
    /**
     * Static, so every instance of this activity shares the manager set by the most recent
     * onCreate.
     */
    private static FragmentManager fragmentManager;
    private ProgressDialog pDialog;
    private LinearLayout framereg_lv;
    private RelativeLayout newreg_lv;
    private ImageView newlogin_imagev, newreg_imagev;
    private TextView regnew_title2;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Enabled before setContentView so the inflated layout can use vector drawables on older
        // platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_new_registration);
        fragmentManager = getSupportFragmentManager();
        activity = NewRegisterActivity.this;
        Fabric.with(activity);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Brightpage Books");
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // getString returns null when the key is absent; TextUtils.isEmpty below treats null like
        // "".
        bundle = getIntent().getExtras();
        if (bundle != null)
        {
            loginToReg = getIntent().getExtras().getString("logintoreg");
        }

        framereg_lv = (LinearLayout) findViewById(R.id.framereg_lv);
        newreg_lv = (RelativeLayout) findViewById(R.id.newreg_lv);

        newlogin_imagev = (ImageView) findViewById(R.id.newlogin_imagev);
        newreg_imagev = (ImageView) findViewById(R.id.newreg_imagev);
        regnew_title2 = (TextView) findViewById(R.id.regnew_title2);

        // Below API 23 the second title line gets this text instead of its layout value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            regnew_title2.setText("SMART Learning!");
        }

        // One progress dialog is reused for every request; setCancelable(false) keeps the user
        // from dismissing it while the request runs.
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Please wait...");
        pDialog.setCancelable(false);

        // Default state is the landing view with the form container and toolbar hidden; the
        // "logintoreg" checks below override it.
        framereg_lv.setVisibility(View.GONE);
        toolbar.setVisibility(View.GONE);
        newreg_lv.setVisibility(View.VISIBLE);

        System.out.println("Get NewRegisterActivity one : "+loginToReg);

        // Matching ignores case: "REG" opens step one with the toolbar, "FIVEFRAGMNT" opens step
        // five without it, and any other value keeps the landing view.
        if (!TextUtils.isEmpty(loginToReg))
        {
            if (loginToReg.equalsIgnoreCase("REG"))
            {
                framereg_lv.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);

                // On recreation the fragment manager restores the previous fragment itself, so
                // replacing it here would throw away the step the user had reached.
                if (savedInstanceState == null)
                {
                    fragmentManager.beginTransaction().replace(R.id.container_reg, new RegFragmentOne(), "RegFrgOne").commit();
                }
            }
            else if (loginToReg.equalsIgnoreCase("FIVEFRAGMNT"))
            {
                framereg_lv.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.GONE);

                if (savedInstanceState == null)
                {
                    fragmentManager.beginTransaction().replace(R.id.container_reg, new RegFragmentFive(), "RegFrgFive").commit();
                }
            }
        }


        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });


        // Opens the sign-in screen without finishing this activity, so back returns here.
        newlogin_imagev.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(activity, SignIn.class));
            }
        });

        newreg_imagev.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                framereg_lv.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);

                // Adds step one only when the container is empty, so after a restore this tap
                // leaves the restored fragment in place.
                if (fragmentManager.findFragmentById(R.id.container_reg) == null)
                {
                    fragmentManager.beginTransaction().replace(R.id.container_reg, new RegFragmentOne(), "RegFrgOne").commit();
                }
            }
        });
    }


    /**
     * Sets the toolbar title; both branches turn the up arrow off, so the title match changes only
     * the log output.
     */
    public void onSectionAttached(String title)
    {
        System.out.println("Get onSectionAttached : "+title);

        getSupportActionBar().setTitle(title);

        if (title.equalsIgnoreCase("Verify Mobile Number") ||
                title.equalsIgnoreCase("Edit Mobile Number"))
        {
            System.out.println("Get onSectionAttached1 : "+title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        else
        {
            System.out.println("Get onSectionAttached2 : "+title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }


    /**
     * Shows or hides the whole toolbar, which holds the title and the navigation listener set in
     * onCreate.
     */
    public void onSectionActionbarShow(boolean status)
    {
        if (status)
        {
            toolbar.setVisibility(View.VISIBLE);
        }
        else
        {
            toolbar.setVisibility(View.GONE);
        }
    }


    /**
     * Each step method replaces whatever the container holds and gives the new fragment the tag
     * that onBackPressed looks up, so tags here and there must stay in sync; nothing is added to
     * the back stack.
     */
    public void regOneFragment()
    {
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.left_enter, R.anim.right_out)
                .replace(R.id.container_reg, new RegFragmentOne(), "RegFrgOne").commit();
    }

    public void regTwoFragment()
    {
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.left_enter, R.anim.right_out)
                .replace(R.id.container_reg, new RegFragmentTwo(), "RegFrgTwo").commit();
    }

    public void regThreeFragment()
    {
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.left_enter, R.anim.right_out)
                .replace(R.id.container_reg, new RegFragmentThree(), "RegFrgThree").commit();
    }

    public void regFourFragment()
    {
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.left_enter, R.anim.right_out)
                .replace(R.id.container_reg, new RegFragmentFour(), "RegFrgFour").commit();
    }

    public void regFiveFragment()
    {
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.left_enter, R.anim.right_out)
                .replace(R.id.container_reg, new RegFragmentFive(), "RegFrgFive").commit();
    }

    public void regSixFragment()
    {
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.left_enter, R.anim.right_out)
                .replace(R.id.container_reg, new RegFragmentSixSubscription(), "RegFrgSix").commit();
    }


    /**
     * Listener callback from RegFragmentOne; it only logs the URI.
     */
    @Override
    public void onFragmentInteraction(Uri uri)
    {
        System.out.println("GetNew REgister - onFragmentInteraction : "+uri);
    }


    /**
     * Confirmation used when leaving step two: OK replaces the current step with step one, CANCEL
     * keeps it. Neither the back key nor a touch outside closes it, so only the two buttons do.
     */
    private void onBackOne()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        builder.setTitle("Warning..!");
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_error_outline);
        builder.setMessage("Are you sure, Do you want to back?\nYou will lose your data!");

        final AlertDialog alertDialog = builder.create();

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                regOneFragment();
                alertDialog.dismiss();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                alertDialog.dismiss();
            }
        });

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


    /**
     * Same dialog and outcome as onBackOne; onBackPressed uses it for step three and for step four
     * when its home flag is set.
     */
    private void onBackTwo()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogTheme);
        builder.setTitle("Warning..!");
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_error_outline);
        builder.setMessage("Are you sure, Do you want to back?\nYou will lose your data!");

        final AlertDialog alertDialog = builder.create();

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                regOneFragment();
                alertDialog.dismiss();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                alertDialog.dismiss();
            }
        });

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }


    /**
     * Custom dialog shown on back from step six. Only the free button acts: it closes the dialog
     * and starts the PROMO update, while the premium and close buttons just close it and leave
     * step six in place.
     */
    private void freePremiumDialog()
    {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.alert_freepremium_layout);
        // Transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        // Views are looked up after show(), when the dialog's content view is inflated.
        ImageView freeprem_closeimg = (ImageView) dialog.findViewById(R.id.freeprem_closeimg);

        LinearLayout free_regbtn = (LinearLayout) dialog.findViewById(R.id.free_regbtn);
        LinearLayout premium_regbtn = (LinearLayout) dialog.findViewById(R.id.premium_regbtn);

        TextView reg_referrednametv = (TextView) dialog.findViewById(R.id.reg_referrednametv);

        // Greets the user with the referrer name stored under REG_CODENAME.
        reg_referrednametv.setText("Your Friend "+ ConfigApp.getKey(activity, ConfigApp.REG_CODENAME)+",");


        free_regbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                userRegPROMOFreeUpdation();
            }
        });


        premium_regbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });


        freeprem_closeimg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
    }


    /**
     * Shows the shared dialog only if it is not already up, so a second call while busy neither
     * stacks dialogs nor changes the message.
     */
    private void showProgressDialog(String _val)
    {
        if (!pDialog.isShowing())
        {
            pDialog.setMessage(_val);
            pDialog.show();
        }
    }

    private void hideProgressDialog()
    {
        if (pDialog.isShowing())
        {
            pDialog.dismiss();
        }
    }


    //  ================================================================================================================
    //      Update the user's subscription to the free PROMO plan
    //  ================================================================================================================

    private String tag_userupdationfree = "user_updationfree";

    /**
     * Posts a form-encoded subscription update with validity_type "PROMO" and s_id "0". On a JSON
     * reply whose "subscription_status" equals "true" ignoring case, the returned "reg_id" is
     * stored under REG_USER_REGID; otherwise the server's "response" text is toasted. A malformed
     * reply is only logged through ConfigApp.FabriclogUser, with no message to the user.
     */
    private void userRegPROMOFreeUpdation()
    {
        showProgressDialog("Please wait...");

        System.out.println("In userRegPROMOFreeUpdation");

        StringRequest strRegisRequest = new StringRequest(Request.Method.POST,
                ConfigApp.BASEURL+"index.php/capp/update_subscription", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                System.out.println("In userRegPROMOFreeUpdation res : "+response);

                Log.d(TAG, "URPFU response is Success");

                // Hidden before parsing so the dialog closes even when the JSON parse throws.
                hideProgressDialog();

                try
                {
                    jsonObject = new JSONObject(response);
                    if (jsonObject.getString("subscription_status").equalsIgnoreCase("true"))
                    {
                        ConfigApp.putkey(activity, ConfigApp.REG_USER_REGID, jsonObject.getString("reg_id"));
                        new NewRegisterActivity().regFiveFragment();
                    }
                    else
                    {
                        Toast.makeText(activity, "Register not success, try again! : "+jsonObject.getString("response"),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    ConfigApp.FabriclogUser(activity, e);
                }
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Network or HTTP failures reach here; the progress dialog is closed and a
                        // generic toast shown.
                        Log.d(TAG, "URPFU Error: " + error.getMessage());

                        hideProgressDialog();
                        Toast.makeText(activity, "Server error, try again!", Toast.LENGTH_SHORT).show();
                    }
                })
        {

            @Override
            public byte[] getBody() throws AuthFailureError
            {
                // Body fields come from values ConfigApp stored in earlier steps.
                Map<String, String> encodedData = new HashMap<>();
                // The "" prefix turns each value into text, so if getKeyValue returns null the
                // field is sent as the string "null".
                encodedData.put("uid", ""+ ConfigApp.getKeyValue(activity, ConfigApp.REG_UID));
                encodedData.put("reg_id", ""+ConfigApp.getKeyValue(activity, ConfigApp.REG_USER_REGID));
                encodedData.put("access_code", ""+ConfigApp.getKeyValue(activity, ConfigApp.REG_ACCESSCODE));
                encodedData.put("validity_type", "PROMO");
                encodedData.put("s_id", "0");
                encodedData.put("app_name", ""+activity.getString(R.string.app_name));

                System.out.println("RegFormUp4 1 : "+ConfigApp.getKeyValue(activity, ConfigApp.REG_UID));
                System.out.println("RegFormUp4 2 : "+ConfigApp.getKeyValue(activity, ConfigApp.REG_NAME));
                System.out.println("RegFormIP4 3 : "+ConfigApp.getKeyValue(activity, ConfigApp.REG_MOBILE_NO));
                System.out.println("RegFormIP4 4 : "+ConfigApp.getKeyValue(activity, ConfigApp.REG_USER_REGID));

                if (encodedData.size() > 0)
                {
                    return ConfigApp.encodeParameters(encodedData);
                }
                else
                {
                    return null;
                }
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<>();
                // Matches the URL-encoded body that getBody returns.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // Volley retry policy with an initial timeout of 0 ms, at most one retry and a backoff
        // multiplier of 1.
        strRegisRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        // The tag lets onStop cancel this request if the activity stops before a reply arrives.
        GoogleAnalyticsApp.getInstance().addToRequestQueue(strRegisRequest, tag_userupdationfree);
    }
    //  ================================================================================================================


    @Override
    public boolean onSupportNavigateUp()
    {
        // Sends the toolbar up action through the same step-aware back logic; returning true marks
        // it handled.
        onBackPressed();
        return true;
    }


    @Override
    protected void onStop()
    {
        // Volley delivers no callback for a cancelled request, so the dialog is hidden here;
        // otherwise it would stay up with no listener left to close it.
        super.onStop();
        GoogleAnalyticsApp.getInstance().cancelPendingRequests(tag_userupdationfree);
        hideProgressDialog();
    }


    /**
     * Decides the backward route from the fragment tag found, checked in the fixed order one to
     * six, and the first match wins. Since each step replaces the last, normally only one tag is
     * present.
     */
    @Override
    public void onBackPressed()
    {
        System.out.println("GetNew REgister - onBackpressed 1");

        Fragment fragRegOne = fragmentManager.findFragmentByTag("RegFrgOne");
        Fragment fragRegTwo = fragmentManager.findFragmentByTag("RegFrgTwo");
        Fragment fragRegThree = fragmentManager.findFragmentByTag("RegFrgThree");
        Fragment fragRegFour = fragmentManager.findFragmentByTag("RegFrgFour");
        Fragment fragRegFive = fragmentManager.findFragmentByTag("RegFrgFive");
        Fragment fragRegSix = fragmentManager.findFragmentByTag("RegFrgSix");

        System.out.println("GetNew REgister - onBackpressed2 : "+fragmentManager.getFragments());

        if (fragRegOne != null)
        {
            // The new intent carries no "logintoreg" extra, so the fresh instance opens on the
            // landing view; finishing this one keeps it out of the task.
            startActivity(new Intent(activity, NewRegisterActivity.class));
            activity.finish();
        }
        else if (fragRegTwo != null)
        {
            onBackOne();
        }
        else if (fragRegThree != null)
        {
            onBackTwo();
        }
        else if (fragRegFour != null)
        {
            // Static flag on RegFragmentFour: when set it is cleared and the confirmation dialog
            // leads back to step one; when clear, back goes straight to step three with no prompt.
            if (RegFragmentFour.isHomeScr)
            {
                RegFragmentFour.isHomeScr = false;
                onBackTwo();
            }
            else
            {
                regThreeFragment();
            }
        }
        else if (fragRegFive != null)
        {
            // Step five returns to step four without confirmation.
            regFourFragment();
        }
        else if (fragRegSix != null)
        {
            freePremiumDialog();
        }
        else
        {
            // No registration step is in the container, as on the landing view.
            System.out.println("GetNew REgister - onBackpressed3");

            if (back == 0)
            {
                Toast.makeText(getApplicationContext(), "Please press back button one more time", Toast.LENGTH_SHORT).show();
                back++;

                // Handler is created on the main thread, so the reset runs there. Example: a press
                // at 0 s warns and sets back to 1, a press at 0.5 s finishes, while a press at 1.2
                // s finds back reset to 0 and warns again.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        back = 0;
                    }
                }, 1000);
            }
            else
            {
                activity.finish();
            }
        }
    }
}
