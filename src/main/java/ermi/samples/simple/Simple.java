/*
 * Remote interface of the simple sample: set and read edad, and concat three arguments.
 */
package ermi.samples.simple;

import ermi.ERemote;
import ermi.RemoteException;

public
interface Simple extends ERemote{
	public void setEdad(String param) throws RemoteException;
	public String getEdad() throws RemoteException;
	public String concat(Integer i1, String s1,Integer i2) throws RemoteException;	
}
