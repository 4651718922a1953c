/*
 * Serves Teleport by calling init on each received object, so a non-ERemote argument fails with
 * ClassCastException.
 */
package ermi.samples.mobile;

import ermi.ERemote;

public class TeleportImpl extends TeleportSkel {
    
    public TeleportImpl(java.util.Properties env) throws ermi.RemoteException {
        super(env);
    }
    
    public void send(java.lang.Object obj) throws ermi.RemoteException {
        ((ERemote)obj).init();
    }
    
}
