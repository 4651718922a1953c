/*
 * Declares the single remote operation, setX, shared by sprite replicas.
 */
package ermi.samples.replica;

import ermi.ERemote;
import ermi.RemoteException;

public
interface Sprite extends ERemote{
   	public void setX(int xi) throws RemoteException;
}
