/*
 * Shows a scan prompt with the layout's own title: Confirm launches a ZXing capture activity, and
 * onActivityResult decodes the scanned hex text into a short number, saves it under the MINOR_DOOR
 * key of the PREF_DATA preferences and removes the fragment. Cancel removes the fragment and
 * clears MainFragment.isScan but leaves any call buttons alone. Each removal acts on the static
 * FRAG reference set in onCreate, and preference access goes through CoreControl.INS.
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

public class ScanNumFragment extends Fragment {
    /**
     * Latest instance, set in onCreate; Cancel and a completed scan remove whichever instance this
     * points at.
     */
    private static Fragment FRAG;
    private IntentIntegrator scanIntegrator;

    private Button btnConfirm,btnCancel;
    private String account,pwd,domain,cksRegis;

    /**
     * Request code for the scan launch, matched again in onActivityResult.
     */
    public static int IDX01=0;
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

        // Missing or empty REGIS gives null, which the check below treats like an unset value.
        cksRegis =restoreSetPrefs("REGIS");

        if(cksRegis!=null && cksRegis.length()>0 && cksRegis!=""){
            restoreSetPrefs("ACCOUNT");
            restoreSetPrefs("PWD");
            restoreSetPrefs("DOMAIN");
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Written before the scanner opens, so FLAG is set whatever the scan outcome.
                storePrefs("FLAG", "CODE01");

                scanIntegrator = new IntentIntegrator(CoreControl.INS);
                scanIntegrator.setPrompt("請掃描");
                scanIntegrator.setCaptureActivity(OrientationCaptureActivity.class);
                scanIntegrator.setOrientationLocked(false);
                // 300000 ms, so the scanner closes itself after five minutes.
                scanIntegrator.setTimeout(300000);
                // Launched from the fragment, so the result comes back to this fragment's
                // onActivityResult with requestCode IDX01.
                startActivityForResult(scanIntegrator.createScanIntent(), IDX01);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears the scanning flag in MainFragment and removes this fragment without
                // saving anything.
                MainFragment.isScan =false;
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
        // Also runs when the capture activity covers the host, so isScan is already false while
        // the scanner is open.
        MainFragment.isScan =false;
        super.onPause();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == IDX01) {
            // The library only parses when handed its own REQUEST_CODE, so that constant replaces
            // IDX01 once the match has been made here.
            IntentResult scanningResult =IntentIntegrator.parseActivityResult(IntentIntegrator.REQUEST_CODE,resultCode, intent);
            if (scanningResult != null) {
                // No content means the scanner closed without a code; nothing is stored and the
                // fragment stays for another try.
                if (scanningResult.getContents() == null) {
                    // scan cancelled
                }
                else {
                    String scanContent = scanningResult.getContents();
                    if(!scanContent.equals("")){
                        qrUrl =scanContent;
                        StringBuilder sb = new StringBuilder();
                        // each pair of hex digits is reversed, parsed and shifted down by 10 to get one character
                        for (int i = 0; i < qrUrl.length()-1; i=i+2) {
                            // Example: "D4" is reversed to "4D" = 77, minus 10 gives 67, the
                            // character 'C'. A trailing odd digit is skipped by the loop bound,
                            // and a non-hex pair throws NumberFormatException from parseInt.
                            String output =qrUrl.substring(i,i+2);
                            StringBuilder revStr =new StringBuilder(output).reverse();
                            int charCode =Integer.parseInt(revStr.toString(),16)-10;
                            sb.append((char) charCode);
                        }
                        String sipNum =sb.toString();
                        // A one-character scan yields an empty result here, so nothing is stored,
                        // though the fragment is still removed.
                        if(sipNum!=null && sipNum.length()>0){
                            // A decoded number of one to four characters is saved as MINOR_DOOR;
                            // anything longer only shows the format-error toast.
                            if(sipNum.length()<=4){
                                storePrefs("MINOR_DOOR",sipNum);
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
                // When parsing yields null, the superclass gets the result and an error toast is
                // shown; the fragment is not removed.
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
     * Missing keys and empty strings both come back as null.
     */
    private String restoreSetPrefs(String tag){
        String v =null;
        SharedPreferences settings =CoreControl.INS.getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        if(!settings.getString(tag, "").equals(""))
            v =settings.getString(tag, "");

        return v;
    }

    /**
     * Synchronous commit, so the number is saved before the fragment is removed.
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
