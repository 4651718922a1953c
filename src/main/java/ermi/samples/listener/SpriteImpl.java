package ermi.samples.listener;

import ermi.RemoteException;

import java.util.Properties;

// Implementación de la interface remota Sprite.
// como se puede apreciar es tan solo es una implementación Java
// nótese que la clase creada extiende al skeleton (SpriteSkel).
// El skeleton se encarga de toda la comunicación interna mientras
// que este objeto contiene tan solo la implementación de los métodos 
// remotos.
public class SpriteImpl extends SpriteSkel {

    private String x;
    /**
     * A single event object is reused, and each setX overwrites its x before firing it.
     */
    private SpriteEvent sEvent;

    public SpriteImpl(String x, Properties env)
	throws RemoteException {
	super(env);
	sEvent = new SpriteEvent("2");
	this.x = x;
    }
    
    // Implementación del método getX().
  
    public String getX() {
	return this.x;
    }

    // Implementación del método setX().
    public void setX(String x) throws RemoteException {

        // Actualización del estado
        
	this.x = x;
   	
        // Generación de Eventos
	sEvent.setX(x);
	// x is stored before the event is fired, so the event and later getX calls report the same
	// value.
	triggerSpriteEvent(sEvent);
		// Llamada al método de disparo de eventos del Skeleton
	
	
    }
}
