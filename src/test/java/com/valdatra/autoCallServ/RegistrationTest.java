/*
 * Covers the ways an account gets registered: by QR scan on first launch, from saved values at
 * start and on return to the front, and by hand from the record page's overlay. AppRun.scan stands
 * in for the scanner and plays the stop and restart around it, so these tests also check that the
 * overlay survives those steps. Results are read from PREF_DATA through pref, from the latest
 * toast, from the state dot's drawable and from whether a START fragment still exists. Toast texts
 * are compared exactly as the app shows them.
 */
package com.valdatra.autoCallServ;

import static com.valdatra.autoCallServ.AppRun.hexPairs;
import static com.valdatra.autoCallServ.AppRun.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valdatra.autoCallServ.core.CoreControl;
import com.valdatra.autoCallServ.tool.OrientationCaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * Each field is a two-digit marker (01 account, 02 password, 03 domain) followed by its value
     * in hexPairs form; for example "1" is 49 + 10 = 59 = 3B, written reversed as B3, so "1001"
     * becomes B3A3A3B3.
     */
    private static final String GOOD_CODE =
            "01" + hexPairs("1001") + "02" + hexPairs("pw9") + "03" + hexPairs("sip.example");
    private AppRun app;

    @After
    public void stopService() {
        app.stop();
    }

    private int led() {
        ImageView dot = app.activity.findViewById(R.id.stateDot);
        // The resource id the dot's drawable was created from, such as R.drawable.green_dot.
        return shadowOf(dot.getDrawable()).getCreatedFromResId();
    }

    private Object overlay() {
        // Null once the overlay fragment has been removed.
        return app.activity.getSupportFragmentManager().findFragmentByTag("START");
    }

    @Test
    public void qrCodeRegistersTheAccount() throws Exception {
        app = new AppRun();
        app.scan(GOOD_CODE);

        // A good scan saves the REGIS flag and all three fields, shows the same toast as any
        // successful registration, turns the dot green and removes the overlay.
        assertEquals("REGIS", pref("REGIS"));
        assertEquals("1001", pref("ACCOUNT"));
        assertEquals("pw9", pref("PWD"));
        assertEquals("sip.example", pref("DOMAIN"));
        assertEquals("註冊成功。", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.green_dot, led());
        assertNull(overlay());
    }

    @Test
    public void scanButtonStartsTheTurnableScanner() throws Exception {
        app = new AppRun();
        ((ReaderFragment) overlay()).getView().findViewById(R.id.btnConfirm).performClick();
        Intent scanner = shadowOf(app.activity).getNextStartedActivityForResult().intent;
        assertEquals(OrientationCaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // The default of true means an absent extra fails the test, so the extra must be present
        // and false.
        assertFalse(scanner.getBooleanExtra("SCAN_ORIENTATION_LOCKED", true));
    }

    @Test
    public void badOrCancelledCodesSaveNothing() throws Exception {
        app = new AppRun();
        // A code without the 02 password field is a format error.
        app.scan("01" + hexPairs("1001") + "03" + hexPairs("sip.example"));
        assertEquals("QR碼格式錯誤。", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Replacing the 02 marker with 0G, which is not a hex pair, also gives the format error.
        app.scan(GOOD_CODE.replace("02", "0G"));
        assertEquals("QR碼格式錯誤。", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A cancelled scan shows no toast at all.
        app.scan(null);
        assertNull(ShadowToast.getTextOfLatestToast());

        assertNull(pref("REGIS"));
        assertNull(pref("ACCOUNT"));
        assertTrue(overlay() instanceof ReaderFragment);
        // Each scan stopped and restarted the screen, which still holds one overlay.
        String screen = AppRun.screen(app.activity.getWindow().getDecorView());
        // Counts the startFrame ids in a dump of the whole window; on failure, the assertion
        // message shows the dump.
        assertEquals(screen, 1, screen.split("#startFrame").length - 1);
    }

    @Test
    public void oddTrailingCharacterIsDropped() throws Exception {
        app = new AppRun();
        // One extra character, half a pair, is ignored, and the domain is still read whole.
        app.scan(GOOD_CODE + "7");
        assertEquals("sip.example", pref("DOMAIN"));
    }

    @Test
    public void savedAccountRegistersOnStart() throws Exception {
        AppRun.saved("REGIS", "REGIS", "ACCOUNT", "1001", "PWD", "pw9", "DOMAIN", "sip.example");
        app = new AppRun();

        // With REGIS and the account saved, start-up registers without any overlay and shows the
        // account number in regisID.
        assertEquals("註冊成功。", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.green_dot, led());
        assertEquals("1001", ((TextView) app.activity.findViewById(R.id.regisID)).getText().toString());
        assertNull(overlay());

        // Coming back to the front registers again in place of the earlier registration, and the
        // result is shown once.
        ProxyConfig earlier = CoreControl.proxyConfig;
        ShadowToast.reset();
        // A full pause, stop, restart and resume, as when the app comes back from the background.
        app.controller.pause().stop().restart().resume();
        AppRun.idle();
        assertEquals(1, ShadowToast.shownToastCount());
        // The earlier proxy config is Cleared, so the new registration replaces it instead of
        // standing beside it.
        assertEquals(RegistrationState.Cleared, earlier.getState());

        // A new instance of the screen, as after a rotation, leaves the old one deaf to the core.
        app.controller.recreate();
        AppRun.idle();
        ShadowToast.reset();
        app.controller.get().sendBroadcast(new Intent(CoreControl.RECEIVE_MAIN_ACTIVITY).putExtra("REGIS", "FIN"));
        AppRun.idle();
        // One toast, not two, for a single REGIS FIN broadcast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void registerByHandFromTheSecondPage() throws Exception {
        AppRun.saved("REGIS", "REGIS", "ACCOUNT", "1001", "PWD", "pw9", "DOMAIN", "sip.example");
        app = new AppRun();
        ViewPager pager = app.activity.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        // The record page's register button opens RegisterFragment over the window.
        app.activity.findViewById(R.id.registerBtn).performClick();
        AppRun.idle();

        EditText account = app.activity.findViewById(R.id.inpAccount);
        // The form starts filled in from the saved account and domain.
        assertEquals("1001", account.getText().toString());
        assertEquals("sip.example", ((EditText) app.activity.findViewById(R.id.inpDomain)).getText().toString());
        account.setText("4004");
        ((EditText) app.activity.findViewById(R.id.inpPwd)).setText("pw4");
        ((EditText) app.activity.findViewById(R.id.inpDomain)).setText("pbx2.local");
        app.activity.findViewById(R.id.btnConfirm).performClick();
        AppRun.idle();

        assertEquals("4004", pref("ACCOUNT"));
        assertEquals("註冊成功。", ShadowToast.getTextOfLatestToast());
        assertNull(overlay());
        // The record page under the overlay follows at once, with no pause or resume.
        String record = ((TextView) app.activity.findViewById(R.id.recordText)).getText().toString();
        assertTrue(record, record.contains("ACCOUNT: 4004") && record.contains("DOMAIN: pbx2.local"));
    }

    @Test
    public void blankFieldsFailAndCancelChangesNothing() throws Exception {
        AppRun.saved("REGIS", "REGIS", "ACCOUNT", "1001", "PWD", "pw9", "DOMAIN", "sip.example");
        app = new AppRun();
        // The pager is on page 0, but ViewPager keeps the neighbouring page's views, so the record
        // page's button can still be clicked.
        app.activity.findViewById(R.id.registerBtn).performClick();
        AppRun.idle();
        ((EditText) app.activity.findViewById(R.id.inpAccount)).setText("1003");
        app.activity.findViewById(R.id.btnCancel).performClick();
        AppRun.idle();
        // Cancel keeps the saved account, even though the field was edited, and removes the
        // overlay.
        assertEquals("1001", pref("ACCOUNT"));
        assertNull(overlay());

        app.activity.findViewById(R.id.registerBtn).performClick();
        AppRun.idle();
        ((EditText) app.activity.findViewById(R.id.inpAccount)).setText("");
        ((EditText) app.activity.findViewById(R.id.inpPwd)).setText("");
        ((EditText) app.activity.findViewById(R.id.inpDomain)).setText("");
        app.activity.findViewById(R.id.btnConfirm).performClick();
        AppRun.idle();

        // Blank fields are still saved, as empty strings, and registration then fails with a red
        // dot.
        assertEquals("", pref("ACCOUNT"));
        assertEquals("註冊失敗。", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.red_dot, led());
    }

    @Test
    public void ledFollowsTheReportedState() throws Exception {
        app = new AppRun();
        String[] states = {"Progress", "None", "Cleared", "Ok", "Failed"};
        int[] leds = {R.drawable.yellow_dot, R.drawable.yellow_dot, R.drawable.yellow_dot,
                R.drawable.green_dot, R.drawable.red_dot};
        for (int i = 0; i < states.length; i++) {
            // Uses the same form as the service's STATE messages, the state's enum name; every
            // state except Ok and Failed shows yellow.
            app.activity.sendBroadcast(new Intent(MainFragment.MAIN_RECV).putExtra("STATE", states[i]));
            AppRun.idle();
            assertEquals(states[i], leds[i], led());
        }
    }
}
