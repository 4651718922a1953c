package ermi.samples.exception;

import ermi.ERemote;
import ermi.RemoteException;

/**
 * Remote interface of the Simple sample service.
 * Only the methods declared here are available for remote invocation.
 */
public interface Simple extends ERemote {
void setEdad(String e) throws RemoteException;
String getEdad() throws RemoteException;
String concat(Integer i,String s,Integer i2) throws RemoteException,ConcatException;
}
