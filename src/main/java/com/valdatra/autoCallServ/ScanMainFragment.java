/*
 * Shows a scan prompt whose title depends on the SCAN_CALL preference, launches a ZXing capture
 * activity when Confirm is pressed, and turns the scanned text into a short number saved in the
 * PREF_DATA preferences under the key held in SCAN_CALL. onCreateView reads the tag, sets the
 * title and wires both buttons; onActivityResult decodes the result, stores it and removes the
 * fragment. Cancel, or a finished scan, removes the fragment through the static FRAG reference and
 * clears MainFragment.isScan, and Cancel also re-enables MainFragment's five call buttons. Every
 * preference read and write goes through the PREF_DATA file of CoreControl.INS.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.valdatra.autoCallServ.core.CoreControl;
import com.valdatra.autoCallServ.tool.OrientationCaptureActivity;

public class ScanMainFragment extends Fragment {
    /**
     * Set in onCreate to the latest instance; both button handlers and onActivityResult remove the
     * fragment through it, so with two live instances the newer one is removed.
     */
    private static Fragment FRAG;
    private IntentIntegrator scanIntegrator;

    private Button btnConfirm,btnCancel;
    private static TextView  title;
    /**
     * tag holds the SCAN_CALL preference value; it picks the title and is the key under which the
     * decoded number is stored.
     */
    private String account,pwd,domain,cksRegis,tag;

    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult.
     */
    public static int IDX01=0;
    /**
     * Keeps the raw text of the last non-empty scan; being static, it is shared by all instances.
     */
    public static String qrUrl="";



    Handler handler = new Handler();
    int runCount =0;
    Runnable runnable = new Runnable(){
        @Override
        public void run() {
            if(runCount==1){
                handler.removeCallbacks(this);
            }
            handler.postDelayed(this, 150);

            runCount++;
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FRAG=this;

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scan_num, container, false);
        btnConfirm = view.findViewById(R.id.btnConfirm);
        btnCancel = view.findViewById(R.id.btnCancel);
        title = view.findViewById(R.id.title);

        // restoreSetPrefs gives null for a missing or empty key, so tag is null when SCAN_CALL was
        // never set.
        cksRegis =restoreSetPrefs("REGIS");
        tag =restoreSetPrefs("SCAN_CALL");

        if(cksRegis!=null && cksRegis.length()>0 && cksRegis!=""){
            restoreSetPrefs("ACCOUNT");
            restoreSetPrefs("PWD");
            restoreSetPrefs("DOMAIN");
        }

        // Each value from CALL01 to CALL05 sets its own title text; any other tag, null included,
        // leaves the layout's title unchanged.
        if("CALL01".equals(tag)){
            title.setText("物業經理速撥");
        }
        if("CALL02".equals(tag)){
            title.setText("物業秘書速撥");
        }
        if("CALL03".equals(tag)){
            title.setText("警衛保全速撥");
        }
        if("CALL04".equals(tag)){
            title.setText("機電經理速撥");
        }
        if("CALL05".equals(tag)){
            title.setText("防災中心速撥");
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // FLAG is written before the scanner opens, so it is set even when the scan is
                // later cancelled.
                storePrefs("FLAG", "CODE01");

                // The integrator only builds the scan intent; starting it from the fragment with
                // IDX01 routes the result back to this fragment's onActivityResult.
                scanIntegrator = new IntentIntegrator(CoreControl.INS);
                scanIntegrator.setPrompt("請掃描");
                scanIntegrator.setCaptureActivity(OrientationCaptureActivity.class);
                scanIntegrator.setOrientationLocked(false);
                // The timeout is in milliseconds: 300000 ms closes the scanner after five minutes.
                scanIntegrator.setTimeout(300000);
                startActivityForResult(scanIntegrator.createScanIntent(), IDX01);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancel undoes the scanning state: it clears the MainFragment flag, re-enables
                // its five call buttons and removes this fragment.
                MainFragment.isScan =false;

                MainFragment.call01Btn.setEnabled(true);
                MainFragment.call02Btn.setEnabled(true);
                MainFragment.call03Btn.setEnabled(true);
                MainFragment.call04Btn.setEnabled(true);
                MainFragment.call05Btn.setEnabled(true);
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // The scanner activity covers the host, so this also runs when a scan starts; isScan is
        // therefore already false by the time a result arrives.
        MainFragment.isScan =false;
        super.onPause();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == IDX01) {
            // parseActivityResult returns null unless it is given its own REQUEST_CODE, so that
            // constant is passed after the request code has been matched against IDX01 here.
            IntentResult scanningResult =IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE,resultCode, intent);
            if (scanningResult != null) {
                // A null content means the scanner returned without a code; the fragment then
                // stays open so the user can scan again or cancel.
                if (scanningResult.getContents() == null) {
                    // scan cancelled
                }
                else {
                    String scanContent = scanningResult.getContents();
                    // An empty scan is ignored in the same way, leaving the fragment in place.
                    if(!scanContent.equals("")){
                        qrUrl =scanContent;
                        StringBuilder sb = new StringBuilder();
                        // each pair of hex digits is reversed, parsed and shifted down by 10 to get one character
                        for (int i = 0; i < qrUrl.length()-1; i=i+2) {
                            // Example: the pair "B3" is reversed to "3B" = 59, minus 10 gives 49,
                            // the character '1'. The loop stops before length-1, so an odd
                            // trailing digit is dropped; a non-hex pair makes parseInt throw
                            // NumberFormatException, which nothing here catches.
                            String output =qrUrl.substring(i,i+2);
                            StringBuilder revStr =new StringBuilder(output).reverse();
                            int charCode =Integer.parseInt(revStr.toString(),16)-10;
                            sb.append((char) charCode);
                        }
                        String sipNum =sb.toString();
                        // sipNum is never null here; a one-character scan decodes to an empty
                        // string, which stores nothing but still closes the fragment.
                        if(sipNum!=null && sipNum.length()>0){
                            // Only one to four decoded characters are stored, under the key held
                            // in tag; a longer result shows a format-error toast and is discarded,
                            // and in either case the fragment is removed below.
                            if(sipNum.length()<=4){
                                storePrefs(tag,sipNum);
                            }
                            else
                                Toast.makeText(CoreControl.INS, "QR碼格式錯誤。", Toast.LENGTH_SHORT).show();
                        }
                        MainFragment.isScan =false;
                        getFragmentManager().beginTransaction().remove(FRAG).commit();
                    }
                }
            }
            else {
                // A null parse result is passed to the superclass and reported with an error
                // toast, and the fragment stays open.
                super.onActivityResult(requestCode, resultCode, intent);
                Toast.makeText(CoreControl.INS, "發生錯誤 01", Toast.LENGTH_LONG).show();
            }

        }
    }



    private void sendMainMsg(String tag, String token){
        Intent intent = new Intent(CoreControl.RECEIVE_MAIN_ACTIVITY);
        intent.putExtra(tag, token);
        Log.i("REGIS CAST--", "MainMsg");
        getActivity().sendBroadcast(intent);
    }

    /**
     * Returns the stored string, or null when the key is missing or holds an empty string, so
     * callers need to test only for null.
     */
    private String restoreSetPrefs(String tag){
        String v =null;
        SharedPreferences settings =CoreControl.INS.getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        if(!settings.getString(tag, "").equals(""))
            v =settings.getString(tag, "");

        return v;
    }

    /**
     * commit() writes synchronously, so the value is saved before the next statement runs.
     */
    private void storePrefs(String tag,String v){
        SharedPreferences settings =CoreControl.INS.getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        settings.edit().putString(tag,v).commit();
    }

    private void delPrefs(String tag){
        SharedPreferences settings =CoreControl.INS.getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        settings.edit().remove(tag);
    }

    public static void setAstTxt(int idx,String txt){
    }

}
