package ermi.rmic;

import ermi.ERemote;
import ermi.RemoteException;

// Remote interface whose listener methods come first, with an array argument and result, for RmicTest.
public interface Thing extends ERemote {

	public void addThingListener(ThingListener listener) throws RemoteException;

	public void removeThingListener(ThingListener listener) throws RemoteException;

	public String getX() throws RemoteException;

	public int[] lengths(String[] words) throws RemoteException;
}
