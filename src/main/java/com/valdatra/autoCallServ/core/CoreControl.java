/*
 * Runs the app's main screen: a two-page slider, a background SIP service, and the SIP account set
 * up from stored settings. onCreate registers a broadcast receiver, asks for permissions, starts
 * the LinphoneMiniManager service and builds the pager. Each onStart waits until that service
 * reports ready, then calls onServiceReady. onServiceReady attaches a registration listener and
 * either configures an account from the SharedPreferences file "PREF_DATA" or shows a
 * ReaderFragment overlay through handler mh. The receiver later reconfigures the account, opens
 * the incoming-call screen or shows a video overlay, so it depends on onServiceReady having
 * created mAccountCreator first.
 */
package com.valdatra.autoCallServ.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valdatra.autoCallServ.IncomCallActivity;
import com.valdatra.autoCallServ.LinphoneMiniManager;
import com.valdatra.autoCallServ.MainFragment;
import com.valdatra.autoCallServ.R;
import com.valdatra.autoCallServ.ReaderFragment;
import com.valdatra.autoCallServ.RecordFragment;
import com.valdatra.autoCallServ.ScanNumFragment;
import com.valdatra.autoCallServ.VideoCallFragment;
import com.valdatra.autoCallServ.tool.NotificationService;
import com.valdatra.autoCallServ.ui.ZoomOutPageTransformer;

import java.io.File;
import java.io.IOException;

import org.linphone.core.AccountCreator;
import org.linphone.core.AuthInfo;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.core.TransportType;

public class CoreControl extends FragmentActivity {

    /**
     * Only onRequestPermissionsResult checks this request code. The requests made in this class
     * pass PERMISSION_ALL, so the case for 100 matches only a request issued with 100.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    private static final int PERMISSION_ALL = 1;
    /**
     * Must equal the number of cases in ScreenSlidePagerAdapter.getItem; a count of 3 would have
     * the adapter ask for position 2 and get null.
     */
    private static final int NUM_PAGES = 2;
    /**
     * Broadcast action the receiver filters on. It is registered as not exported, so only
     * broadcasts sent from inside this app with this action reach onReceive.
     */
    public static final String RECEIVE_MAIN_ACTIVITY = "receive_main_activity";

    /**
     * Created in onCreate on the main thread; ServiceWaitThread posts onServiceReady through it so
     * that call runs on the main thread.
     */
    private Handler mHandler;
    /**
     * Kept so the same instance can be removed from the core in onDestroy and before a new one is
     * added on the next onStart.
     */
    private CoreListenerStub mCoreListener;
    /**
     * Created in onServiceReady; configureAccount reads it, so any configureAccount call,
     * including one from the receiver, needs onServiceReady to have run first.
     */
    private AccountCreator mAccountCreator;

    private ViewPager mPager;
    private PagerAdapter pagerAdapter;

    private MainActivityReceiver mReceiver;

    /**
     * Last proxy config built by configureAccount; it is removed from the core before the next one
     * is made, so at most one from this class stays registered.
     */
    public static ProxyConfig proxyConfig;
    public static AuthInfo authInfo;

    protected TextView stateID;

    /**
     * Set near the end of onCreate and used as the Toast context inside the registration listener.
     */
    public static CoreControl INS;

    /**
     * Registration flag from prefs: null when the key is missing or empty, as restoreSetPrefs
     * never returns an empty string.
     */
    public static String REGIS;
    public static String account;
    public static String pwd;
    public static String domain;

