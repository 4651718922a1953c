/*
 * Raised by the registry when a name has no binding.
 */
package ermi;

public class NotBoundException extends RemoteException {

	public NotBoundException(String s) {
		super(s);
	}
}
