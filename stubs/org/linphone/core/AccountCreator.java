// Stand-in for the Linphone SIP engine, which no registry reachable here serves: written from this
// app's callers, not from the engine's code.
package org.linphone.core;

/** Gathers a SIP account's fields and turns them into a proxy config of its core. */
public class AccountCreator {
    private final Core core;
    private String username;
    private String password;
    private String domain;
    private TransportType transport;

    AccountCreator(Core core) {
        this.core = core;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setTransport(TransportType transport) {
        this.transport = transport;
    }

    /** The new proxy config belongs to the core and registers at once. */
    public ProxyConfig createProxyConfig() {
        ProxyConfig proxyConfig = new ProxyConfig(username, password, domain, transport);
        core.register(proxyConfig);
        return proxyConfig;
    }
}
