/*
 * Supplies the five My Wallet tabs to a ViewPager. getItem maps each position to a newly built
 * fragment and records that position in pos, while getCount and getPageTitle both read tabTitles,
 * so the titles array and the switch cases must stay in step. ShareFragment builds its layout in
 * code and starts ShareReferral every time its view is created. It starts ShareReferral again
 * through fragmentBecameVisible while it has no stored code. ShareReferral POSTs the user's reg_id
 * and then sets the text and the share button's visibility from the reply.
 */
package com.lorbevel.srijanpublisher.referrals;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevel.srijanpublisher.utility.ConfigApp;
import com.lorbevel.srijanpublisher.utility.PostValuesPair;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The five tabs of My Wallet (MyReferralModule gives tabs 0 to 4 their own views): the wallet
 * summary, sharing the referral code, the payout bank account, the referred users and the cash
 * reward transactions. Each getItem call builds a new fragment.
 */
public class ReferralPageAdapter extends FragmentStatePagerAdapter {

    /**
     * Returned by getItem for any position the switch does not cover.
     */
    Fragment fragment;
    int pos = 0;

    /**
     * The order must match the getItem cases, and the array's length (five) is the page count.
     */
    String tabTitles[] = new String[]{"My Wallet", "Share", "Bank Details", "Referrals", "Transactions"};

    /**
     * For pages that act when their page is shown; the caller that tracks page changes invokes
     * fragmentBecameVisible.
     */
    public interface VisibleFragment {
        void fragmentBecameVisible();
    }

    public ReferralPageAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The position most recently built by getItem; the pager also builds neighbouring pages ahead
     * of display, so this can differ from the visible page.
     */
    public int getCurrentPosition() {
        return pos;
    }

    /**
     * FragmentStatePagerAdapter can call this again for a page it destroyed earlier, so a fresh
     * fragment is returned each time and a page keeps only the state it saves itself.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                pos = 0;
                return new RefWalletFragment();
            case 1:
                pos = 1;
                return new ShareFragment();
            case 2:
                pos = 2;
                return new RefBankDetailFragment();
            case 3:
                pos = 3;
                return new RefCBHistoryFragment();
            case 4:
                pos = 4;
                return new RefTransactionHistoryFragment();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        return tabTitles[position];
    }

    /**
     * Shows the user's referral code (share_referral) and shares it through
     * ConfigApp.shareYourReferralCode. A reply of "false" (with the quotes) means the user has no
     * code yet.
     */
    public static class ShareFragment extends Fragment implements VisibleFragment {

        private TextView code_tv;
        private Button share_btn;
        /**
         * Stays "" until a code arrives; fragmentBecameVisible tests this to decide whether to ask
         * again.
         */
        private String referralCode = "";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Converts 16dp to pixels for the current screen; at density 2.0 this gives 32 px.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    getResources().getDisplayMetrics());
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.setPadding(pad, pad, pad, pad);

            TextView info_tv = new TextView(getActivity());
            info_tv.setGravity(Gravity.CENTER);
            info_tv.setText("Invite your friends with your referral code");
            layout.addView(info_tv);

            code_tv = new TextView(getActivity());
            code_tv.setGravity(Gravity.CENTER);
            code_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            code_tv.setPadding(0, pad, 0, pad);
            layout.addView(code_tv);

            share_btn = new Button(getActivity());
            share_btn.setText("Share");
            // Hidden until a code arrives, so Share cannot send an empty referralCode.
            share_btn.setVisibility(View.GONE);
            share_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfigApp.shareYourReferralCode(getActivity(), referralCode);
                }
            });
            layout.addView(share_btn);

            // Because this runs on every view creation, a page that was dropped and re-created
            // asks the server again.
            new ShareReferral().execute();
            return layout;
        }

        @Override
        public void fragmentBecameVisible() {
            // asks again if the code could not be had the last time
            if (code_tv != null && referralCode.equals("")) {
                new ShareReferral().execute();
            }
        }

        class ShareReferral extends AsyncTask<Void, Void, String> {

            @Override
            protected String doInBackground(Void... params) {
                String val = "";
                try {
                    // POSTs the reg_id form field with a 15 s connect timeout and a 10 s read
                    // timeout.
                    HttpURLConnection con = (HttpURLConnection) new URL(ConfigApp.BASEURL
                            + "index.php/capp/share_referral").openConnection();
                    con.setReadTimeout(10000);
                    con.setConnectTimeout(15000);
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    con.setDoInput(true);
                    con.setDoOutput(true);
                    List<PostValuesPair> pairs = new ArrayList<PostValuesPair>();
                    pairs.add(new PostValuesPair("reg_id", "" + ConfigApp.getKey(getActivity(), ConfigApp.REG_ID)));
                    OutputStream os = con.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    // The body must be written and the stream closed before getInputStream is
                    // called to read the reply.
                    writer.write(ConfigApp.getQuery(pairs));
                    writer.flush();
                    writer.close();
                    os.close();
                    Scanner inStream = new Scanner(con.getInputStream());
                    // Lines are joined with no separator, so a JSON string reply keeps its
                    // surrounding quotes; onPostExecute therefore compares against "\"false\""
                    // with the quotes.
                    while (inStream.hasNextLine()) {
                        val += inStream.nextLine();
                    }
                    inStream.close();
                } catch (Exception e) {
                    Log.e("ShareReferral", e.toString());
                    val = "Something went wrong!";
                }
                return val;
            }

            @Override
            protected void onPostExecute(String result) {
                // A null activity means the fragment was detached before the reply arrived, so the
                // views are left untouched.
                if (getActivity() == null) {
                    return;
                }
                // Three cases: "\"false\"" shows the X placeholder, while the failure marker or an
                // empty reply shows N/A. In both, referralCode stays "", so the next
                // fragmentBecameVisible asks again. Any other reply is stored and shown as
                // received, and the Share button is shown.
                if (result.equalsIgnoreCase("\"false\"")) {
                    code_tv.setText("Referral code - 'X  X  X  X  X'");
                    share_btn.setVisibility(View.GONE);
                } else if (result.equalsIgnoreCase("Something went wrong!") || result.equals("")) {
                    code_tv.setText(" Referral code - N/A ");
                    share_btn.setVisibility(View.GONE);
                } else {
                    referralCode = result;
                    code_tv.setText(referralCode);
                    share_btn.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
