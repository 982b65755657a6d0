/*
 * Runs the outgoing-call screen, which shows over the lock screen and sets INTENT to OUT in the
 * PREF_DATA preferences while it is in use. It sends commands as local broadcasts with action
 * ACTION. It receives commands on a not-exported OUT receiver, registered in onResume and
 * unregistered in onPause, so commands are handled only while the screen is in front. A STREAM
 * command swaps the layout and posts message 3 to the main-thread handler, which overlays the
 * video view and attaches a VideoCallFragment tagged VID; message 7 removes that fragment. Closing
 * the screen resets INTENT to EMP.
 */
package com.valdatra.autoCallServ;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class OutCallActivity extends AppCompatActivity {

    /**
     * Used both as the receiver's IntentFilter action and as the INTENT preference value while
     * this screen is active.
     */
    public static final String OUT_RECV = "OUT";

    ////BROADCAST
    private BroadcastReceiver outCallReceiver;

    private int TAG1406 = 1005;

    private ImageButton endBtn;

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread, so handleMessage may touch views and fragments; only what values 3 and 7 do anything
     * here.
     */
    @SuppressLint("HandlerLeak")
    public Handler mh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            /////INFLATE VIDEO CALL FRAGMENT
            if (msg.what == 3) {
                View tmpView = getLayoutInflater().inflate(R.layout.vid_call, null);
                Log.i("INFLATE**", "OK");
                // addContentView stacks the full-size vid_call view over the current content
                // instead of replacing it.
                getWindow().addContentView(tmpView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                VideoCallFragment videoCallFragment = new VideoCallFragment();

                FragmentTransaction videoCallTransaction = getSupportFragmentManager().beginTransaction();
                // The VID tag is how message 7 finds this fragment again; if none has it, message
                // 7 does nothing.
                videoCallTransaction.replace(R.id.stream_frame, videoCallFragment, "VID");
                try {
                    // commitAllowingStateLoss still applies the change after the activity has
                    // saved its state, where commit would throw; such a change can be lost on
                    // restore.
                    videoCallTransaction.commitAllowingStateLoss();
                } catch (Exception e) {

                }
            }

            /////REMOVE VIDEO CALL FRAGMENT
            if (msg.what == 7) {
                Fragment vid_fragment = getSupportFragmentManager().findFragmentByTag("VID");

                FragmentTransaction videoCallTransaction = getSupportFragmentManager().beginTransaction();
                if (vid_fragment != null) {
                    videoCallTransaction.remove(vid_fragment);
                    Log.i("OUT_CALL--", "FRAG REMOVED");
                    try {
                        videoCallTransaction.commitAllowingStateLoss();
                        Log.i("OUT_CALL--", "COMMIT SUCCESS *");
                    } catch (Exception e) {
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.out_call);

        endBtn = findViewById(R.id.endBtn);

        // onResume writes the same value again each time the screen returns to the front.
        storePrefs("INTENT", OUT_RECV);

        endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("OUT CLICK--", "END*");
                // ACTION=END is broadcast before INTENT is cleared to EMP and the activity
                // finishes.
                sendServMsg("ACTION", "END");
                storePrefs("INTENT", "EMP");
                Log.i("NN: CALL--", "End");
                finish();
            }
        });

        // Together these keep the display on and let the activity turn the screen on and show
        // above the lock screen.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter(OUT_RECV);

        // A new receiver is made on each resume, and onPause unregisters exactly this instance, so
        // registrations and unregistrations stay paired.
        outCallReceiver = new OutCallReceiver();

        // RECEIVER_NOT_EXPORTED limits delivery of OUT broadcasts to this app.
        ContextCompat.registerReceiver(this, outCallReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        storePrefs("INTENT", OUT_RECV);
        // Each return to the front asks for the current call state with QUERY=CALL.
        sendServMsg("QUERY", "CALL");

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on; it is released right
        // after, so nothing is held past this method.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "blk:bright");
        wl.acquire();
        if (wl != null) wl.release();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(outCallReceiver);
        super.onPause();
    }

    /**
     * Example: sendServMsg("ACTION", "END") sends an Intent with action ACTION and extra
     * ACTION=END. It goes only to LocalBroadcastManager receivers, never to the OUT receiver
     * registered here.
     */
    protected void sendServMsg(String tag, String token) {
        Intent intent = new Intent("ACTION");
        intent.putExtra(tag, token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private String restoreSetPrefs(String tag) {
        SharedPreferences settings = getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        String v = null;
        if (!settings.getString(tag, "").equals(""))
            v = settings.getString(tag, "");

        return v;
    }

    /**
     * commit() writes synchronously, so the value is saved when this returns.
     */
    private void storePrefs(String tag, String v) {
        SharedPreferences settings = getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        settings.edit().putString(tag, v).commit();
    }

    /**
     * The COMMAND and CALL extras are checked independently, so one broadcast carrying both acts
     * on both.
     */
    public  class OutCallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra("COMMAND");
            String callAct = intent.getStringExtra("CALL");

            Log.i("OUT RECV--", "out** " + callAct);

            if(command != null && command.length() > 0 && command != "") {
                Log.i("RECV TOKEN--", "token: " + command);
                // CLOSE finishes without sending END, unlike the end button.
                if(command.equals("CLOSE")) {
                    storePrefs("INTENT", "EMP");
                    finish();
                }

                if(command.equals("STREAM")) {
                    // The layout is swapped first. The fragment work is posted as message 3, so it
                    // runs in a later main-thread pass instead of inside onReceive.
                    setContentView(R.layout.streams);
                    Message msg = new Message();
                    msg.what = 3;
                    mh.sendMessage(msg);
                }
            }
            if(callAct != null && callAct.length() > 0 && callAct != "") {
                // CALL=END is passed on as ACTION=END on the local channel; the screen stays open
                // until CLOSE or the end button.
                if(callAct.equals("END")) {
                    sendServMsg("ACTION", "END");
                }
            }

        }
    }
}