    //***********************************************************
    public static String mCameraId;
    /**
     * Filled only by stateCallback.onOpened after openCamera succeeds; stays null until then.
     */
    public static CameraDevice mCameraDevice;

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            mCameraDevice = camera;
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {

        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {

        }
    };
    /**
     * Message codes: 1 overlays MainFragment, 3 ReaderFragment, 11 VideoCallFragment, 13
     * ScanNumFragment. The no-argument Handler binds to the looper of the thread that builds the
     * activity, which is the main thread, so all fragment work here runs there.
     */
    @SuppressLint("HandlerLeak")
    public android.os.Handler mh = new android.os.Handler () {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==1) {
                // Inflates the start layout and lays it over the pager with addContentView, then
                // adds MainFragment to its startFrame; addToBackStack lets Back pop that fragment.
                LayoutInflater inflater = getLayoutInflater();

                View tmpView = inflater.inflate(R.layout.start, null);
                Log.i("INFLATE**", "OK");
                getWindow().addContentView(tmpView, new ViewGroup.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                MainFragment mainFragment = new MainFragment();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.add(R.id.startFrame, mainFragment, "START");
                fragmentTransaction.addToBackStack(null);
                try {
                    // commitAllowingStateLoss lets the transaction run even after the activity has
                    // saved its state, where commit() would throw; the change may then be missing
                    // after a restore.
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                }
            }
            // Sent by onServiceReady when no registration is stored. replace with no back-stack
            // entry keeps a single ReaderFragment in the frame however often this arrives.
            if (msg.what == 3) {
                LayoutInflater inflater = getLayoutInflater();
                View tmpView = inflater.inflate(R.layout.start, null);
                Log.i("INFLATE**", "OK");
                // One overlay frame: a later onStart shows the form again in the frame already there.
                if (findViewById(R.id.startFrame) == null) getWindow().addContentView(tmpView, new ViewGroup.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ReaderFragment readerFragment = new ReaderFragment();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.startFrame, readerFragment, "START");
                try {
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                }
            }
            // Sent by the receiver for COMMAND "STREAM": overlays the vid_call layout and puts
            // VideoCallFragment into its stream_frame, replacing any fragment already there.
            if (msg.what == 11) {
                LayoutInflater inflater = getLayoutInflater();
                View tmpView = inflater.inflate(R.layout.vid_call, null);
                Log.i("INFLATE**", "OK");
                getWindow().addContentView(tmpView, new ViewGroup.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                VideoCallFragment videoCallFragment = new VideoCallFragment();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.stream_frame, videoCallFragment, "VID");
                try {
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                }
            }
            // Same steps as code 1 but with ScanNumFragment, also pushed on the back stack.
            if (msg.what == 13) {
                LayoutInflater inflater = getLayoutInflater();

                View tmpView = inflater.inflate(R.layout.start, null);
                Log.i("INFLATE**", "OK");
                getWindow().addContentView(tmpView, new ViewGroup.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ScanNumFragment scanNumFragment = new ScanNumFragment();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.add(R.id.startFrame, scanNumFragment, "START");
                fragmentTransaction.addToBackStack(null);
                try {
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                }
            }
            super.handleMessage(msg);
        }
    };
    //***********************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("CREATED--", "CORE_CONTROL HERE");

        // Must precede findViewById(R.id.pager) at the end of onCreate, which needs this layout.
        setContentView(R.layout.activity_screen_slide);
        mHandler = new Handler();

        String[] PERMISSIONS =
                {Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NOTIFICATION_POLICY};

