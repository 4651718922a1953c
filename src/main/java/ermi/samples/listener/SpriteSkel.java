package ermi.samples.listener;

import cbus.RemoteEventListener;
import cbus.SessionException;

import ermi.ConnectionException;
import ermi.ERemote;
import ermi.EventServer;
import ermi.RemoteException;
import ermi.Rmic;
import ermi.registry.FileRegistry;
import ermi.util.Bus;
import ermi.util.UID;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

// Una posible implementación del skeleton para el servidor 
// que posee el objeto remoto. Como se puede ver además de gestionar
// el servicio de filtros se encarga de suscribirse al servicio de eventos
// y definir el método para generar el evento SpriteEvent.

public abstract class SpriteSkel extends EventServer 
    implements  RemoteEventListener, Sprite {

    /**
     * method and stubId hold the most recent request and are overwritten by each incoming message.
     */
    String method, stubId;
    String subs;
    Hashtable msg = new Hashtable();

    // El skeleton debe de implementar el protocólo de subscripción 
    // correcpondiente ya sea directamente o a través de la clase EventServer.

    public SpriteSkel (Properties env) throws RemoteException {
	super(env);
	// uid is both this object's identity and the subject stubs send requests to; addFilter and
	// removeFilter replace it.
	uid = UID.getUID();
	subs = uid;
        // Used by the getBytes branch to locate the matching Stub class file.
        className = "ermi.samples.listener.Sprite";
        try {
         	// Suscripción para recibir el mensaje del 
		// servicio de Filtros
            conn.subscribe(this, subs);
        } catch (SessionException e) {
            throw new ConnectionException (e.getMessage());
        }
    }

    // Implementación del método de suscripción para
    // recibir mensajes del servicio de filtros

    public void eventArrived (Hashtable msg) {
		
	// Each request must carry METHOD, which picks the branch, and STUBID, which names the caller;
	// a null METHOD throws at the first equals.
	method = (String)  msg.get("METHOD");
	stubId = (String) msg.get("STUBID");
		
	if (method.equals("getX")) {    
	    try {
		String x =  getX();
			
                // Construcción del mensaje
		
		Hashtable rslt = new Hashtable();
		// Replies go to uid:RESULT:stubId, the subject each stub subscribes to; with uid "A" and
		// stubId "B" that is "A:RESULT:B".
		rslt.put("subject", uid+":RESULT:"+stubId);
		rslt.put("TYPE","DISPATCH");
		rslt.put("METHOD","getX");
		try {
		    dispatchEvent(rslt,x);
		} catch (RemoteException e) {
		    e.printStackTrace();
		}
			
	    } catch (RemoteException e) {
			
		// A failure is sent back as TYPE EXCEPTION with the exception itself as payload, and the
		// stub rethrows it.
		Hashtable rslt = new Hashtable();
		rslt.put("subject", uid+":RESULT:"+stubId);
		rslt.put("TYPE","EXCEPTION");
		rslt.put("METHOD","getX");
		try {
		    dispatchEvent(rslt,e);
		} catch (RemoteException  ex) {
		    ex.printStackTrace();
		}
			
			
	    }
		    
	} else if (method.equals("setX")) {
		    
	    try {
			
		// Extracción de los parámetros del mensaje
		Vector v = (Vector) msg.get("object"); 
		setX((String) v.elementAt(0));
			
                // Construcción del mensaje
			
		Hashtable rslt = new Hashtable();
		rslt.put("subject", uid+":RESULT:"+stubId);
		rslt.put("TYPE","DISPATCH");
		rslt.put("METHOD","setX");
	        rslt.put("RESULT","VOID");
		try {
		    dispatchEvent(rslt);
		} catch (RemoteException e) {
		    e.printStackTrace();
		} 
			
	    } catch (RemoteException e) {
			
		Hashtable rslt = new Hashtable();
		rslt.put("subject", uid+":RESULT:"+stubId);
		rslt.put("TYPE","EXCEPTION");
		rslt.put("METHOD","setX");
		try {
		    dispatchEvent(rslt,e);
		} catch (RemoteException ex) {
		    ex.printStackTrace();
		}
			
			
	    }  
		    
	} else if (method.equals("getBytes")) {
		    
	    try {
			
		String classFile = Rmic.getClassName(className);
			
		// The stub bytecode is read from class_store plus the class name plus "Stub.class" and
		// sent on the RESULTDYNAMIC subject.
		byte [] b = getBytes(class_store+classFile+"Stub.class");
			
		Hashtable rslt = new Hashtable();
		rslt.put("subject", uid+":RESULTDYNAMIC:"+stubId);
		rslt.put("TYPE","DYSPATCH");
		rslt.put("METHOD","getBytes");
		dispatchEvent(rslt,b);
			
	    } catch (IOException e) {
			
		Hashtable rslt = new Hashtable();
		rslt.put("subject", uid+":RESULTDYNAMIC:"+stubId);
		rslt.put("TYPE","EXCEPTION");
		rslt.put("METHOD","getBytes");
		try {
		    dispatchEvent(rslt,e);
		} catch (RemoteException ex) {
		    ex.printStackTrace();
		}
	    } catch (RemoteException ex) {
		ex.printStackTrace();
	    }
	}	    else if (method.equals("addFilter")) {
		ConnectionException conx=null;
			
		    // Extracción de los parámetros del mensaje
			Vector newF = (Vector) msg.get("object");
			String newS = (String) newF.elementAt(0);

			try {					
				// The order matters: drop the old subscription, switch uid, then subscribe under
				// the new one. A failure in either step is reported, but uid is switched anyway.
				conn.removeSubscription(this,subs);
			} catch (SessionException e) {
				conx = new ConnectionException (e.getMessage());
			}

			String  oldS = uid;
			uid = newS;
			subs = uid;
				
			try {
				conn.subscribe(this, subs);
			} catch (SessionException e) {
				conx = new ConnectionException (e.getMessage());
			}
				
                     // Construcción del mensaje
				
			Hashtable rslt = new Hashtable();
			// The reply goes on the old uid, because the caller is still listening on
			// oldS:RESULT:stubId.
			rslt.put("subject", oldS+":RESULT:"+stubId);
			rslt.put("METHOD","addFilter");
			if (conx != null) {
			    rslt.put("TYPE","EXCEPTION");
			    try {
				
				dispatchEvent(rslt, conx);
				
			    } catch (RemoteException ex) {
				ex.printStackTrace();
			    }
			    
			    
			} else {
			    rslt.put("TYPE","DYSPATCH");
			    try {
				
				// The previous uid is returned to the caller as the result.
				dispatchEvent(rslt, oldS); 
				
			    } catch (RemoteException ex) {
				ex.printStackTrace();
			    }
			}
		} else if (method.equals("removeFilter"))  {
		    
			ConnectionException conx=null;
			// Extracción de los parámetros del mensaje
			Vector newF = (Vector) msg.get("object");
			// This does the same uid switch as addFilter, but the reply carries VOID instead of
			// the old uid.
			String newS = (String) newF.elementAt(0);
				
			try {
				conn.removeSubscription(this,subs);
			} catch (SessionException e) {
				conx = new ConnectionException (e.getMessage());
			}
				
			String  oldS = uid;
			uid = newS;
			subs = uid;
				
			try {
				conn.subscribe(this, subs);
			} catch (SessionException e) {
				conx = new ConnectionException (e.getMessage());
			}
			// Construcción del mensaje
				
			Hashtable rslt = new Hashtable();
			rslt.put("subject", oldS+":RESULT:"+stubId);
			rslt.put("METHOD","removeFilter");
			if (conx != null) {
				rslt.put("TYPE","EXCEPTION");
				try {
					
					dispatchEvent(rslt, conx);
					
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}
				
				
			} else {
				rslt.put("TYPE","DYSPATCH");
				rslt.put("RESULT","VOID");
				try {
					
					dispatchEvent(rslt); 
					
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}
			}
		}
    }

    /**
     * Left empty because listeners are kept in the stub; the skeleton reaches them all through
     * triggerSpriteEvent.
     */
    public void addSpriteListener(SpriteListener listener) 
					throws RemoteException {
    }

    // Método para disparar el evento SpriteEvent.
    // El usuario debe de llamar a éste método cuando desee
    // generar el evento y la implementación se encarga
    // de llamar al método dispatchEvent de la clase EventServer
    // pasando cómo añadidura el objeto que representa el evento.

    public void triggerSpriteEvent(SpriteEvent event) throws RemoteException {
		Hashtable rslt = new Hashtable();
		// Every stub with listeners subscribes to uid:RESULT:SpriteEvent, so a single dispatch
		// reaches all clients. Dispatch errors are only printed, so setX never fails because of
		// delivery.
		rslt.put("subject", uid+":RESULT:SpriteEvent");
		rslt.put("TYPE","DISPATCH");
		rslt.put("METHOD","SpriteEvent");
		try {
		    dispatchEvent(rslt,event);
		} catch (RemoteException e) {
		    e.printStackTrace();
		} 
    }
    
    // Implementación del método de la interface
    // para eliminar la subscripción del evento SpriteEvent
    
    public void removeSpriteListener(SpriteListener listener) 
							throws RemoteException {
    }
    
    
    // Eliminamos la subscripción al servicio de eventos
    // y cerramos el bus.

    public void close () throws RemoteException {
	try {
	    // The subscription is removed before the bus is closed.
	    conn.removeSubscription(this, subs);
	    Bus.close();
	} catch (SessionException e) {
	    throw new ConnectionException (e.getMessage());
	}
    }

    // Una vez recibida la conexión como parte de la arquitectura 
    // ermi debemos iniciar la subscripción a los mensajes de los Stubs.

    public void init () throws RemoteException {
	// The connection comes from eref, and the subscription uses the current subs, which may
	// reflect a changed uid.
	conn = Bus.getBus(eref);
	try {
	    conn.subscribe(this, subs);
	} catch (SessionException e) {
	    throw new ConnectionException (e.getMessage());
	}
    }

    // Implementación del método para obtener una copia del
    // objeto.
    
    public ERemote copy () throws RemoteException {
	// Returns a new stub loaded from this object's reference, not a copy of the skeleton.
	return FileRegistry.loadStub(getERef());
    }

}
