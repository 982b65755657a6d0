// Stand-in for the Linphone SIP engine, which no registry reachable here serves: written from this
// app's callers, not from the engine's code. No network is here, so registration is decided by the
// account's fields, an outgoing call is answered by the far end at once, and receiveCall plays a
// far end that calls this phone.
package org.linphone.core;

import org.linphone.core.tools.Log;

import java.util.ArrayList;
import java.util.List;

/** The SIP core: registers accounts, places and takes calls, and tells its listeners. */
public class Core {
    private final List<CoreListenerStub> listeners = new ArrayList<>();
    private ProxyConfig defaultProxyConfig;
    private Call currentCall;

    Core() {
    }

    public void start() {
        Log.i("Core started");
    }

    public void addListener(CoreListenerStub listener) {
        listeners.add(listener);
    }

    public void removeListener(CoreListenerStub listener) {
        listeners.remove(listener);
    }

    public AccountCreator createAccountCreator(String xmlRpcUrl) {
        return new AccountCreator(this);
    }

    public void setDefaultProxyConfig(ProxyConfig proxyConfig) {
        defaultProxyConfig = proxyConfig;
    }

    /** Unregisters the account; it stops being the default. */
    public void removeProxyConfig(ProxyConfig proxyConfig) {
        if (defaultProxyConfig == proxyConfig) {
            defaultProxyConfig = null;
        }
        changeState(proxyConfig, RegistrationState.Cleared, "Unregistered");
    }

    public ProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    /** No video is drawn here: the windows are accepted and left alone. */
    public void setNativeVideoWindowId(Object window) {
    }

    public void setNativePreviewWindowId(Object window) {
    }

    public Call getCurrentCall() {
        return currentCall;
    }

    /** Calls the address; the far end answers at once and the streams run. */
    public Call invite(String address) {
        Call call = new Call(this, address);
        currentCall = call;
        changeState(call, Call.State.OutgoingInit);
        changeState(call, Call.State.Connected);
        changeState(call, Call.State.StreamsRunning);
        return call;
    }

    /** Plays the far end calling this phone: the call rings until it is accepted or ended. */
    public Call receiveCall(String from) {
        Call call = new Call(this, from);
        currentCall = call;
        changeState(call, Call.State.IncomingReceived);
        return call;
    }

    /** Registers an account: it succeeds when both username and domain are given. */
    void register(ProxyConfig proxyConfig) {
        changeState(proxyConfig, RegistrationState.Progress, "Registration in progress");
        if (isGiven(proxyConfig.username) && isGiven(proxyConfig.domain)) {
            changeState(proxyConfig, RegistrationState.Ok, "Registration successful");
        } else {
            changeState(proxyConfig, RegistrationState.Failed, "Username or domain missing");
        }
    }

    private static boolean isGiven(String field) {
        return field != null && !field.isEmpty();
    }

    private void changeState(ProxyConfig proxyConfig, RegistrationState state, String message) {
        proxyConfig.setState(state);
        for (CoreListenerStub listener : new ArrayList<>(listeners)) {
            listener.onRegistrationStateChanged(this, proxyConfig, state, message);
        }
    }

    void changeState(Call call, Call.State state) {
        call.state = state;
        if (state == Call.State.End && currentCall == call) {
            currentCall = null;
        }
        for (CoreListenerStub listener : new ArrayList<>(listeners)) {
            listener.onCallStateChanged(this, call, state, state.name());
        }
    }
}
