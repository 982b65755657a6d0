package com.valdatra.autoCallServ;

import androidx.fragment.app.Fragment;

/** The repair screen of MainFragment's message 11, which nothing sends yet. */
public class RepairFragment extends Fragment {
}
