/*
 * Runs calls end to end through the real service and the core: a speed-dial button, an incoming
 * door call answered or refused, and a call screen opened with no call. Each test builds an
 * AppRun, which starts CoreControl and LinphoneMiniManager, and stopService destroys that service
 * afterwards. The app asks Android for call screens; lastStarted and show play Android's part by
 * taking the requested Intent and building that activity by hand. They then run the main looper,
 * so broadcasts between screen and service are delivered.
 */
package com.valdatra.autoCallServ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Call;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
    private AppRun app;

    @After
    public void stopService() {
        app.stop();
    }

    private static void savedAccount() {
        // A registration saved with REGIS set, as after an earlier successful scan.
        AppRun.saved("REGIS", "REGIS", "ACCOUNT", "1001", "PWD", "pw9", "DOMAIN", "sip.example");
    }

    /** The activity the app asked Android to start last, or null; earlier requests are dropped. */
    private static Intent lastStarted() {
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return last;
    }

    /** Plays Android's part: shows the screen the app asked for, and lets its messages run. */
    private static <T extends Activity> ActivityController<T> show(Class<T> screen, Intent intent) {
        // Fails the test if the app asked for some other screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        AppRun.idle();
        return controller;
    }

    private static boolean showsVideo(Activity screen) {
        return ((OutCallActivity) screen).getSupportFragmentManager().findFragmentByTag("VID") instanceof VideoCallFragment;
    }

    @Test
    public void speedDialCallsTheSavedNumberAndEnds() throws Exception {
        savedAccount();
        AppRun.saved("CALL02", "1234");
        app = new AppRun();
        // Drops the screens requested during start-up, such as the notification settings, so the
        // next lastStarted sees only the call screen.
        lastStarted();
        app.activity.findViewById(R.id.call02Btn).performClick();
        AppRun.idle();

        Call call = LinphoneMiniManager.getCore().getCurrentCall();
        // The invite used the number saved under CALL02.
        assertEquals("1234", call.getRemoteAddressAsString());
        OutCallActivity screen = show(OutCallActivity.class, lastStarted()).get();
        // The outgoing screen shows the video fragment from the start.
        assertTrue(showsVideo(screen));

        screen.findViewById(R.id.endBtn).performClick();
        AppRun.idle();
        assertEquals(Call.State.End, call.getState());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noNumberOrNoAccountPlacesNoCall() throws Exception {
        savedAccount();
        app = new AppRun();
        lastStarted();
        app.activity.findViewById(R.id.call01Btn).performClick();
        AppRun.idle();
        assertNull(LinphoneMiniManager.getCore().getCurrentCall());
        // With no number saved, the service neither invites anyone nor asks for OutCallActivity.
        assertNull(lastStarted());
        app.stop();

        // Second launch: the number is saved but the account is blank, and still no call may
        // result.
        AppRun.saved("ACCOUNT", "", "CALL01", "1234");
        app = new AppRun();
        app.activity.findViewById(R.id.call01Btn).performClick();
        AppRun.idle();
        assertNull(LinphoneMiniManager.getCore().getCurrentCall());
    }

    @Test
    public void closeCommandClosesTheOutgoingCallScreen() throws Exception {
        savedAccount();
        app = new AppRun();
        // Built directly, not from an Intent the app asked for, and with no call in progress; the
        // service answers a CALL query with CLOSE when there is no current call.
        OutCallActivity screen = Robolectric.buildActivity(OutCallActivity.class).setup().get();
        AppRun.idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void incomingCallIsAnsweredWithVideoAndUnlocksTheDoor() throws Exception {
        savedAccount();
        app = new AppRun();
        // The core reports an incoming call, which the service passes to CoreControl as COMMAND
        // INC; the test then expects the incoming screen to have been asked for.
        Call call = LinphoneMiniManager.getCore().receiveCall("door");
        AppRun.idle();
        IncomCallActivity screen = show(IncomCallActivity.class, lastStarted()).get();
        // There is no video before answering; it must appear once the call reaches StreamsRunning.
        assertFalse(showsVideo(screen));

        screen.findViewById(R.id.answerBtn).performClick();
        AppRun.idle();
        assertEquals(Call.State.StreamsRunning, call.getState());
        assertTrue(showsVideo(screen));

        ShadowLog.clear();
        screen.findViewById(R.id.unlockBtn).performClick();
        // One tap must log exactly two DTMF # sends to door.
        assertEquals(2, ShadowLog.getLogsForTag("Linphone").stream()
                .filter(log -> log.msg.startsWith("DTMF # sent to door")).count());

        screen.findViewById(R.id.endBtn).performClick();
        AppRun.idle();
        assertEquals(Call.State.End, call.getState());
        assertTrue(screen.isFinishing());
        // Ending removes the video as well as finishing the screen.
        assertFalse(showsVideo(screen));
    }

    @Test
    public void hangingUpBeforeAnsweringEndsTheCall() throws Exception {
        savedAccount();
        app = new AppRun();
        Call call = LinphoneMiniManager.getCore().receiveCall("door");
        AppRun.idle();

        IncomCallActivity screen = show(IncomCallActivity.class, lastStarted()).get();

        // The end button also ends a call that was never accepted.
        screen.findViewById(R.id.endBtn).performClick();
        AppRun.idle();
        assertEquals(Call.State.End, call.getState());
        assertTrue(screen.isFinishing());
    }
}
