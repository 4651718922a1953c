/*
 * Stand-in for the cbus event bus library, which no registry serves: a small working
 * replacement written for ERMI from its callers, not the original library.
 */
package cbus;

/** A failure talking to the event bus. */
public class SessionException extends Exception {

	public SessionException(String s) {
		super(s);
	}
}
