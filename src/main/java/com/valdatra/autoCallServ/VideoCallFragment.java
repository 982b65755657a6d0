/*
 * Shows an in-call video screen: onCreateView hands the two TextureViews to the Linphone core as
 * the remote video window and the local preview window, and wires an end button and an unlock
 * button. While resumed, the fragment records VID_RECV under INTENT_FRAG and listens for
 * broadcasts with that action; any broadcast carrying a non-empty COMMAND extra removes it. Ending
 * the call broadcasts CALL=END to the action stored under INTENT and detaches both windows, and
 * onDestroyView detaches them again for the current instance.
 */
package com.valdatra.autoCallServ;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valdatra.autoCallServ.core.CoreControl;

import org.linphone.core.Call;
import org.linphone.mediastream.video.AndroidVideoWindowImpl;

public class VideoCallFragment extends Fragment {
    /**
     * Latest instance; the receiver removes this one, and onDestroyView detaches the windows only
     * while it still points here.
     */
    private static Fragment FRAG;

    private TextureView mVideoView,mCaptureView;
    private ImageButton endBtn,unlockBtn;

    /**
     * Broadcast action the receiver listens on; it is also stored under INTENT_FRAG on each
     * resume.
     */
    public static final String VID_RECV ="VID_RECV";
    private BroadcastReceiver vidReceiver;

    public AndroidVideoWindowImpl androidVideoWindowImpl;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FRAG=this;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video, container, false);

        mVideoView = view.findViewById(R.id.videoSurface);
        mCaptureView = view.findViewById(R.id.videoCaptureSurface);

        // The core draws into these views until the window ids are set back to null, which happens
        // on End and in onDestroyView.
        LinphoneMiniManager.mLinphoneCore.setNativeVideoWindowId(mVideoView);
        LinphoneMiniManager.mLinphoneCore.setNativePreviewWindowId(mCaptureView);

        endBtn = view.findViewById(R.id.endBtn);
        unlockBtn =view.findViewById(R.id.unlockBtn);

        endBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("VID BTN--", "endCALL");
                // The broadcast action comes from the INTENT preference, and the end request
                // itself is the extra CALL=END.
                String intentTxt =restoreSetPrefs("INTENT");
                sendIncCallMsg(intentTxt, "CALL", "END");

                // The windows are detached right after the end request, without waiting for the
                // fragment to be removed.
                LinphoneMiniManager.mLinphoneCore.setNativeVideoWindowId(null);
                LinphoneMiniManager.mLinphoneCore.setNativePreviewWindowId(null);



            }
        });

        unlockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Call cCall =LinphoneMiniManager.mLinphoneCore.getCurrentCall();
                // Sends '#' twice as DTMF on the current call. This requires a call to be in
                // progress; with none, the key does nothing.
                if (cCall == null) return;
                cCall.sendDtmf('#');
                cCall.sendDtmf('#');
            }
        });


        return view;
    }




    /**
     * The windows are detached however the view goes, so the core draws into no destroyed view. A
     * newer video view, made before this one goes, keeps its windows.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (FRAG != this) return;
        LinphoneMiniManager.mLinphoneCore.setNativeVideoWindowId(null);
        LinphoneMiniManager.mLinphoneCore.setNativePreviewWindowId(null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



    }

    /**
     * tag becomes the intent action and flag/token a single string extra; getActivity() sends it,
     * so the fragment must be attached.
     */
    private void sendIncCallMsg(String tag,String flag, String token){
        Intent intent = new Intent(tag);
        intent.putExtra(flag, token);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

            // Registration is paired with onPause, so commands arrive only while the fragment is
            // resumed, and a new receiver object is made on each resume.
            storePrefs("INTENT_FRAG",VID_RECV);
            IntentFilter intentFilter = new IntentFilter(VID_RECV);
            vidReceiver = new VidReceiver();
            CoreControl.INS.registerReceiver(vidReceiver, intentFilter);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver created in the last onResume.
        CoreControl.INS.unregisterReceiver(vidReceiver);
    }


    public class VidReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String command =intent.getStringExtra("COMMAND");
            Log.i("VID_RECV--", "vid** " +command);
            // Any non-empty COMMAND removes the fragment, whatever its value; an absent extra is
            // ignored.
            if(command!=null && command.length()>0 && command!=""){
                getFragmentManager().beginTransaction().remove(FRAG).commit();
            }
        }
    }

    private String restoreSetPrefs(String tag){
        String v =null;
        // Reads through getActivity(), so it must be called while the fragment is attached;
        // missing or empty keys give null.
        SharedPreferences settings =getActivity().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        if(!settings.getString(tag, "").equals(""))
            v =settings.getString(tag, "");

        return v;
    }

    private void storePrefs(String tag,String v){
        SharedPreferences settings =getActivity().getSharedPreferences("PREF_DATA", Context.MODE_PRIVATE);
        // commit() saves synchronously before returning.
        settings.edit().putString(tag,v).commit();
    }
}
