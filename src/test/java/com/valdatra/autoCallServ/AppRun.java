package com.valdatra.autoCallServ;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valdatra.autoCallServ.core.CoreControl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays Android's part for a run of the app: launches CoreControl, starts LinphoneMiniManager from
 * the Intent CoreControl handed to startService, and lets the main looper run until CoreControl
 * has heard that the service is ready.
 */
final class AppRun {
    final ActivityController<CoreControl> controller;
    final CoreControl activity;
    final ServiceController<LinphoneMiniManager> service;

    /** Saves key, value pairs in PREF_DATA, as earlier runs of the app would have. */
    static void saved(String... keysAndValues) {
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        editor.commit();
    }

    static String pref(String key) {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE).getString(key, null);
    }

    AppRun() throws InterruptedException {
        // A new process: no registration from another run.
        CoreControl.proxyConfig = null;
        controller = Robolectric.buildActivity(CoreControl.class).setup();
        activity = controller.get();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(LinphoneMiniManager.class, started).create().startCommand(0, 1);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getSimpleName().equals("ServiceWaitThread")) {
                thread.join();
            }
        }
        idle();
    }

    /**
     * Taps the scan button of the fragment on top. The full-screen scanner stops CoreControl;
     * its result comes back before the restart for targets of 31 and lower, after it above 31,
     * as Android orders it. Null content is a cancelled scan.
     */
    void scan(String content) {
        Fragment top = activity.getSupportFragmentManager().findFragmentByTag("START");
        top.getView().findViewById(R.id.btnConfirm).performClick();
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        controller.pause().stop();
        boolean resultBeforeRestart = activity.getApplicationInfo().targetSdkVersion <= 31;
        if (resultBeforeRestart) {
            receiveScan(scanner, content);
        }
        controller.restart();
        if (!resultBeforeRestart) {
            receiveScan(scanner, content);
        }
        controller.resume();
        idle();
    }

    private void receiveScan(Intent scanner, String content) {
        Intent result = new Intent().putExtra("SCAN_RESULT", content);
        shadowOf(activity).receiveResult(scanner, content == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
    }

    /** The QR code format ReaderFragment reads: each character as (c + 10) in hex, digits reversed. */
    static String hexPairs(String text) {
        StringBuilder pairs = new StringBuilder();
        for (char c : text.toCharArray()) {
            pairs.append(new StringBuilder(String.format("%02X", c + 10)).reverse());
        }
        return pairs.toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void stop() {
        service.destroy();
    }

    /** What the screen shows: each visible view, one a line, with its id and its text. */
    static String screen(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, "", out);
        return out.toString();
    }

    private static void describe(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText().toString().replace('\n', ' ')).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
