/*
 * Loads either the signed-in user's donor details or their list of beneficiaries from the backend,
 * and shows one of three panels: donor details, beneficiary list, or empty state. onCreateView
 * binds the views and picks the mode from the stored DONOR_ID key, then starts DonorBenefyTask.
 * The task posts reg_id on a background thread and parses the JSON into fragment fields (name,
 * mobile, email, benefy_list, beneMsg, isDetail); onPostExecute reads those fields on the UI
 * thread to set the panels. When no beneficiaries come back, a refer dialog offers a jump to the
 * landing page. RefShare posts to a share-referral endpoint and shows the returned body as a
 * referral code.
 */
package com.lorbevel.srijanpublisher.pages;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.srijanpublisher.LandingPage_after;
import com.lorbevel.srijanpublisher.LaunchingActivity;
import com.lorbevel.srijanpublisher.R;
import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonorBenefyFragment extends Fragment
{
    private View view;
    private TextView donor_name_tv,donor_mobile_tv,donor_email_tv,benefy_msgtv,bene_refercode_tv;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recycler_view;
    private LinearLayout donor_lv,beneficiary_lv,empty_state;
    private Button bene_refershare_btn,bene_referearn_btn;
    private BenefyRecyclerAdapter benefyRecyclerAdapter;
    private String name,mobile,email;

    /**
     * Shared by both task phases: doInBackground fills it, and onPostExecute reads it and passes
     * this same list to the adapter.
     */
    private ArrayList<HashMap<String,String>> benefy_list = new ArrayList<>();
    /**
     * Set during parsing: true when the response's "data" field is anything other than the text
     * "false". It is never reset before a new request, so a failed request leaves its previous
     * value in place.
     */
    private boolean isDetail = false;
    /**
     * Holds the "message" field of the beneficiary response. It is shown whether or not the list
     * is empty.
     */
    private String beneMsg = "";
    /**
     * Holds the referral code from a successful RefShare response; otherwise it stays "".
     */
    private String shareReferralId = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.donor_fragment_layout, container, false);

        donor_name_tv = view.findViewById(R.id.donor_name_tv);
        donor_mobile_tv = view.findViewById(R.id.donor_mobile_tv);
        donor_email_tv = view.findViewById(R.id.donor_email_tv);
        benefy_msgtv = view.findViewById(R.id.benefy_msgtv);

        recycler_view = view.findViewById(R.id.recycler_view);

        donor_lv = view.findViewById(R.id.donor_lv);
        beneficiary_lv = view.findViewById(R.id.beneficiary_lv);
        empty_state = view.findViewById(R.id.empty_state);

        System.out.println("Get Donor benefy fragment 1 : "+ConfigApp.getKey(getContext(),ConfigApp.DONOR_ID));
        // An empty DONOR_ID, or the literal text "null" in any case, counts as having no donor id,
        // so the beneficiary list is loaded. Any other value loads donor details.
        if(TextUtils.isEmpty(ConfigApp.getKey(getContext(),ConfigApp.DONOR_ID)) ||
                ConfigApp.getKey(getContext(),ConfigApp.DONOR_ID).equalsIgnoreCase("null"))
        {
            ((LaunchingActivity)getActivity()).onSectionAttached("My Beneficiary");
            // The task runs asynchronously, so the view is returned before any data arrives. The
            // panels keep their layout visibility until onPostExecute changes them.
            new DonorBenefyTask("BENEFY").execute();
        }
        else
        {
            ((LaunchingActivity)getActivity()).onSectionAttached("Donor");
            new DonorBenefyTask("DONOR").execute();
        }

        return view;
    }

    // shows the refer dialog; tapping the image opens the landing page
    private void showDonorDialog()
    {
        final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        // The dialog is not cancelable, so back and outside taps are ignored. The only dismiss in
        // this code is the image tap below.
        alertDialogBuilder.setCancelable(false);

        View layout = getActivity().getLayoutInflater().inflate(R.layout.alert_beneficiary_refer_layout, null);
        alertDialogBuilder.setView(layout);

        ImageView bene_refscrn_img = layout.findViewById(R.id.bene_refscrn_img);
        TextView bene_refr_msg = layout.findViewById(R.id.bene_refr_msg);

        final android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

        // "PREM", compared without case, picks the premium message; every other registration type
        // gets the free message.
        if(ConfigApp.getKey(getContext(),ConfigApp.USER_REG_TYPE).equalsIgnoreCase("PREM"))
        {
            bene_refr_msg.setText(getResources().getString(R.string.benefry_prem_msg));
        }
        else
        {
            bene_refr_msg.setText(getResources().getString(R.string.benefry_free_msg));
        }

        bene_refscrn_img.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissed first so the dialog does not stay on screen over the new fragment.
                alertDialog.dismiss();

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Swaps the fragment in R.id.container for the landing page. The back-stack entry
                // "Main" lets back return to this screen.
                fragmentTransaction.replace(R.id.container, new LandingPage_after());
                fragmentTransaction.addToBackStack("Main");
                fragmentTransaction.commit();
            }
        });

        alertDialog.show();
    }

    /**
     * One-shot request task: "DONOR" or "BENEFY" chooses the endpoint, the parsing branch and the
     * panel logic. An AsyncTask instance can execute only once, so each load creates a new one.
     */
    class DonorBenefyTask extends AsyncTask<Void,Void,String>
    {
        ProgressDialog pdialog;
        /**
         * Collects the response body; any failure replaces it with "Something went wrong!".
         */
        String val = "";
        String type = "";
        String postURL = "";

        public DonorBenefyTask(String type)
        {
            this.type = type;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Loading...");
            pdialog.show();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            try
            {
                // type is compared without case. Any other value leaves postURL as "", so new URL
                // throws MalformedURLException and the outer catch sets the error text.
                if(type.equalsIgnoreCase("DONOR"))
                {
                    // In donor mode the list is cleared here; in beneficiary mode it is cleared
                    // just before parsing.
                    benefy_list.clear();
                    postURL = ConfigApp.BASEURL+"index.php/capp/donor_details";
                }
                else if(type.equalsIgnoreCase("BENEFY"))
                {
                    postURL = ConfigApp.BASEURL+"index.php/capp/beneficiary_details";
                }

                Log.e("POST EXAM : ", "Donor : " + postURL);

                URL url = new URL(postURL);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // Timeouts are in milliseconds: 10 s to read, 15 s to connect.
                con.setReadTimeout(10000);
                con.setConnectTimeout(15000);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setDoInput(true);
                con.setDoOutput(true);

                List<PostValuesPair> nameValuePairs = new ArrayList<>();
                // reg_id is the only form field. The "" + prefix turns a null stored value into
                // the text "null" rather than throwing.
                nameValuePairs.add(new PostValuesPair("reg_id", "" + ConfigApp.getKey(getActivity(),ConfigApp.REG_ID)));

                // A failed body write is only logged. The request goes on, and any resulting error
                // shows up when the response is read.
                try
                {
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(nameValuePairs));
                    writer.flush();
                    writer.close();
                    os.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    // getOutputStream has already opened the connection, and connect() on an open
                    // connection is ignored.
                    con.connect();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }

                // getInputStream throws for HTTP error statuses, which the outer catch turns into
                // the error text. Lines are joined with no separator, which is harmless for JSON.
                Scanner inStream = new Scanner(con.getInputStream());
                while (inStream.hasNextLine())
                {
                    val += (inStream.nextLine());
                }
                inStream.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                val = "Something went wrong!";
            }

            // This parsing runs on the background thread and writes fragment fields. AsyncTask
            // runs onPostExecute only after doInBackground returns, so the UI thread sees finished
            // values.
            try
            {
                System.out.println("Donor value 1 : "+val.length());
                if (type.equalsIgnoreCase("DONOR"))
                {
                    System.out.println("Donor value 2 : "+val);

                    JSONObject jsonObject = new JSONObject(val.toString());

                    // "data" is either false or a nested object. getString turns a boolean into
                    // text, so {"data":false} yields "false" and isDetail becomes false; an object
                    // comes back as its JSON text and is parsed again below.
                    if(!jsonObject.getString("data").equalsIgnoreCase("false"))
                    {
                        isDetail = true;

                        JSONObject object = new JSONObject(jsonObject.getString("data"));
                        System.out.println("Donor value 2.1 : "+object.toString());

                        name = object.getString("FIRST_NAME");
                        mobile = object.getString("MOBILE_NO");
                        email = object.getString("EMAIL_ID");

                        System.out.println("Donor value 3 : "+object.getString("FIRST_NAME"));
                    }
                    else
                    {
                        isDetail = false;

                        System.out.println("Donor value 3.0 else");
                    }
                }
                else if(type.equalsIgnoreCase("BENEFY"))
                {
                    // Clearing before parsing stops repeated loads from appending duplicate rows.
                    benefy_list.clear();
                    JSONObject jsonObject = new JSONObject(val.toString());

                    System.out.println("Donor value 4 : "+jsonObject.getString("message"));
                    System.out.println("Donor value 5 : "+jsonObject.getString("data").length());

                    // Read before the data check so the message is available even when there are
                    // no beneficiaries.
                    beneMsg = jsonObject.getString("message");

                    // Same "false" convention as donor mode. Any other value is read as an array
                    // below; a value that is not an array makes getJSONArray throw, and the catch
                    // handles it.
                    if(!jsonObject.getString("data").equalsIgnoreCase("false"))
                    {
                        isDetail = true;
                    }
                    else
                    {
                        isDetail = false;
                    }

                    System.out.println("Donor value 6 : "+isDetail);

                    if(isDetail)
                    {
                        String obj = jsonObject.getJSONArray("data").toString();

                        System.out.println("Donor value 7 : "+obj.length());

                        if(!TextUtils.isEmpty(obj) && !obj.equalsIgnoreCase("null"))
                        {
                            JSONArray jsonArray = new JSONArray(obj);

                            System.out.println("Donor value 8 : "+jsonArray.length());
                            System.out.println("Donor value 9 : "+jsonArray.length());

                            for(int i=0; i<jsonArray.length(); i++)
                            {
                                // Builds one map per array element, renaming the server keys
                                // (DONAR_FLAG and DONAR_ID become donor_flag and donor_id). A
                                // missing field throws partway through; rows already added stay in
                                // benefy_list, and onPostExecute shows them.
                                HashMap<String,String> map = new HashMap<>();
                                JSONObject object = jsonArray.getJSONObject(i);

                                System.out.println("Donor value 10 : "+i);

                                map.put("beni_ID", object.getString("BENI_ID"));
                                map.put("full_name", object.getString("FULL_NAME"));
                                map.put("email_id", object.getString("EMAIL_ID"));
                                map.put("password", object.getString("PASSWORD"));
                                map.put("mobile_no", object.getString("MOBILE_NO"));
                                map.put("board", object.getString("BOARD"));
                                map.put("class_name", object.getString("CLASS_NAME"));
                                map.put("school_name", object.getString("SCHOOL_NAME"));
                                map.put("donor_flag", object.getString("DONAR_FLAG"));
                                map.put("donor_id", object.getString("DONAR_ID"));
                                map.put("donor_details", object.getString("DONOR_DETAILS"));

                                benefy_list.add(map);
                            }
                        }
                        else
                        {
                            val = "false";
                            System.out.println("Ref Well jobj 4 else ");
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                val = "Something went wrong!";
            }
            catch (Exception e)
            {
                e.printStackTrace();
                val = "Something went wrong!";
            }
            return val;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // The task can finish after the fragment has left its activity; the dialog and
            // views below need one.
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }
            // Dismissed only after the activity check, since the dialog belongs to that activity.
            if (pdialog != null && pdialog.isShowing())
            {
                pdialog.dismiss();
            }

            System.out.println("Get RefFrg result : "+result.length());
            System.out.println("Get RefFrg result 2 : "+benefy_list.size());

            Log.i("",">>>>>"+result.length());

            if(type.equalsIgnoreCase("DONOR"))
            {
                // If the request or parse fails before isDetail is set, the old value stands. On a
                // first load that value is false, so the empty state shows.
                if(isDetail)
                {
                    donor_lv.setVisibility(View.VISIBLE);
                    beneficiary_lv.setVisibility(View.GONE);
                    empty_state.setVisibility(View.GONE);

                    donor_name_tv.setText(name);
                    donor_mobile_tv.setText(mobile);
                    donor_email_tv.setText(email);
                }
                else
                {
                    donor_lv.setVisibility(View.GONE);
                    beneficiary_lv.setVisibility(View.GONE);
                    empty_state.setVisibility(View.VISIBLE);
                }
            }
            else if(type.equalsIgnoreCase("BENEFY"))
            {
                benefy_msgtv.setText(beneMsg);

                // The choice depends on the list, not on isDetail. So a "data" array with no
                // elements also leads to the empty state and the refer dialog.
                if(!benefy_list.isEmpty())
                {
                    donor_lv.setVisibility(View.GONE);
                    beneficiary_lv.setVisibility(View.VISIBLE);
                    empty_state.setVisibility(View.GONE);

                    // using linear layout manager for recycler view
                    linearLayoutManager = new LinearLayoutManager(getActivity());
                    recycler_view.setLayoutManager(linearLayoutManager);

                    benefyRecyclerAdapter = new BenefyRecyclerAdapter(getActivity(),benefy_list);
                    recycler_view.setAdapter(benefyRecyclerAdapter);
                }
                else
                {
                    donor_lv.setVisibility(View.GONE);
                    beneficiary_lv.setVisibility(View.GONE);
                    empty_state.setVisibility(View.VISIBLE);

                    // The refer dialog opens on every load that yields no beneficiaries.
                    showDonorDialog();
                }
            }
        }
    }

    /**
     * Posts reg_id to the share-referral endpoint and uses the raw response body, unparsed, as the
     * referral code. onPostExecute splits the result into success, "no code" and failure.
     */
    class RefShare extends AsyncTask<Void,Void,String>
    {
        ProgressDialog pdialog;
        String val = "";
        String postURL = "";

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Loading...");
            pdialog.show();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            try
            {
                postURL = ConfigApp.BASEURL+"index.php/capp/share_referral";

                Log.e("POST EXAM : ", "RefWal Share : " + postURL);

                URL url = new URL(postURL);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setReadTimeout(10000);
                con.setConnectTimeout(15000);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                con.setDoInput(true);
                con.setDoOutput(true);

                List<PostValuesPair> nameValuePairs = new ArrayList<PostValuesPair>();

                nameValuePairs.add(new PostValuesPair("reg_id", "" + ConfigApp.getKey(getActivity(),ConfigApp.REG_ID)));

                try
                {
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(ConfigApp.getQuery(nameValuePairs));
                    writer.flush();
                    writer.close();
                    os.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    con.connect();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                // Any failure while connecting or reading replaces val with the error text, which
                // onPostExecute checks for by exact match.
                Scanner inStream = new Scanner(con.getInputStream());
                while (inStream.hasNextLine())
                {
                    val += (inStream.nextLine());
                }
                inStream.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                val = "Something went wrong!";
            }
            return val;
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            // The task can finish after the fragment has left its activity; the dialog and
            // views below need one.
            if (getActivity() == null) {
                Log.e(getClass().getSimpleName(), "Activity ended prematurely.");
                return;
            }
            if (pdialog != null && pdialog.isShowing())
            {
                pdialog.dismiss();
            }

            System.out.println("Get RefFrg result : "+result);

            Log.i("",">>>>>"+result);

            // There are three outcomes. The exact body "false" with its quotes, a JSON string,
            // shows the placeholder code. The error text shows N/A plus a toast. Any other body is
            // shown verbatim as the code, and the share button is made visible.
            if(!result.equalsIgnoreCase("Something went wrong!") && !result.equalsIgnoreCase("\"false\""))
            {
                bene_refershare_btn.setVisibility(View.VISIBLE);

                // The body is not parsed, so a code sent as a JSON string keeps its quotes.
                shareReferralId = result;
                bene_refercode_tv.setText(shareReferralId);
            }
            else if(result.equalsIgnoreCase("\"false\""))
            {
                bene_refershare_btn.setVisibility(View.GONE);
                bene_refercode_tv.setText("Referral code - 'X  X  X  X  X'");
            }
            else
            {
                bene_refershare_btn.setVisibility(View.GONE);
                bene_refercode_tv.setText(" Referral code - N/A ");

                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
