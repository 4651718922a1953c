/*
 * Stand-in for the cbus event bus library, which no registry serves: a small working
 * replacement written for ERMI from its callers, not the original library.
 */
package cbus;

import java.util.Hashtable;

/** Receives the events published on a subject that it is subscribed to. */
public interface RemoteEventListener {
	public void eventArrived(Hashtable e);
}
