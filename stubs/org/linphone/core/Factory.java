// Stand-in for the Linphone SIP engine, which no registry reachable here serves: written from this
// app's callers, not from the engine's code.
package org.linphone.core;

/** Makes cores. */
public final class Factory {
    private static final Factory INSTANCE = new Factory();

    private Factory() {
    }

    public static Factory instance() {
        return INSTANCE;
    }

    /** The stand-in keeps no configuration files, so both paths and the context go unused. */
    public Core createCore(String configPath, String factoryConfigPath, Object context) {
        return new Core();
    }
}