        IntentFilter filter = new IntentFilter(RECEIVE_MAIN_ACTIVITY);
        mReceiver = new MainActivityReceiver();
        // Paired with unregisterReceiver in onDestroy; registering again without that would leave
        // a receiver leaked.
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        Intent intent = new Intent(CoreControl.this, LinphoneMiniManager.class);
        // hasPermissions checks the whole array, so each pass asks for all five at once while any
        // of them is still missing.
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if (!hasPermissions(this, PERMISSIONS)) {
                Log.i("PERMISSION--", PERMISSIONS[i]);
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
            }
        }
        //if cam access granted
        if (hasPermissions(this, Manifest.permission.CAMERA)) {
            // Starts the service only if camera access is already granted; when it is not, onStart
            // still starts the service if LinphoneMiniManager is not ready.
            this.startService(intent);
            Log.i("CORE_C-- ", "startService");
        }
        //if not allow cam access
        else {
            // requestPermissions returns at once and delivers the answer later to
            // onRequestPermissionsResult, so the check below sees the grant state from before the
            // dialog.
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
            if (hasPermissions(this, Manifest.permission.CAMERA)) {
                this.startService(intent);
                Log.i("CORE_C-- ", "startService");
            }
        }
        //Initial FCM notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationChannel exists only from API 26, which is why createNotificationChannel
            // carries RequiresApi O and is guarded here.
            createNotificationChannel("FCM", "FCM_NOTIFY", NotificationManager.IMPORTANCE_HIGH);
            Log.i("VERSION: ", "v -O");
        }
        //Ask for notification listener access if not yet granted
        Log.i("NOTIFICATION_SET-- ", "START_SET**");
        // The secure setting lists enabled listener components as one string, or null when none is
        // enabled; a contains match on NotificationService's class name counts as enabled,
        // otherwise the listener settings screen opens.
        String pk = Settings.Secure.getString(getContentResolver(),"enabled_notification_listeners");
        System.out.println("dev 已经允许使用通知权的应用:"+pk);
        if (pk == null || !pk.contains(NotificationService.class.getName())) {
            Intent setNote = new Intent(
                    "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            startActivity(setNote);
        }
        INS = this;
        // Instantiate a ViewPager and a PagerAdapter.
        mPager = findViewById(R.id.pager);
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(pagerAdapter);
        // true reverses drawing order, so pages are drawn from last to first while
        // ZoomOutPageTransformer animates them.
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Wait for service to be ready
        if (LinphoneMiniManager.isReady()) {
            onServiceReady();
        } else {
            startService(new Intent().setClass(this, LinphoneMiniManager.class));
            new ServiceWaitThread().start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("onResume_CORE-- ", "QUERY");
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops the core from toasting through this activity after it is
        // destroyed.
        unregisterReceiver(mReceiver);
        if (mCoreListener != null) LinphoneMiniManager.getCore().removeListener(mCoreListener);
        super.onDestroy();
    }

    // // ********************* For SIP ACCOUNT CONFIG ********************* //
    private void onServiceReady() {
        mAccountCreator = LinphoneMiniManager.getCore().createAccountCreator(null);

        //*****************************************************************************
        // Replaces the listener of an earlier onStart, so that each state is shown once.
        if (mCoreListener != null) LinphoneMiniManager.getCore().removeListener(mCoreListener);
        // Shows a registration-succeeded toast for Ok and a registration-failed toast for Failed;
        // all other registration states are ignored.
        mCoreListener =  new CoreListenerStub() {
            @Override
            public void onRegistrationStateChanged(Core lc, ProxyConfig cfg, RegistrationState state, String message) {
                if (state == RegistrationState.Ok) {
                    Toast.makeText(INS,"註冊成功。" ,Toast.LENGTH_SHORT).show();
                }
                if (state == RegistrationState.Failed) {
                    Toast.makeText(INS,"註冊失敗。" ,Toast.LENGTH_SHORT).show();
                }
            }
        };
        LinphoneMiniManager.getCore().addListener(mCoreListener);
        //*****************************************************************************
        //restore registration state
        REGIS = restoreSetPrefs("REGIS");
        Log.i("CREATED--","MAIN--" + REGIS);
        Message msg = new Message();
        // Null means no stored registration, so message 3 shows the ReaderFragment form instead of
        // configuring an account.
        if (REGIS == null) {
            msg.what = 3;
            Log.i("REGIS-- ", "EMP");
            mh.sendMessage(msg);

        }
        else if (REGIS.length() > 0 && REGIS !="") {
            // Each of ACCOUNT, PWD and DOMAIN may come back null if missing or empty, and
            // configureAccount passes such values on unchanged.
            account = restoreSetPrefs("ACCOUNT");
            pwd =restoreSetPrefs("PWD");
            domain = restoreSetPrefs("DOMAIN");
            Log.i("ACCOUNT--","ID-"+account);
            Log.i("PWD--","PWD-"+(pwd != null ? "****" : "null"));
            Log.i("DOMAIN--","DOMAIN-"+domain);
            configureAccount(account,pwd,domain);
        }
        else {
            msg.what = 3;
            Log.i("REGIS-- ", "EMP");
            mh.sendMessage(msg);
        }
    }
    /**
     * Polls LinphoneMiniManager.isReady every 30 ms on a background thread, then hands
     * onServiceReady to mHandler; an interrupt during sleep ends the thread with a
     * RuntimeException.
     */
    private class ServiceWaitThread extends Thread {
        public void run() {
            while (!LinphoneMiniManager.isReady()) {
                try {
                    sleep(30);
                } catch (InterruptedException e) {
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onServiceReady();
                }
            });
        }
    }

    /**
     * True only if every listed permission is granted. A null context, a null array or no
     * permissions at all also give true, since the loop is skipped.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Requests with any other code, including PERMISSION_ALL, fall through the switch with no
        // action.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                else {
                    // On denial or a cancelled request (empty arrays), returns RESULT_OK with
                    // extra CODE=CATCH to the caller and closes the activity.
                    Bundle bundle = new Bundle();
                    bundle.putString("CODE", "CATCH");
                    Intent intentBack = new Intent();
                    intentBack.putExtras(bundle);
                    this.setResult(RESULT_OK, intentBack);
                    Log.i("Main--", "End");
                    finish();
                }
                return;
            }
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        channel.setShowBadge(true);
        channel.canBypassDnd();
        channel.enableLights(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setLightColor(Color.RED);
        channel.canShowBadge();
        channel.enableVibration(true);
        channel.getAudioAttributes();
        channel.getGroup();
        channel.setBypassDnd(true);
        // Android reads the pattern as wait, vibrate, pause in milliseconds: 100 ms delay, 100 ms
        // on, 200 ms off.
        channel.setVibrationPattern(new long[]{100, 100, 200});
        channel.shouldShowLights();
        // For a channel id that already exists, Android keeps most of its earlier settings, so
        // changing lights or vibration here does not reach installs that created "FCM" before.
        notificationManager.createNotificationChannel(channel);
    }
    // // ********************* HELPER FOR DATA ********************* //
    public boolean isExternalStorageReadable() {
        // Readable covers both mounted and mounted read-only; isExternalStorageWritable below
        // accepts only mounted.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
    public static File filePath(Context context, String name) {
        // Joins by plain string concatenation, so name must start with "/": "/SipAppLog" gives
        // <external cache dir>/SipAppLog.
        return new File(context.getExternalCacheDir()+name);
    }
    public static void saveLogcatToFile(Context context) {
        File filesDir = filePath(context,"/SipAppLog");
        File outFile = new File(filesDir + "/log");
        File outputFile = new File(outFile, "logcats" + System.currentTimeMillis() + ".txt");
        // mkdir creates one level only, which is why SipAppLog is made before its log subfolder.
        if (!filesDir.exists()) {
            filesDir.mkdir();
            Log.i("Persona--", "mkdir");
        }
        if (!outFile.exists()) {
            outFile.mkdir();
            Log.i("Persona--", "LogDir");
        }
        try {
            // Run logcat command to dump logs into the specified file
            Runtime.getRuntime().exec("logcat -f " + outputFile.getAbsolutePath());
        } catch (IOException e) {
            Log.i("File_Out--", String.valueOf(e));
        }
    }
    // // ********************* FOR CAMERA ********************* //
    private void setupCamera() {
        CameraManager camManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        try {
            // Takes the first camera id whose lens is not front-facing, stores it in mCameraId and
            // opens it with the older Camera API by its numeric id; the return stops the scan
            // after that one.
            for (String cameraId : camManager.getCameraIdList()) {
                CameraCharacteristics ch = camManager.getCameraCharacteristics(cameraId);
                //First camera that isn't front-facing
                if (ch.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_FRONT) {
                    mCameraId = cameraId;
                    Camera.open(Integer.parseInt(cameraId));
                    return;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void openCamera() {
        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // Without camera permission this returns quietly, and mCameraDevice stays as it was.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission
                    .CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Opens the fixed camera id "1"; a null handler sends stateCallback events to the
            // calling thread's looper.
            manager.openCamera("1", stateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
    // // ********************* HELPER FOR PREFS ********************* //
    private String restoreSetPrefs(String prefs) {
        String restore = null;
        SharedPreferences settings = getSharedPreferences("PREF_DATA",Context.MODE_PRIVATE);
        // An empty stored string counts as absent: a key set to "" gives null, the same as a
        // missing key.
        if (!settings.getString(prefs, "").equals("")) {
            restore = settings.getString(prefs, "");
        }
        return restore;
    }
    private void storePrefs(String prefs, String setData) {
        SharedPreferences settings = getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        // commit writes to disk synchronously and returns a success flag, which is not checked
        // here.
        settings.edit().putString(prefs, setData).commit();
    }

    @Override
    public void onBackPressed() {
        if (mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    // // ********************* For Linphone Instance ********************* //
    private void configureAccount(String mSip, String mPwd, String mDomain) {
        // Account fields come straight from the stored prefs and always use UDP.
        mAccountCreator.setUsername(mSip);
        mAccountCreator.setDomain(mDomain);
        mAccountCreator.setPassword(mPwd);
        mAccountCreator.setTransport(TransportType.Udp);
        // The account registered before is replaced, not kept beside the new one.
        if (proxyConfig != null) LinphoneMiniManager.mLinphoneCore.removeProxyConfig(proxyConfig);
        ProxyConfig cfg = mAccountCreator.createProxyConfig();
        proxyConfig = cfg;
        // The new config becomes the core's default, so it is the one used for registration and
        // calls.
        LinphoneMiniManager.mLinphoneCore.setDefaultProxyConfig(cfg);
    }
    public class MainActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The three extras are handled independently, so one intent can both reconfigure the
            // account and carry a command; STATE is only logged.
            String regisFlag = intent.getStringExtra("REGIS");
            String state = intent.getStringExtra("STATE");
            String switchCode = intent.getStringExtra("COMMAND");
            if (regisFlag != null && regisFlag.equals("FIN")) {
                // "FIN" reloads the stored registration and, when a flag is present, replaces the
                // current account with the stored one.
                REGIS = restoreSetPrefs("REGIS");
                if (REGIS != null && (REGIS.length() > 0 && REGIS != "")) {
                    account = restoreSetPrefs("ACCOUNT");
                    pwd =restoreSetPrefs("PWD");
                    domain = restoreSetPrefs("DOMAIN");
                    configureAccount(account,pwd,domain);
                }
            }
            if (switchCode != null) {
                if (switchCode.equals("INC")) {
                    //Incoming call
                    Intent showInc = new Intent(CoreControl.this, IncomCallActivity.class);
                    // NEW_TASK starts IncomCallActivity in the task that matches its affinity
                    // rather than always stacking it on this one.
                    showInc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(showInc);
                }
                if (switchCode.equals("STREAM")) {
                    android.os.Message msg = new android.os.Message();
                    msg.what = 11;
                    mh.sendMessage(msg);
                }
            }
            Log.i("MAIN RECV--","STATE");
            if (state != null) {
                Log.i("STATE RECV--",state);
            }
        }
    }
    // ********************* For Pager ********************* //
    /**
     * A simple pager adapter that shows MainFragment and RecordFragment, in
     * sequence.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Log.i("POSITION-- ", String.valueOf(position));
            switch (position) {
                case 0:
                    return new MainFragment();
                case 1:
                    return new RecordFragment();
                default:
                    return null;
            }
        }
        @Override
        public int getCount() {
            Log.i("CNT--", String.valueOf(NUM_PAGES));
            return NUM_PAGES;
        }
    }
}
