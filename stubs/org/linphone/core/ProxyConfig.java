// Stand-in for the Linphone SIP engine, which no registry reachable here serves: written from this
// app's callers, not from the engine's code.
package org.linphone.core;

/** A SIP account as the core registers it. */
public class ProxyConfig {
    final String username;
    final String domain;
    private RegistrationState state = RegistrationState.None;

    ProxyConfig(String username, String domain) {
        this.username = username;
        this.domain = domain;
    }

    /** The last registration state the core reported for this account. */
    public RegistrationState getState() {
        return state;
    }

    void setState(RegistrationState state) {
        this.state = state;
    }
}
