/*
 * Runs one Linphone core for the whole app and carries messages both ways as plain Intent extras.
 * Screens drive the core with local "ACTION" broadcasts that carry CALL, ACTION or QUERY extras.
 * Replies go out as system broadcasts, both from the core listener and in answer to queries, and
 * their action strings are read from PREF_DATA each time one is sent. A screen that saves its
 * action under INTENT or INTENT_FRAG gets messages from then on, and none goes out while that key
 * is absent or empty. The core and the ready flag are static, so activities reach the core without
 * binding.
 */
package com.valdatra.autoCallServ;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valdatra.autoCallServ.core.CoreControl;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

/**
 * The SIP service. It makes and starts the Linphone core when it is created, carries out the
 * "ACTION" broadcasts the screens send through LocalBroadcastManager, and tells the screens named
 * in PREF_DATA (INTENT for the call screen, INTENT_FRAG for the fragment on show) what the core
 * reports.
 */
public class LinphoneMiniManager extends Service {

    /**
     * Set only at the end of onCreate and cleared in onDestroy, so isReady is true only after the
     * core has started and the receiver is registered.
     */
    private static LinphoneMiniManager mInstance;
    public static Core mLinphoneCore;

    private CoreListenerStub mCoreListener;
    private BroadcastReceiver actionReceiver;

    public static boolean isReady() {
        return mInstance != null;
    }

    public static Core getCore() {
        return mLinphoneCore;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Passes null for both configuration file paths, with the service as the Android context.
        mLinphoneCore = Factory.instance().createCore(null, null, this);
        mCoreListener = new CoreListenerStub() {
            @Override
            public void onRegistrationStateChanged(Core lc, ProxyConfig cfg, RegistrationState state, String message) {
                // Sends the state by its enum name, such as Ok or Failed, to whatever screen is
                // saved under INTENT_FRAG.
                sendScreenMsg(restoreSetPrefs("INTENT_FRAG"), "STATE", state.name());
            }

            @Override
            public void onCallStateChanged(Core lc, Call call, Call.State state, String message) {
                Log.i("CALL STATE--", state + " " + call.getRemoteAddressAsString());
                switch (state) {
                    case IncomingReceived:
                        // Incoming calls go to CoreControl's fixed action, not to an action read
                        // from PREF_DATA.
                        sendScreenMsg(CoreControl.RECEIVE_MAIN_ACTIVITY, "COMMAND", "INC");
                        break;
                    case StreamsRunning:
                        sendScreenMsg(restoreSetPrefs("INTENT"), "COMMAND", "STREAM");
                        break;
                    case End:
                        // End closes both the call screen and the fragment screen; a null pref for
                        // either only skips that one send.
                        sendScreenMsg(restoreSetPrefs("INTENT"), "COMMAND", "CLOSE");
                        sendScreenMsg(restoreSetPrefs("INTENT_FRAG"), "COMMAND", "CLOSE");
                        break;
                    default:
                        break;
                }
            }
        };
        // The listener is added before start, so callbacks raised while the core starts already
        // reach it.
        mLinphoneCore.addListener(mCoreListener);
        mLinphoneCore.start();

        actionReceiver = new ActionReceiver();
        // Local registration: only broadcasts sent through this process's LocalBroadcastManager
        // with the action "ACTION" arrive here.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, new IntentFilter("ACTION"));
        mInstance = this;
        Log.i("LINPHONE--", "READY");
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        mLinphoneCore.removeListener(mCoreListener);
        mInstance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Not a bound service: it is started and spoken to by broadcast, so binding gets no
        // interface.
        return null;
    }

    /**
     * CALL=CALL01..CALL05 calls the number saved under that key and shows OutCallActivity;
     * ACTION=END ends and ACTION=ANSWER takes the current call; QUERY=CALL_STATE answers with the
     * registration state, QUERY=CALL with the state of the call.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String callKey = intent.getStringExtra("CALL");
            String action = intent.getStringExtra("ACTION");
            String query = intent.getStringExtra("QUERY");
            // Read once, before any step, so END or ANSWER sent in the same Intent as CALL acts on
            // the call that was current before the new invite.
            Call call = mLinphoneCore.getCurrentCall();

            if (callKey != null) {
                // An unsaved or empty speed-dial key gives null, so no invite is made and no
                // screen is started.
                String number = restoreSetPrefs(callKey);
                if (number != null) {
                    mLinphoneCore.invite(number);
                    Intent showOut = new Intent(LinphoneMiniManager.this, OutCallActivity.class);
                    // Needed because the activity is started from a service, not from an activity.
                    showOut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(showOut);
                }
            }
            // END and ANSWER do nothing when there is no current call.
            if ("END".equals(action) && call != null) {
                call.terminate();
            }
            if ("ANSWER".equals(action) && call != null) {
                call.accept();
            }
            if ("CALL_STATE".equals(query)) {
                // With no default proxy config, the query goes unanswered.
                ProxyConfig cfg = mLinphoneCore.getDefaultProxyConfig();
                if (cfg != null) {
                    sendScreenMsg(restoreSetPrefs("INTENT_FRAG"), "STATE", cfg.getState().name());
                }
            }
            if ("CALL".equals(query)) {
                // Example: a screen that asks while no call exists gets CLOSE; a call in any state
                // other than StreamsRunning, such as ringing, gets no reply.
                if (call == null) {
                    sendScreenMsg(restoreSetPrefs("INTENT"), "COMMAND", "CLOSE");
                } else if (call.getState() == Call.State.StreamsRunning) {
                    sendScreenMsg(restoreSetPrefs("INTENT"), "COMMAND", "STREAM");
                }
            }
        }
    }

    /** The screens' receivers are registered with Context.registerReceiver, so this is no local broadcast. */
    private void sendScreenMsg(String screen, String tag, String token) {
        if (screen != null) {
            Intent intent = new Intent(screen);
            intent.putExtra(tag, token);
            sendBroadcast(intent);
        }
    }

    private String restoreSetPrefs(String tag) {
        SharedPreferences settings = getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        String v = null;
        // An empty string counts as unset: "CALL01" saved as "" gives null, the same as a missing
        // key.
        if (!settings.getString(tag, "").equals(""))
            v = settings.getString(tag, "");

        return v;
    }
}
