// Stand-in for the Linphone SIP engine, which no registry reachable here serves: written from this
// app's callers, not from the engine's code.
package org.linphone.core;

/** Hears a core's registration and call states; each method does nothing until overridden. */
public class CoreListenerStub {
    public void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig,
                                           RegistrationState state, String message) {
    }

    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }
}
