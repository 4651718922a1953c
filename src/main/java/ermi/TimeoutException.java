/*
 * A RemoteException subtype that carries only a descriptive message string.
 */
package ermi;

public class TimeoutException extends RemoteException {

	public TimeoutException(String s) {
		super(s);
	}
}
