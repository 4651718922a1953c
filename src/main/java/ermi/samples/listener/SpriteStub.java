package ermi.samples.listener;

import cbus.RemoteEventListener;
import cbus.SessionException;

import ermi.ConnectionException;
import ermi.Context;
import ermi.EFilter;
import ermi.ERemote;
import ermi.EventServer;
import ermi.RemoteException;
import ermi.TimeoutException;
import ermi.registry.FileRegistry;
import ermi.util.Bus;
import ermi.util.UID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
	 Implementación del stub remoto que simula al objeto remoto. El stub utiliza el servicio de eventos de ERMI 
	 para comunicarse con el objeto remoto. Ejemplo de stub y el servicio de eventos
	 */

public class SpriteStub extends EventServer 
	implements  RemoteEventListener, Sprite, EFilter {

    private String subs;
    private Vector listeners = new Vector();
    /**
     * resultArrived, exception and result are shared by every call, so calls on one stub are
     * synchronized.
     */
    private volatile boolean resultArrived = false;
    private volatile boolean exception = false;
    private volatile Object result;
    private String method;
    private String stubId;
    private int timeout;
    private int listener_cnt = 0;
    // The listener subscribed to the events, which the last removeSpriteListener unsubscribes.
    private transient RemoteEventListener eventListener;

    public SpriteStub (Properties env) throws RemoteException {
	super(env);
	// Obtenemos el identificador del Skeleton remoto
	// que se encuentra almacenado en las propiedades
	// del stub
	uid = env.getProperty("CLASS_ID");
    	className = "ermi.samples.listener.Sprite";
	stubId = UID.getUID();
	// stubId is new for each stub, so every client gets its own reply subject and never reads
	// another client's replies.
	subs = uid+":RESULT:"+stubId;
        try {
	    //Cada stub se suscribe para atender los mensajes que son
	    // destinados a él. Estos mensajes son Resultados de 
	    // invocaciones remotas que es necesario procesar
	    conn.subscribe(this,subs);
        } catch (SessionException e) {
            throw new ConnectionException (e.getMessage());
        }
    }

    // Si se utiliza sin hacer uso del servicio de eventos
    // entonces se debe utilizar éste constructor.

    public SpriteStub (Properties env, String isEvent) 
	throws RemoteException {
        super(env);
	uid = env.getProperty("CLASS_ID");
        className = "ermi.samples.listener.Sprite";
	stubId = UID.getUID();
	subs = uid+":RESULT:"+stubId;
	// conn stays null until init subscribes; until then close does nothing.
	conn = null;
    }

    // El método eventArrived es llamado como resultado de
    // la invocación asíncrona de un método remoto.
	

    public void eventArrived (Hashtable msg) {	
		
    	// Only replies for these four methods are handled, and others are ignored. A TYPE
    	// EXCEPTION reply leaves the exception in result for the waiting call to rethrow.
    	method =  (String) msg.get("METHOD");
		
		// Extracción de los parámetros del mensaje
		
	if (method.equals("getX")) {	  
				
	    result = msg.get("object");
			
	    // Atención de las expeciones
			
	    if (((String)msg.get("TYPE")).equals("EXCEPTION"))
		exception = true;			
			
	    // This is set last, so the waiting loop sees result and exception already stored.
	    resultArrived = true;
			
	} else if (method.equals("setX")) {	
	    
	    result = msg.get("object");	
			
	    if (((String)msg.get("TYPE")).equals("EXCEPTION"))
		exception = true;			
			
	    resultArrived = true;
			
	} else if (method.equals("addFilter")) {  
			
	    // Extracción de los parámetros del mensaje
	    result = msg.get("object");
			
	    // Atención de la expeción
	    if (((String)msg.get("TYPE")).equals("EXCEPTION"))
		exception = true;
		
	    resultArrived = true;
		   
	}  else if (method.equals("removeFilter")) { 
			
	    // Extracción de los parámetros del mensaje
	    result = msg.get("object");
			
	    // Atención de la expeción
	    if (((String)msg.get("TYPE")).equals("EXCEPTION"))
		exception = true;
		
	    resultArrived = true;
		   
	}	  
    }

    public synchronized String getX()  throws RemoteException {
		
	Hashtable msg = new Hashtable();
	
	// Construcción del mensaje
	
	msg.put("subject",uid);
	msg.put("TYPE","DISPATCH");
	msg.put("STUBID",stubId);
	msg.put("METHOD","getX");
	
	// Cleared before dispatch so that a fast reply is not wiped out afterwards.
	resultArrived =  false;
	
	// Despachamos el mensaje

	dispatchEvent(msg);
		
	timeout = 0;
		
	// El método se queda esperando a que llegue el resultado del objeto
	// remoto
	// hasta que se produce una excepción , llega el resultado
	// o se presenta un timeout
		
	while (!resultArrived && timeout < Context.TIMEOUT) {
	    try {
		Thread.currentThread().sleep(Context.DELAY);
	    } catch (InterruptedException e) {
		e.printStackTrace();
	    }
	    timeout++;
	    
	}
		
	// Si se produjo una excepción es necesario lanzarla nuevamente
		
	if (exception) {
	    exception = false;
	    throw(RemoteException)result;
	}
	if (!resultArrived) {
	    newSubject();
	    throw new TimeoutException ("Server is not alive");
	}
	
	return (String) result;
    }
    
    public synchronized void setX(String x) throws RemoteException {
		
	Hashtable msg = new Hashtable();
	
	msg.put("subject",uid);
	msg.put("TYPE","DISPATCH");
	msg.put("STUBID",stubId);
	msg.put("METHOD","setX");
	
	resultArrived =  false;
	// Arguments are sent as a Vector, which the skeleton reads with elementAt(0).
	Vector v = new Vector ();
	v.add(x);
	
	dispatchEvent(msg,v);
			
	timeout = 0;
		
	while (!resultArrived && timeout < Context.TIMEOUT) {
	    try {
		Thread.currentThread().sleep(Context.DELAY);
	    } catch (InterruptedException e) {
		e.printStackTrace();
	    }
	    timeout++;
	    
	}
		
	if (exception) {
	    exception = false;
	    throw(RemoteException)result;
	}
	if (!resultArrived) {
	    newSubject();
	    throw new TimeoutException ("Server is not alive");
	}
    }


    // Implementación del método del stub remoto
    // que permite subscribirse al evento remoto.
    // Creamos una implementación de la interface 
    // RemoteEventListener para atender el evento.
    // Además agregamos el Listener al Vector de Listenrs
    // el cuál será procesado posteriormente al llegar el
    // evento.

    public void addSpriteListener(SpriteListener listener) 
				throws RemoteException {
	// Only the first listener opens the bus subscription to uid:RESULT:SpriteEvent; later
	// listeners are just added to the Vector.
	if (listener_cnt == 0) {
	    String st =  uid+":RESULT:SpriteEvent";
	    try {
		conn.subscribe(eventListener = new RemoteEventListener() {
		        public void eventArrived (Hashtable msg) {
		    
			    SpriteEvent event = (SpriteEvent) msg.get("object");
		    // El evento es enviado a todos los Listeners
		    // que se han subscrito 
		    // Nosótros utilizamos un clone por si acaso en 
		    // otro thread han cambiado la lista de Listenres
		    // y evitar así una discrepancida en tiemco de
		    // escucha con tiempo de evento.
			    for (SpriteListener l : (Vector<SpriteListener>) listeners.clone()) {
				l.onEvent(event);
			    }
			}
		    }, st);
	    } catch (SessionException e) {
		throw new ConnectionException ("Problem subscribing Listener");
	    }
	}
	listeners.add(listener);
	listener_cnt++;
    }
	
    // Implementación del método para eliminar el listener de la lista
    // Si elminamos el último listener entonces eliminamos la subscripción
    // del evento.

    public void removeSpriteListener(SpriteListener listener) 
			throws RemoteException {
	listeners.remove(listener);
	listener_cnt--;
	if (listener_cnt == 0) {
	    String st =  uid+":RESULT:SpriteEvent";
	    try {
		conn.removeSubscription(eventListener, st);
	    } catch (SessionException e) {
		throw new ConnectionException ("Problem subscribing Listener");
	    }
	}
    }
    // Implementación del método para agregar un filtro  
	public synchronized String addFilter(String newFilter) throws RemoteException {
		
		Hashtable msg = new Hashtable();
		
		msg.put("subject",uid);
		msg.put("TYPE","DISPATCH");
		msg.put("STUBID",stubId);
		msg.put("METHOD","addFilter");
		
		resultArrived =  false;
		Vector v = new Vector ();
		v.add(newFilter);
		
		dispatchEvent(msg,v);
		
		timeout = 0;
		
		while (!resultArrived && timeout < Context.TIMEOUT) {
			try {
				Thread.currentThread().sleep(Context.DELAY);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			timeout++;
			
		}
		
		if (exception) {
			exception = false;
			throw(RemoteException)result;
		}
		if (!resultArrived) {
			newSubject();
			throw new TimeoutException ("Server is not alive");
		}
		
		// The payload is the skeleton's previous uid.
		return (String) result;
	}

	// Implementación del método para eliminar un filtro

	public synchronized void removeFilter(String filterName) 
	throws RemoteException {
	Hashtable msg = new Hashtable();
	
	msg.put("subject",uid);
	msg.put("TYPE","DISPATCH");
	msg.put("STUBID",stubId);
	msg.put("METHOD","removeFilter");
	
	resultArrived =  false;
	Vector v = new Vector ();
	v.add(filterName);
	
	dispatchEvent(msg,v);
		
	timeout = 0;
		
	while (!resultArrived && timeout < Context.TIMEOUT) {
	    try {
		Thread.currentThread().sleep(Context.DELAY);
	    } catch (InterruptedException e) {
		e.printStackTrace();
	    }
	    timeout++;
	    
	}
		
	if (exception) {
	    exception = false;
	    throw(RemoteException)result;
	}
	if (!resultArrived) {
	    newSubject();
	    throw new TimeoutException ("Server is not alive");
	}
    }

    public void removeFilter() throws RemoteException {
    }

	
    public void close() throws RemoteException {
		
	// Guarded so that a second close, or a close on a stub built without a connection, does
	// nothing.
	if (conn !=  null) {
	    try {
		conn.removeSubscription(this,subs);
		Bus.close();
		conn = null;
	    } catch (SessionException e) {
		throw new ConnectionException (e.getMessage());
	    }
	}
    }

    // After a timeout the stub listens on a new subject, so a late reply can't answer the next call.
    private void newSubject() throws RemoteException{
        stubId=UID.getUID();
        try{
            conn.removeSubscription(this,subs);
            subs=uid+":RESULT:"+stubId;
            conn.subscribe(this,subs);
        }catch(SessionException e){throw new ConnectionException(e.getMessage());}
    }

    // El init debe de subscribirse a los mensajes de respuesta
    // dirigidos a su uid
    
	public void init () throws RemoteException {
		conn = Bus.getBus(eref);
		try {
			conn.subscribe(this, subs);
		} catch (SessionException e) {
			throw new ConnectionException (e.getMessage());
		}
	}
	
	// Método utilizado para serializar el stub
    private void writeObject(ObjectOutputStream out)
	throws IOException {
	// conn is transient: the stub written keeps its own subscription.
        out.defaultWriteObject();
    }
	
    private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException {
	try {
	    in.defaultReadObject();
	    // Reconnects through eref and subscribes again on the same reply subject; a failure
	    // fails the read.
	    init();
	} catch (RemoteException e) {
	    throw new IOException(e.getMessage());
	}
    }
	
    /**
     * Two stubs are equal when their references are equal; anything that isn't an ERemote is not.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ERemote)) return false;
	ERemote eobj = (ERemote) obj;
        return eobj.getERef().equals(getERef());
    }

    public int hashCode(){
        return getERef().hashCode();
    }

    public ERemote copy () throws RemoteException {
	return FileRegistry.loadStub(getERef());
    }

}
