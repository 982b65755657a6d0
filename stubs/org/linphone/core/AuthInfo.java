// Stand-in for the Linphone SIP engine, which no registry reachable here serves: written from this
// app's callers, not from the engine's code.
package org.linphone.core;

/** A SIP account's credentials; the app only names the type. */
public class AuthInfo {
}
