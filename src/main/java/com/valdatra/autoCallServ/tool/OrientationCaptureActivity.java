package com.valdatra.autoCallServ.tool;

import com.journeyapps.barcodescanner.CaptureActivity;

/** The QR scanner; declared in the manifest so that setOrientationLocked(false) can turn it. */
public class OrientationCaptureActivity extends CaptureActivity {
}
