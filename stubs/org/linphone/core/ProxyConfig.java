// Stand-in for the Linphone SIP engine, which no registry reachable here serves: written from this
// app's callers, not from the engine's code.
package org.linphone.core;

/** A SIP account as the core registers it. */
public class ProxyConfig {
    final String username;
    final String password;
    final String domain;
    final TransportType transport;
    private RegistrationState state = RegistrationState.None;

    ProxyConfig(String username, String password, String domain, TransportType transport) {
        this.username = username;
        this.password = password;
        this.domain = domain;
        this.transport = transport;
    }

    /** The last registration state the core reported for this account. */
    public RegistrationState getState() {
        return state;
    }

    void setState(RegistrationState state) {
        this.state = state;
    }
}
