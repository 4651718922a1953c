/*
 * Declares three remote operations that a stub sends over the event bus and a skeleton carries
 * out.
 */
package ermi.samples.dynamic;

import ermi.ERemote;
import ermi.RemoteException;

/**
 *  Interface of the test object.
 */
public interface Simple extends ERemote {

 	public void setEdad(String e) throws RemoteException;

 	public String getEdad() throws RemoteException;

 	public String concat(Integer i, String s, Integer n) throws RemoteException;
}
