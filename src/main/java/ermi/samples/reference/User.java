/*
 * Declares a remote user object whose name can be read and set.
 */
package ermi.samples.reference;

import ermi.ERemote;
import ermi.RemoteException;

public interface User extends ERemote
{
	public String getName() throws RemoteException;
	public void setName(String name) throws RemoteException;
}
