// Stand-in for the Linphone SIP engine, which no registry reachable here serves: written from this
// app's callers, not from the engine's code.
package org.linphone.core;

/** One call between this phone and a far end; its core tells the listeners each state it takes. */
public class Call {
    public enum State {
        IncomingReceived, OutgoingInit, Connected, StreamsRunning, End
    }

    private final Core core;
    private final String remoteAddress;
    State state;

    Call(Core core, String remoteAddress) {
        this.core = core;
        this.remoteAddress = remoteAddress;
    }

    public State getState() {
        return state;
    }

    public String getRemoteAddressAsString() {
        return remoteAddress;
    }

    /** Takes a ringing incoming call: it connects and its streams run. */
    public void accept() {
        if (state == State.IncomingReceived) {
            core.changeState(this, State.Connected);
            core.changeState(this, State.StreamsRunning);
        }
    }

    public void terminate() {
        if (state != State.End) {
            core.changeState(this, State.End);
        }
    }

    /** No network is here: the digit goes to the Android log, where a run can see it. */
    public void sendDtmf(char dtmf) {
        android.util.Log.i("Linphone", "DTMF " + dtmf + " sent to " + remoteAddress);
    }
}
