/*
 * Keeps one string field, starting at "12", which the skeleton's event dispatch reads and writes.
 */
package ermi.samples.dynamic;

import ermi.RemoteException;

import java.util.Properties;

public class SimpleImpl extends SimpleSkel {
	String edad = "12";

	public SimpleImpl(Properties p) throws RemoteException {
		super(p);
	}

	public void setEdad(String e) throws RemoteException {
		edad = e;
	}

	public String getEdad() throws RemoteException {
		return edad;
	}

	public String concat(Integer i, String s, Integer n) throws RemoteException {
		// The order is field, s, i, n: with edad "99", s "543", i 3 and n 33 this gives
		// "99543333".
		return edad + s + i + n;
	}
}
