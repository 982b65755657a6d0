/*
 * Shows the PREF_DATA values for a fixed list of keys as one block of text. A preference listener,
 * live only between onResume and onPause, keeps that text current. The button lays the start
 * layout over the whole window and puts RegisterFragment into it under the tag START, the tag
 * other code looks up to find the overlay.
 */
package com.valdatra.autoCallServ;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * The pager's second page: what is on record in PREF_DATA (the account and the numbers saved by
 * the scans), and a button that opens RegisterFragment over the screen.
 */
public class RecordFragment extends Fragment {

    /**
     * This is the order the keys are shown in; a key that was never saved shows with an empty
     * value.
     */
    private static final String[] RECORD_KEYS =
            {"ACCOUNT", "DOMAIN", "CALL01", "CALL02", "CALL03", "CALL04", "CALL05", "MAIN_DOOR", "MINOR_DOOR"};

    private TextView recordText;

    /**
     * Held in a field so that onPause unregisters the same instance; SharedPreferences keeps its
     * listeners only by weak reference, so a local listener could be collected.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener recordChanged =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences settings, String key) {
                    showRecord(settings);
                }
            };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.record, container, false);
        recordText = view.findViewById(R.id.recordText);

        view.findViewById(R.id.registerBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity activity = getActivity();
                // Inflated with no parent and added to the window itself, so the overlay covers
                // the pager instead of sitting inside this page.
                View tmpView = activity.getLayoutInflater().inflate(R.layout.start, null);
                activity.getWindow().addContentView(tmpView, new ViewGroup.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.startFrame, new RegisterFragment(), "START");
                // Unlike commit, this does not throw if the activity's state has already been
                // saved.
                fragmentTransaction.commitAllowingStateLoss();
            }
        });
        return view;
    }

    /**
     * The record is read again each time the page comes back, and while it is shown, on each
     * change, such as a registration by hand in the overlay above it.
     */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences settings = getActivity().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        settings.registerOnSharedPreferenceChangeListener(recordChanged);
        showRecord(settings);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Changes made while the page is paused are not shown until onResume reads the whole
        // record again.
        getActivity().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(recordChanged);
    }

    private void showRecord(SharedPreferences settings) {
        StringBuilder record = new StringBuilder();
        for (String key : RECORD_KEYS) {
            // Example: with only ACCOUNT 1001 saved, the text starts "ACCOUNT: 1001", then
            // "DOMAIN: " on the next line; every line, the last included, ends in a newline.
            record.append(key).append(": ").append(settings.getString(key, "")).append('\n');
        }
        recordText.setText(record);
    }
}
