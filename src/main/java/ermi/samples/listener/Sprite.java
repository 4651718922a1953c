package ermi.samples.listener;

import ermi.ERemote;
import ermi.RemoteException;

// Interface Remota que será implementada por el objeto remoto , por el stub remoto
// y los skeletons.
public interface Sprite extends ERemote {

	
    /**
     * Each call goes over the event bus, so any of these may fail with RemoteException.
     */
    public String getX() throws RemoteException;

    public void setX(String x) throws RemoteException; 

    // Método remoto para suscribirse a un evento.

    public void addSpriteListener(SpriteListener listener) 
	throws RemoteException;

    // Método remoto para eliminar la suscripción del evento 'SpriteEvent'

    public void removeSpriteListener(SpriteListener listener) 
	throws RemoteException;

}
