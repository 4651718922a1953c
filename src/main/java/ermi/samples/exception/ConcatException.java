/*
 * Remote exception carrying only a message, signalling a failed concat call.
 */
package ermi.samples.exception;

import ermi.RemoteException;

public class ConcatException extends RemoteException {
	
	public ConcatException (String mess){
		super(mess);
	}

}
