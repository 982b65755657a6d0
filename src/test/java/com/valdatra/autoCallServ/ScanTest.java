/*
 * Robolectric tests of scanning numbers onto the speed-dial and door buttons, driven through
 * AppRun. Each test starts from a saved registered account, long-presses a button to open a
 * scanner fragment, and feeds it a code with app.scan. It then checks the stored preference, the
 * fragment on top and whether the buttons are enabled.
 */
package com.valdatra.autoCallServ;

import static com.valdatra.autoCallServ.AppRun.hexPairs;
import static com.valdatra.autoCallServ.AppRun.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    private AppRun app;

    @Before
    public void startRegistered() throws Exception {
        // The account fields are saved before AppRun is constructed, so the new app starts with
        // them already stored.
        AppRun.saved("REGIS", "REGIS", "ACCOUNT", "1001", "PWD", "pw9", "DOMAIN", "sip.example");
        app = new AppRun();
    }

    @After
    public void stopService() {
        app.stop();
    }

    private void longPress(int button) {
        app.activity.findViewById(button).performLongClick();
        AppRun.idle();
    }

    /** The fragment shown over the pages; one taken off stays known to the back stack. */
    private Fragment onTop() {
        Fragment top = app.activity.getSupportFragmentManager().findFragmentByTag("START");
        return top != null && top.isAdded() ? top : null;
    }

    @Test
    public void speedDialNumberIsScannedAndShownOnRecord() {
        longPress(R.id.call03Btn);
        assertTrue(onTop() instanceof ScanMainFragment);
        assertEquals("警衛保全速撥", ((TextView) app.activity.findViewById(R.id.title)).getText().toString());
        // The pressed call button stays disabled while its scanner is open;
        // cancelReenablesTheCallButtons checks that it comes back.
        assertFalse(app.activity.findViewById(R.id.call03Btn).isEnabled());

        app.scan(hexPairs("1234"));
        assertEquals("1234", pref("CALL03"));
        // A valid scan closes the scanner, so nothing is left on top.
        assertNull(onTop());
        assertTrue(((TextView) app.activity.findViewById(R.id.recordText)).getText().toString()
                .contains("CALL03: 1234"));
    }

    @Test
    public void numberLongerThanFourIsRejected() {
        longPress(R.id.call01Btn);
        // Five digits are one more than the four accepted, so an error toast shows and CALL01
        // stays unset.
        app.scan(hexPairs("12345"));
        // Coming back from the scanner registers the saved account again, so its toast follows.
        assertTrue(ShadowToast.showedToast("QR碼格式錯誤。"));
        assertNull(pref("CALL01"));
    }

    @Test
    public void cancelReenablesTheCallButtons() {
        longPress(R.id.call05Btn);
        app.activity.findViewById(R.id.btnCancel).performClick();
        AppRun.idle();
        assertNull(onTop());
        assertTrue(app.activity.findViewById(R.id.call05Btn).isEnabled());
    }

    @Test
    public void doorNumbersAreScannedOnce() {
        longPress(R.id.minorDoorBtn);
        // The minor door opens ScanNumFragment, while the main door below opens ScanMainFragment
        // like the call buttons.
        assertTrue(onTop() instanceof ScanNumFragment);
        app.scan(hexPairs("21"));
        assertEquals("21", pref("MINOR_DOOR"));

        longPress(R.id.mainDoorBtn);
        assertTrue(onTop() instanceof ScanMainFragment);
        app.scan(hexPairs("11"));
        assertEquals("11", pref("MAIN_DOOR"));

        // MAIN_DOOR is already stored, so a second long press opens no scanner.
        longPress(R.id.mainDoorBtn);
        assertNull(onTop());
    }
}
