/*
 * Signals a bus session failure, carrying the session error's message.
 */
package ermi;

public class ConnectionException extends RemoteException {

	public ConnectionException(String s) {
		super(s);
	}
}
