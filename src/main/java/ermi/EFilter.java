/*
 * Declares filter add and remove calls, each able to raise RemoteException.
 */
package ermi;

public interface EFilter extends ERemote{
	public String addFilter(String filter) throws RemoteException;
	public void removeFilter() throws RemoteException;
	public void removeFilter(String filter) throws RemoteException;
}
