// Stand-in for the Linphone SIP engine, which no registry reachable here serves: written from this
// app's callers, not from the engine's code.
package org.linphone.core;

/** How far a proxy config's registration has got. */
public enum RegistrationState {
    None, Progress, Ok, Cleared, Failed
}
