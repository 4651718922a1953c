/*
 * Declares a remote object exposing one integer property, whose accessors may fail with
 * RemoteException.
 */
package ermi.samples.basictypes;

import ermi.ERemote;
import ermi.RemoteException;

public interface Sprite extends ERemote{
	public abstract int getX()throws RemoteException; 
	public abstract void setX(int x)throws RemoteException; 
}
