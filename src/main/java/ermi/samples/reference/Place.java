/*
 * Declares the remote operations for joining, leaving and listing the users of a place.
 */
package ermi.samples.reference;

import ermi.ERemote;
import ermi.RemoteException;

import java.util.Vector;

public interface Place extends ERemote 
{
	public void join(User user) throws RemoteException;
	public void leave(User user) throws RemoteException;
	public Vector getUsers() throws RemoteException;
}
