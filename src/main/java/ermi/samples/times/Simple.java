/*
 * Declares the two remote calls, sayMsg and getMsg, shared by this sample's client and server.
 */
package ermi.samples.times;

import ermi.ERemote;
import ermi.RemoteException;

/**
  * ermi.samples.times.Simple interface prototype.
  */
public interface Simple extends ERemote {

  void sayMsg(String string)
    throws RemoteException;

  String getMsg()
    throws RemoteException;

}
