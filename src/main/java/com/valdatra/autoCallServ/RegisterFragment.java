/*
 * Lets the user type or correct the account, password and domain by hand, using the scan layout
 * with input fields and a cancel button. If REGIS is already set in PREF_DATA, the fields are
 * filled from the stored ACCOUNT, PWD and DOMAIN values. Confirm saves the three texts with REGIS
 * set, broadcasts REGIS=FIN to CoreControl.RECEIVE_MAIN_ACTIVITY and removes the fragment. Cancel
 * only removes it, storing and sending nothing.
 */
package com.valdatra.autoCallServ;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valdatra.autoCallServ.core.CoreControl;

public class RegisterFragment extends Fragment{
    /////
    private static Fragment FRAG;

    private Button btnConfirm;
    private Button btnCancel;
    private EditText inpAccount;
    private EditText inpPwd;
    private EditText inpDomain;

    private String cksRegis;         //  判斷是否已經 REGIS

    private String account, pwd;     // 帳號 密碼等，由掃描或手動輸入進來
    private String domain;
    /////

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept static so the button listeners can remove this instance; each newer instance
        // overwrites it.
        FRAG = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scan, container, false);

        btnConfirm = view.findViewById(R.id.btnConfirm);
        btnCancel = view.findViewById(R.id.btnCancel);
        inpAccount = view.findViewById(R.id.inpAccount);
        inpPwd = view.findViewById(R.id.inpPwd);
        inpDomain = view.findViewById(R.id.inpDomain);

        cksRegis = restoreSetPrefs("REGIS");

        // REGIS can be set by the scan path or by this fragment. When it is absent, the fields
        // keep the layout's defaults.
        if(cksRegis != null && cksRegis.length() > 0 && cksRegis != "") {
            String cxtAccount = restoreSetPrefs("ACCOUNT");
            String cxtPwd = restoreSetPrefs("PWD");
            String cxtDomain = restoreSetPrefs("DOMAIN");

            inpAccount.setText(cxtAccount);
            inpPwd.setText(cxtPwd);
            inpDomain.setText(cxtDomain);
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Blank fields are saved as empty strings. restoreSetPrefs reads those back as
                // null, so the next opening leaves such fields unfilled.
                account = inpAccount.getText().toString();
                pwd = inpPwd.getText().toString();
                domain = inpDomain.getText().toString();

                if(account != null && pwd != null && domain != null) {
                    storePrefs("REGIS", "REGIS");
                    storePrefs("ACCOUNT", account);
                    storePrefs("PWD", pwd);
                    storePrefs("DOMAIN", domain);

                } else {

                    storePrefs("REGIS", "REGIS");
                    storePrefs("ACCOUNT", "");
                    storePrefs("PWD", "");
                    storePrefs("DOMAIN", "");
                }
                // storePrefs uses commit(), so all four values are saved before the main-activity
                // receiver is told REGIS=FIN.
                sendMainMsg("REGIS", "FIN");
                getFragmentManager().beginTransaction().remove(FRAG).commit();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManager().beginTransaction().remove(FRAG).commit();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public  void onResume() {
        super.onResume();
    }


    /**
     * Uses the host activity's app-wide sendBroadcast, which needs the fragment to still be
     * attached.
     */
    private void sendMainMsg(String tag, String token) {
        Intent intent = new Intent(CoreControl.RECEIVE_MAIN_ACTIVITY);
        intent.putExtra(tag, token);
        Log.i("REGIS CAST--", "MainMsg");
        getActivity().sendBroadcast(intent);
    }

    //// STORE PREFS
    private String restoreSetPrefs(String tag) {
        // A missing key and a stored empty string both come back as null.
        SharedPreferences settings = CoreControl.INS.getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        String v = null;
        if (!settings.getString(tag, "").equals(""))
            v = settings.getString(tag, "");

        return v;
    }

    private void storePrefs(String tag, String v) {
        SharedPreferences settings = CoreControl.INS.getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        settings.edit().putString(tag, v).commit();
    }

    private void delPrefs(String tag) {
        SharedPreferences settings = CoreControl.INS.getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        settings.edit().remove(tag);
    }

    public static void setAstTxt(int idx, String txt) {

    }

    Handler handler = new Handler();
    int runCount = 0;

    Runnable runnable = new Runnable(){
        @Override
        public void run() {
            if(runCount == 1) {
                handler.removeCallbacks(this);
            }
            handler.postDelayed(this, 150);
            runCount++;

        }};
}
