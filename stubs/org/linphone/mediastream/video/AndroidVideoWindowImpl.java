// Stand-in for the Linphone SIP engine, which no registry reachable here serves: written from this
// app's callers, not from the engine's code.
package org.linphone.mediastream.video;

/** A video window of the engine's; the app only names the type. */
public class AndroidVideoWindowImpl {
}
