/*
 * Registers the app from a scanned QR code. The confirm button starts a ZXing scan activity, and
 * onActivityResult decodes the scanned text into an account, password and domain. A decode that
 * counts exactly three markers is saved to PREF_DATA under ACCOUNT, PWD and DOMAIN with REGIS set.
 * It then broadcasts REGIS=FIN to CoreControl.RECEIVE_MAIN_ACTIVITY, and the fragment removes
 * itself through the static FRAG reference. Any other scan result shows a format-error toast and
 * leaves the stored credentials as they were.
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.valdatra.autoCallServ.core.CoreControl;
import com.valdatra.autoCallServ.tool.OrientationCaptureActivity;

public class ReaderFragment extends Fragment{
    /////
    private static Fragment FRAG;


    private IntentIntegrator scanIntegrator;
    private Button btnConfirm;
    /**
     * Holds the raw text of the latest non-empty scan; being static, it keeps that value across
     * fragment instances.
     */
    public static String qrUrl = "";
    /**
     * Request code for the scan activity; onActivityResult handles only results carrying this
     * code.
     */
    public static int IDX01 = 0;

    private String cksRegis;

    private String account, pwd;
    private String domain;
    /////

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved so the result handler can remove this instance; each newer instance overwrites it.
        FRAG = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scan, container, false);

        btnConfirm = view.findViewById(R.id.btnConfirm);

        cksRegis = restoreSetPrefs("REGIS");
        if(cksRegis != null && cksRegis.length() > 0 && cksRegis != "") {
            restoreSetPrefs("ACCOUNT");
            restoreSetPrefs("PWD");
            restoreSetPrefs("DOMAIN");
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storePrefs("FLAG", "CODE01");
                // Only the Intent built by the integrator is used. Starting it with the fragment's
                // own startActivityForResult sends the result back to this fragment's
                // onActivityResult.
                scanIntegrator = new IntentIntegrator(CoreControl.INS);
                scanIntegrator.setPrompt("請掃描");
                scanIntegrator.setCaptureActivity(OrientationCaptureActivity.class);
                scanIntegrator.setOrientationLocked(false);
                // The timeout is in milliseconds, so 300000 is five minutes.
                scanIntegrator.setTimeout(300000);
                startActivityForResult(scanIntegrator.createScanIntent(), IDX01);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //////SCAN
        if(requestCode == IDX01) {
            // The library's parser accepts only its own REQUEST_CODE, so that code is passed
            // instead of requestCode, which was already matched against IDX01.
            IntentResult scanningResult = IntentIntegrator.parseActivityResult(
                    IntentIntegrator.REQUEST_CODE, resultCode, data);

            if(scanningResult != null) {
                // A scan with no contents, such as a cancelled one, is ignored without a message.
                if(scanningResult.getContents() != null) {
                    String scanContent = scanningResult.getContents();
                    if(!scanContent.equals("")) {
                        int tmpDec;

                        qrUrl = scanContent;

                        ////////FORMAT DATA EXPLAIN
                        ////////Hex pairs; markers 01/02/03 start the account, password and domain.
                        ////////Each other pair is digit-reversed, parsed as hex and decreased by 10 to give one character.

                        int markerCount = 0;
                        String flag = "01";
                        StringBuilder sbAcnt = new StringBuilder();
                        StringBuilder sbPwd = new StringBuilder();
                        StringBuilder sbDomain = new StringBuilder();

                        try {
                            // Steps two characters at a time. Because the loop stops before i
                            // reaches length - 1, a lone last character in odd-length input is
                            // dropped.
                            for(int i = 0; i < (qrUrl.length() - 1); i+=2) {
                                String output = qrUrl.substring(i, i+2);
                                // This parse runs before the marker checks and throws
                                // NumberFormatException on any non-hex pair, which jumps to the
                                // catch and ends in the format-error toast.
                                tmpDec = Integer.parseInt(output, 16);

                                // Markers are matched on the pair as written, before reversal, and
                                // only switch the target builder; they are never appended. Because
                                // flag starts at 01, pairs before the first marker go to the
                                // account.
                                if(output.equals("01")) {flag = "01"; markerCount++;}
                                if(output.equals("02")) {flag = "02"; markerCount++;}
                                if(output.equals("03")) {flag = "03"; markerCount++;}

                                // Example: the pair B4 reverses to 4B, which is 75; 75 - 10 = 65,
                                // so 'A' is appended.
                                if((flag == "01") && !(output.equals("01"))) {
                                    tmpDec = Integer.parseInt(new StringBuilder(output).reverse().toString(), 16);
                                    tmpDec = tmpDec - 10;
                                    sbAcnt.append((char)tmpDec);
                                }
                                if((flag == "02") &&!(output.equals("02"))) {
                                    tmpDec = Integer.parseInt(new StringBuilder(output).reverse().toString(), 16);
                                    tmpDec = tmpDec - 10;
                                    sbPwd.append((char)tmpDec);
                                }
                                if((flag == "03") && !(output.equals("03"))) {
                                    tmpDec = Integer.parseInt(new StringBuilder(output).reverse().toString(), 16);
                                    tmpDec = tmpDec - 10;
                                    sbDomain.append((char)tmpDec);
                                }
                            }
                        } catch (NumberFormatException e) {
                            // not hex data: report as wrong format
                            markerCount = 0;
                        }

                        // Exactly three markers are required. A repeated marker, or a hex error
                        // that resets markerCount to 0, is reported as a bad format.
                        if(markerCount == 3) {
                            //////////DATA PROCESS
                            account = sbAcnt.toString();
                            pwd = sbPwd.toString();
                            domain = sbDomain.toString();

                            if(account != null && pwd != null && domain != null) {
                                // REGIS marks the app as registered; RegisterFragment pre-fills
                                // its fields only when REGIS is set.
                                storePrefs("REGIS", "REGIS");
                                storePrefs("ACCOUNT", account);
                                storePrefs("PWD", pwd);
                                storePrefs("DOMAIN", domain);

                                sendMainMsg("REGIS", "FIN");
                                // Uses the reference saved in onCreate to remove this fragment
                                // from the manager that holds it.
                                getFragmentManager().beginTransaction().remove(FRAG).commit();

                            }

                        } else {
                            Toast.makeText(CoreControl.INS, "QR碼格式錯誤。", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
                Toast.makeText(CoreControl.INS, "發生錯誤 " + "01", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends an app-wide broadcast through the host activity rather than a local one; getActivity()
     * is non-null only while the fragment is attached.
     */
    private void sendMainMsg(String tag, String token) {
        Intent intent = new Intent(CoreControl.RECEIVE_MAIN_ACTIVITY);
        intent.putExtra(tag, token);
        Log.i("REGIS CAST--", "MainMsg");
        getActivity().sendBroadcast(intent);
    }

    //// STORE PREFS
    private String restoreSetPrefs(String tag) {
        // Returns null both for a missing key and for a stored empty string, so callers test only
        // for null.
        SharedPreferences settings = CoreControl.INS.getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        String v = null;
        if (!settings.getString(tag, "").equals(""))
            v = settings.getString(tag, "");

        return v;
    }

    /**
     * commit() writes synchronously, so each value is saved before the next line runs.
     */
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
