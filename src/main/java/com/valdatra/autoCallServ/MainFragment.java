/*
 * Drives the main call screen: it binds five call buttons and two door buttons, sends call and
 * query requests out as broadcasts, and shows the linphone registration state as a coloured dot
 * beside the stored account. A short tap on a call button broadcasts a CALL extra, but only when a
 * non-empty ACCOUNT preference exists. A long press stores which slot to set up under SCAN_CALL
 * and posts a code to handler mh, which lays a start layout over the window and adds a scan or
 * setup fragment into it. State comes back through MainReceiver, registered in onResume and
 * unregistered in onPause, which passes STATE extras to updateLed. Every method uses
 * CoreControl.INS as the hosting activity and the "PREF_DATA" preferences as shared storage, and a
 * background task can download a package file and hand it to the system installer.
 */
package com.valdatra.autoCallServ;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valdatra.autoCallServ.core.CoreControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.linphone.core.CoreListenerStub;
import org.linphone.core.RegistrationState;

public class MainFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Static, so whichever instance ran onCreateView last owns these views, and updateLed and
     * onResume write to them.
     */
    private static TextView stateID;
    private static ImageView mLed;

    /**
     * Public and static so other code can reach them; onLongClick disables the pressed one while a
     * scan screen is open, and onResume re-enables all five.
     */
    public static ImageView call01Btn;
    public static ImageView call02Btn;
    public static ImageView call03Btn;
    public static ImageView call04Btn;
    public static ImageView call05Btn;
    public static ImageView sosBtn;

    private static CoreListenerStub mCoreListener;

    /**
     * Used as the receiver's action and also saved under the INTENT_FRAG preference each time the
     * view is created or resumed.
     */
    public static final String MAIN_RECV = "MAIN_FRAG";
    private BroadcastReceiver mainReceiver;
    /**
     * Set to true by every long-press branch that opens a scan screen; this class only ever sets
     * it to true.
     */
    public static Boolean isScan = false;
    private static String web_url = "http://updates.example:8000/app/";
    /**
     * True from the moment a download starts until OpenNewVersion runs, which happens only after
     * the whole file has been written.
     */
    public static Boolean in_dwd = false;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it exists only while a download
     * task is running.
     */
    ProgressDialog bar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("MAIN_FRAG-- ", "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because a Fragment must hand back a view that is not
        // yet attached to the container.
        final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.main, container, false);
        storePrefs("INTENT_FRAG", MAIN_RECV);
        call01Btn = view.findViewById(R.id.call01Btn);
        call02Btn = view.findViewById(R.id.call02Btn);
        call03Btn = view.findViewById(R.id.call03Btn);
        call04Btn = view.findViewById(R.id.call04Btn);
        call05Btn = view.findViewById(R.id.call05Btn);
        sosBtn = view.findViewById(R.id.sosBtn);

        mLed = view.findViewById(R.id.stateDot);
        stateID = view.findViewById(R.id.regisID);

        // Null when no account is stored or the stored one is empty; each click listener below
        // captures this value when the view is created.
        final String account = restoreSetPrefs("ACCOUNT");

        // Re-enabled here because a long press disables the pressed button.
        call01Btn.setEnabled(true);
        call02Btn.setEnabled(true);
        call03Btn.setEnabled(true);
        call04Btn.setEnabled(true);
        call05Btn.setEnabled(true);

        call01Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null test is needed first because restoreSetPrefs returns null for a missing
                // or empty value; with no account, a tap does nothing.
                if (account != null && account.length() > 0 && !account.equals("")) {
                    sendServMsg("CALL", "CALL01");
                }
            }
        });

        call02Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (account != null && account.length() > 0 && !account.equals("")) {
                    sendServMsg("CALL", "CALL02");
                }
            }
        });

        call03Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (account != null && account.length() > 0 && !account.equals("")) {
                    sendServMsg("CALL", "CALL03");
                }
            }
        });

        call04Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (account != null && account.length() > 0 && !account.equals("")) {
                    sendServMsg("CALL", "CALL04");
                }
            }
        });

        call05Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (account != null && account.length() > 0 && !account.equals("")) {
                    sendServMsg("CALL", "CALL05");
                }
            }
        });

        // Long presses go to onLongClick, which picks the action by view id.
        call01Btn.setOnLongClickListener(this);
        call02Btn.setOnLongClickListener(this);
        call03Btn.setOnLongClickListener(this);
        call04Btn.setOnLongClickListener(this);
        call05Btn.setOnLongClickListener(this);
        // The door buttons get only a long-press handler, so a short tap on them sends nothing.
        view.findViewById(R.id.mainDoorBtn).setOnLongClickListener(this);
        view.findViewById(R.id.minorDoorBtn).setOnLongClickListener(this);

        // A null account leaves the label showing no text.
        stateID.setText(account);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The account is read again because it may have changed since the view was created.
        final String account = restoreSetPrefs("ACCOUNT");
        storePrefs("INTENT_FRAG", MAIN_RECV);
        stateID.setText(account);

        call01Btn.setEnabled(true);
        call02Btn.setEnabled(true);
        call03Btn.setEnabled(true);
        call04Btn.setEnabled(true);
        call05Btn.setEnabled(true);

        // The listeners are replaced so that their captured account is the current one and not the
        // value read in onCreateView.
        call01Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (account != null && account.length() > 0 && !account.equals("")) {
                    sendServMsg("CALL", "CALL01");
                }
            }
        });

        call02Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (account != null && account.length() > 0 && !account.equals("")) {
                    sendServMsg("CALL", "CALL02");
                }
            }
        });

        call03Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (account != null && account.length() > 0 && !account.equals("")) {
                    sendServMsg("CALL", "CALL03");
                }
            }
        });

        call04Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (account != null && account.length() > 0 && !account.equals("")) {
                    sendServMsg("CALL", "CALL04");
                }
            }
        });

        call05Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (account != null && account.length() > 0 && !account.equals("")) {
                    sendServMsg("CALL", "CALL05");
                }
            }
        });

        // The door buttons' long-press handlers are not set again here; the ones from onCreateView
        // stay in place.
        call01Btn.setOnLongClickListener(this);
        call02Btn.setOnLongClickListener(this);
        call03Btn.setOnLongClickListener(this);
        call04Btn.setOnLongClickListener(this);
        call05Btn.setOnLongClickListener(this);

        stateID.setText(account);

        // Skipped when no proxy config exists; otherwise String.valueOf gives the enum's name,
        // such as "Ok", which matches updateLed's cases.
        if (CoreControl.proxyConfig != null) {
            RegistrationState state = CoreControl.proxyConfig.getState();
            updateLed(String.valueOf(state));
        }

        // The receiver is registered before the CALL_STATE query goes out, so it can already catch
        // a STATE reply to that query.
        IntentFilter intentFilter = new IntentFilter(MAIN_RECV);
        mainReceiver = new MainReceiver();
        CoreControl.INS.registerReceiver(mainReceiver, intentFilter);
        sendServMsg("QUERY", "CALL_STATE");
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume; each resume creates a new receiver, so each
        // pause has to remove it.
        CoreControl.INS.unregisterReceiver(mainReceiver);
    }

    /**
     * Returns the stored string, or null when the key is missing or holds ""; for example, an
     * ACCOUNT saved as "" comes back as null.
     */
    private String restoreSetPrefs(String KEY) {
        String tmp = null;
        SharedPreferences settings = CoreControl.INS.getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        if (!settings.getString(KEY, "").equals("")) {
            tmp = settings.getString(KEY, "");
        }
        return tmp;
    }

    private void storePrefs(String KEY, String val) {
        SharedPreferences settings = CoreControl.INS.getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is already stored when this returns.
        settings.edit().putString(KEY, val).commit();
    }

    /**
     * Only "Progress", "Ok" and "Failed" change the display, to a yellow, green or red dot with
     * the account text refreshed; any other string falls through the switch and changes nothing.
     */
    private void updateLed(String state) {
        org.linphone.core.tools.Log.i("REGIS_STATE--", "state** " + state);
        final String account = restoreSetPrefs("ACCOUNT");
        switch (state) {
            case "Progress":
                stateID.setText(account);
                mLed.setImageResource(R.drawable.yellow_dot);
                break;
            case "Ok":
                stateID.setText(account);
                mLed.setImageResource(R.drawable.green_dot);
                break;
            case "None":
            case "Cleared":
                // indicator is left unchanged for these states
                break;
            case "Failed":
                stateID.setText(account);
                mLed.setImageResource(R.drawable.red_dot);
                break;
        }
    }

    /**
     * Short taps are handled by the anonymous listeners set on each button; this method reads the
     * id and takes no action.
     */
    @Override
    public void onClick(View v) {
        v.getId();

    }


    @SuppressLint("HandlerLeak")
    public Handler mh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                LayoutInflater inflater = getLayoutInflater();
                // Inflated with a null root because the view is attached through addContentView
                // with explicit fill-parent params.
                View tmpView = inflater.inflate(R.layout.start, null);
                Log.i("INFLATE**", "OK");
                CoreControl.INS.getWindow().addContentView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                ReaderFragment readerFragment = new ReaderFragment();
                FragmentManager fragmentManager = CoreControl.INS.getSupportFragmentManager();
                FragmentTransaction tx = fragmentManager.beginTransaction();
                // Every branch uses the same tag "START", so only the fragment class tells them
                // apart.
                tx.add(R.id.startFrame, readerFragment, "START");
                // Added to the back stack, so Back pops the fragment off again.
                tx.addToBackStack(null);
                try {
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // has saved its state, and any exception here is ignored.
                    tx.commitAllowingStateLoss();
                } catch (Exception ex) {
                }

            }

            if (msg.what == 11) {
                LayoutInflater inflater = getLayoutInflater();
                View tmpView = inflater.inflate(R.layout.start, null);
                Log.i("INFLATE**", "OK");
                CoreControl.INS.getWindow().addContentView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                RepairFragment repairFragment = new RepairFragment();
                FragmentManager fragmentManager = CoreControl.INS.getSupportFragmentManager();
                FragmentTransaction tx = fragmentManager.beginTransaction();
                tx.add(R.id.startFrame, repairFragment, "START");
                tx.addToBackStack(null);
                try {
                    tx.commitAllowingStateLoss();
                } catch (Exception ex) {
                }

            }

            if (msg.what == 13) {
                LayoutInflater inflater = getLayoutInflater();
                View tmpView = inflater.inflate(R.layout.start, null);
                Log.i("INFLATE**", "OK");
                CoreControl.INS.getWindow().addContentView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                ScanNumFragment scanNumFragment = new ScanNumFragment();
                FragmentManager fragmentManager = CoreControl.INS.getSupportFragmentManager();
                FragmentTransaction tx = fragmentManager.beginTransaction();
                tx.add(R.id.startFrame, scanNumFragment, "START");
                tx.addToBackStack(null);
                try {
                    tx.commitAllowingStateLoss();
                } catch (Exception ex) {
                }
            }

            if (msg.what == 17) {
                LayoutInflater inflater = getLayoutInflater();
                View tmpView = inflater.inflate(R.layout.start, null);
                Log.i("INFLATE**", "OK");
                CoreControl.INS.getWindow().addContentView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                ScanMainFragment scanMainFragment = new ScanMainFragment();
                FragmentManager fragmentManager = CoreControl.INS.getSupportFragmentManager();
                FragmentTransaction tx = fragmentManager.beginTransaction();
                tx.add(R.id.startFrame, scanMainFragment, "START");
                tx.addToBackStack(null);
                try {
                    tx.commitAllowingStateLoss();
                } catch (Exception ex) {
                }
            }

            // Same fragment as code 17; what differs is the SCAN_CALL value the poster stored
            // beforehand.
            if (msg.what == 21) {
                LayoutInflater inflater = getLayoutInflater();
                View tmpView = inflater.inflate(R.layout.start, null);
                Log.i("INFLATE**", "OK");
                CoreControl.INS.getWindow().addContentView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                ScanMainFragment scanMainFragment = new ScanMainFragment();
                FragmentManager fragmentManager = CoreControl.INS.getSupportFragmentManager();
                FragmentTransaction tx = fragmentManager.beginTransaction();
                tx.add(R.id.startFrame, scanMainFragment, "START");
                tx.addToBackStack(null);
                try {
                    tx.commitAllowingStateLoss();
                } catch (Exception ex) {
                }
            }


            super.handleMessage(msg);
        }
    };

    /**
     * Sends one Intent with action "ACTION" and a single extra, both system-wide and through
     * LocalBroadcastManager, so receivers registered either way get it. getActivity() is
     * dereferenced, so the fragment must be attached.
     */
    private void sendServMsg(final String TAG, final String VALUE) {
        Intent svcAction = new Intent("ACTION");
        svcAction.putExtra(TAG, VALUE);
        getActivity().sendBroadcast(svcAction);
        LocalBroadcastManager.getInstance(CoreControl.INS).sendBroadcast(svcAction);
        Log.i("MAIN--", "sendServMsg");
    }

    /**
     * onPreExecute, onProgressUpdate and onPostExecute run on the UI thread and doInBackground
     * runs on a worker thread; execute is called with no arguments and params is not read.
     */
    class DownloadNewVersion extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            in_dwd = true;
            // Built on the hosting activity's context so the dialog can show over its window.
            bar = new ProgressDialog(CoreControl.INS);
            bar.setCancelable(false);
            bar.setMessage("Downloading...");
            // The dialog stays indeterminate until the first progress value arrives.
            bar.setIndeterminate(true);
            bar.setCanceledOnTouchOutside(false);
            bar.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Switches to a determinate 0 to 100 bar as soon as real progress is known.
            bar.setIndeterminate(false);
            bar.setMax(100);
            bar.setProgress(values[0]);
            String msg = "";
            // For example, a value of 100 shows "Finishing... " and 57 shows "Downloading... ".
            if (values[0] > 99) {

                msg = "Finishing... ";
            } else {
                msg = "Downloading... ";
            }
            bar.setMessage(msg);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            bar.dismiss();
            // result is true only if the whole file was written and OpenNewVersion returned
            // without throwing.
            if (result == true) {
                Toast.makeText(CoreControl.INS, "Update Done", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(CoreControl.INS, "Error: Try Again", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean flag = false;
            try {
                String APK_URL = web_url + "upd.apk";
                URL url = new URL(APK_URL);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                // Output stays off: with it on, the request would go out as a POST.
                c.setDoOutput(false);
                c.connect();
                // file and PATH both name the Download folder in the external cache; file is the
                // one written to and PATH is the one passed to the installer, so the two must stay
                // equal.
                File file = filePath(CoreControl.INS, "/Download");
                String PATH = CoreControl.INS.getExternalCacheDir() + "/Download";
                file.mkdirs();

                // The child "/upd.apk" resolves to upd.apk inside that folder.
                File outputFile = new File(file,  "/upd.apk");

                // Any old copy is deleted so the new download starts from an empty file.
                if (outputFile.exists()) {

                    outputFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(outputFile);
                InputStream is = c.getInputStream();
                // The size the server gives, or the usual package size when it gives none.
                int total_size = c.getContentLength() > 0 ? c.getContentLength() : 1431692;
                byte[] buffer = new byte[1024];
                int len1 = 0;
                int per = 0;
                int downloaded = 0;
                // Reads in 1024-byte chunks until read returns -1 at the end of the stream.
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                    downloaded += len1;
                    // The multiply is done in long so a large byte count cannot overflow int. For
                    // example, 716000 bytes of 1431692 gives 71600000 / 1431692 = 50. If the body
                    // is longer than total_size, per can go above 100, which onProgressUpdate
                    // shows as "Finishing... ".
                    per = (int) (downloaded * 100L / total_size);
                    publishProgress(per);

                }
                fos.close();
                is.close();
                // Launches the installer before flag is set, so an exception thrown here is
                // reported as a failure.
                OpenNewVersion(PATH);
                flag = true;

            } catch (Exception e) {
                // Any exception, whether network, file or install, is logged and turned into a
                // false result.
                Log.e("UPD**", "Update Error: " + e.getMessage());
                flag = false;
            }
            return flag;
        }
    }

    private void confirmDialog() {
        // The positive button starts a new download task each time it is pressed; the negative
        // button only cancels the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(CoreControl.INS);
        builder.setMessage("確定更新APP為最新版本?")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DownloadNewVersion download = new DownloadNewVersion();
                        download.execute();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    void OpenNewVersion(String location) {
        Intent intent;
        in_dwd = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(CoreControl.INS, "com.valdatra.demoCallServ.fileprovider", new File(location + "/upd.apk"));
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(apkUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Uri apkUri = Uri.fromFile(new File(location + "/upd.apk"));
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Uses the fragment's startActivity, so the fragment must still be attached when this
        // runs.
        startActivity(intent);
    }

    /**
     * Reads the STATE extra and passes it to updateLed only when it is non-null and non-empty;
     * intents without it are ignored.
     */
    public class MainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getStringExtra("STATE");
            Log.i("MAIN_RECV--", "main** " + msg);
            if (msg != null && msg.length() > 0 && msg != "") {
                updateLed(msg);
            }
        }
    }

    /**
     * A door button opens its scan screen only when an account exists and that door's preference
     * is missing or empty, so once a door number is stored, a long press does nothing. A call
     * button always opens the scan screen when an account exists and stays disabled until
     * onResume. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        final String account = restoreSetPrefs("ACCOUNT");
        switch (v.getId()) {
            case R.id.minorDoorBtn:
                String minorNum = restoreSetPrefs("MINOR_DOOR");
                if (account != null && account.length() > 0 && !account.equals("")) {
                    if (minorNum == null) {
                        isScan = true;
                        // The minor door goes straight to code 13 without writing SCAN_CALL,
                        // unlike the main door and the call buttons.
                        openScan();
                    } else {
                        // length() < 1 is the test that catches an empty stored value.
                        if (minorNum.length() < 1 || minorNum == "") {
                            isScan = true;
                            openScan();
                        }
                    }
                }
                break;

            case R.id.mainDoorBtn:
                String mainNum = restoreSetPrefs("MAIN_DOOR");
                if (account != null && account.length() > 0 && !account.equals("")) {
                    if (mainNum == null) {
                        isScan = true;
                        mainScan();
                    } else {
                        if (mainNum.length() < 1 || mainNum == "") {
                            isScan = true;
                            mainScan();
                        }
                    }
                }


                break;
            case R.id.call01Btn:
                if (account != null && account.length() > 0 && !account.equals("")) {
                    isScan = true;
                    call01Btn.setEnabled(false);
                    call01Scan();
                }


                break;
            case R.id.call02Btn:
                if (account != null && account.length() > 0 && !account.equals("")) {
                    isScan = true;
                    call02Btn.setEnabled(false);
                    call02Scan();
                }


                break;

            case R.id.call03Btn:
                if (account != null && account.length() > 0 && !account.equals("")) {
                    isScan = true;
                    call03Btn.setEnabled(false);
                    call03Scan();
                }


                break;

            case R.id.call04Btn:
                if (account != null && account.length() > 0 && !account.equals("")) {
                    isScan = true;
                    call04Btn.setEnabled(false);
                    call04Scan();
                }


                break;

            case R.id.call05Btn:
                if (account != null && account.length() > 0 && !account.equals("")) {
                    isScan = true;
                    call05Btn.setEnabled(false);
                    call05Scan();
                }


                break;
        }
        return false;
    }

    /**
     * Posts code 13, which shows ScanNumFragment.
     */
    private void openScan() {
        Message msg = new Message();
        msg.what = 13;
        mh.sendMessage(msg);
    }

    private void mainScan() {
        // SCAN_CALL is written before the message is posted, so the value is already stored when
        // the handler adds the scan fragment.
        storePrefs("SCAN_CALL", "MAIN_DOOR");
        Message msg = new Message();
        msg.what = 17;
        mh.sendMessage(msg);
    }

    /**
     * The five callNNScan methods all post code 21 and differ only in the SCAN_CALL value they
     * store, e.g. "CALL01" here.
     */
    private void call01Scan() {
        storePrefs("SCAN_CALL", "CALL01");
        Message msg = new Message();
        msg.what = 21;
        mh.sendMessage(msg);
    }

    private void call02Scan() {
        storePrefs("SCAN_CALL", "CALL02");
        Message msg = new Message();
        msg.what = 21;
        mh.sendMessage(msg);
    }

    private void call03Scan() {
        storePrefs("SCAN_CALL", "CALL03");
        Message msg = new Message();
        msg.what = 21;
        mh.sendMessage(msg);
    }

    private void call04Scan() {
        storePrefs("SCAN_CALL", "CALL04");
        Message msg = new Message();
        msg.what = 21;
        mh.sendMessage(msg);
    }

    private void call05Scan() {
        storePrefs("SCAN_CALL", "CALL05");
        Message msg = new Message();
        msg.what = 21;
        mh.sendMessage(msg);
    }

    /**
     * Posts code 11, which shows RepairFragment.
     */
    private void openRepair() {
        Message msg = new Message();
        msg.what = 11;
        mh.sendMessage(msg);
    }

    /**
     * Joins the strings as they are, so dirname must start with "/"; for example, "/Download"
     * gives <external cache>/Download.
     */
    public static File filePath(Context context, String dirname) {
        return new File(context.getExternalCacheDir() + dirname);
    }

}
