/*
 * Root checked exception of remote calls, also sent as reply payload.
 */
package ermi;

import java.io.Serializable;

public class RemoteException extends Exception implements Serializable {

	public RemoteException(String s) {
		super(s);
	}
}
