/*
 * Checks what CoreControl does on its own with nothing saved: the first launch, the back key on
 * the pager, and the video fragment it adds and removes on broadcasts. AppRun starts the activity
 * and the service for each test, and stopService destroys the service afterwards. Broadcasts are
 * sent with sendBroadcast and delivered by idling the main looper, the same way the service's
 * messages arrive.
 */
package com.valdatra.autoCallServ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valdatra.autoCallServ.core.CoreControl;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreControlTest {
    private AppRun app;

    @After
    public void stopService() {
        app.stop();
    }

    @Test
    public void firstStartShowsTwoPagesAndTheRegistrationOverlay() throws Exception {
        app = new AppRun();
        CoreControl activity = app.activity;

        ViewPager pager = activity.findViewById(R.id.pager);
        // On launch the app sets up two pages, asks for the camera permission, creates the channel
        // with id FCM and opens the notification listener settings.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("FCM"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());
        // AppRun waited for the service, so the ready flag is already set.
        assertTrue(LinphoneMiniManager.isReady());

        // With no registration saved, the overlay holds ReaderFragment under the tag START, inside
        // the startFrame view.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("START") instanceof ReaderFragment);
        assertNotNull(activity.findViewById(R.id.startFrame));
    }

    @Test
    public void backGoesToTheFirstPageThenLeaves() throws Exception {
        app = new AppRun();
        ViewPager pager = app.activity.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        // From the second page, back only returns the pager to page 0; a second back on page 0
        // finishes the activity.
        app.activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(app.activity.isFinishing());
        app.activity.onBackPressed();
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void streamCommandShowsTheVideoViewUntilAnyCommandRemovesIt() throws Exception {
        app = new AppRun();
        // STREAM sent to the main activity's action adds VideoCallFragment under the tag VID.
        app.activity.sendBroadcast(new Intent(CoreControl.RECEIVE_MAIN_ACTIVITY).putExtra("COMMAND", "STREAM"));
        AppRun.idle();
        Fragment video = app.activity.getSupportFragmentManager().findFragmentByTag("VID");
        assertTrue(video instanceof VideoCallFragment);
        assertNotNull(video.getView().findViewById(R.id.videoSurface));
        // No call is in progress: the unlock key sends nothing.
        video.getView().findViewById(R.id.unlockBtn).performClick();

        // CLOSE goes to the video fragment's own action, not the activity's, and removes the
        // fragment.
        app.activity.sendBroadcast(new Intent(VideoCallFragment.VID_RECV).putExtra("COMMAND", "CLOSE"));
        AppRun.idle();
        assertNull(app.activity.getSupportFragmentManager().findFragmentByTag("VID"));
    }
}
