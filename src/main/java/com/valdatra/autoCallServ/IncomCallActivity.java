package com.valdatra.autoCallServ;

import android.os.Bundle;
import android.view.View;

/**
 * Incoming door call: OutCallActivity's screen, receiver and video view, with an answer button
 * that has the service take the call. The end button hangs up as it does on an outgoing call.
 */
public class IncomCallActivity extends OutCallActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.answerFrame).setVisibility(View.VISIBLE);
        findViewById(R.id.answerBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendServMsg("ACTION", "ANSWER");
            }
        });
    }
}
