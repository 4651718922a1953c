package ermi.samples.mobile;

import ermi.ERemote;
import ermi.RemoteException;

/**
 * Interfase para una classe de tipo mobile.
 * En el idl se definirà de la forma: 
 * 
 * 
 * interface Teleport{
 * 
 *      void send(Object obj) raises(RemoteException);
 *      
 * }
 * 
 */
public interface Teleport extends ERemote {
    
    public abstract void send(java.lang.Object obj) throws RemoteException;
    
}
