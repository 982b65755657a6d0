// Stand-in for the Linphone SIP engine, which no registry reachable here serves: written from this
// app's callers, not from the engine's code.
package org.linphone.core;

/** Gathers a SIP account's fields and turns them into a proxy config of its core. */
public class AccountCreator {
    private final Core core;
    private String username;
    private String domain;

    AccountCreator(Core core) {
        this.core = core;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /** No server is here to check it: registration rests on the username and domain alone. */
    public void setPassword(String password) {
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /** No network is here, so the transport changes nothing. */
    public void setTransport(TransportType transport) {
    }

    /** The new proxy config belongs to the core and registers at once. */
    public ProxyConfig createProxyConfig() {
        ProxyConfig proxyConfig = new ProxyConfig(username, domain);
        core.register(proxyConfig);
        return proxyConfig;
    }
}
