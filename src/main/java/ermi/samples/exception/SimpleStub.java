/*
 * Client proxy for the Simple service over a publish/subscribe bus. Each call publishes a DISPATCH
 * message to the server's uid carrying this stub's stubId. It then polls until eventArrived,
 * called by the bus, stores the reply and raises resultArrived, or until the poll budget runs out.
 * The volatile result, exception and resultArrived fields are shared between eventArrived and the
 * waiting call. The synchronized call methods keep one request in flight per stub, so no call can
 * take another call's reply. A timeout moves the stub to a new reply subject, and deserialization
 * reconnects.
 */
package ermi.samples.exception;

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
 * The stub of the "Simple" class.
 * Forwards calls on the local object to the remote object.
 *
 * @see     ermi.samples.exception.Simple
 */
 

public class SimpleStub extends EventServer implements RemoteEventListener,Simple,EFilter{ 
	 
 /**
  * Subject replies arrive on, uid:RESULT:stubId; it is rebuilt whenever stubId changes.
  */
 private  String subs;
 private Vector listeners = new Vector();
 /**
  * Written last in eventArrived, so once a waiting call sees it true, result and exception are
  * already set.
  */
 private volatile boolean resultArrived=false;
 private volatile boolean exception=false;
 private volatile Object result;
 private String method;
 private String stubId;
 /**
  * Number of polls made by the current call, not milliseconds.
  */
 private int timeout;
 private int listener_cnt=0;
 
 public SimpleStub(Properties p) throws RemoteException{
	super(p);
	// uid is the server's subject, taken from CLASS_ID; requests are published to it.
	uid=p.getProperty("CLASS_ID");
	className = "ermi.samples.exception.Simple";
	// A fresh stubId per stub keeps replies for different stubs of the same server on separate
	// subjects.
	stubId = UID.getUID();
	subs=uid+":RESULT:"+stubId;
	try{
		conn.subscribe(this,subs);
	}catch (SessionException e) {
		throw new ConnectionException(e.getMessage());
	}
 }
 
  public SimpleStub(Properties p,String dummy) throws RemoteException{
	super(p);
	uid=p.getProperty("CLASS_ID");
	className = "ermi.samples.exception.Simple";
	stubId = UID.getUID();
	subs=uid+":RESULT:"+stubId;
	// This form does not subscribe; init later obtains the bus and subscribes to subs.
	conn=null;//do not connect to the server, until is necessary.
 }


/**
 * Every branch does the same thing: store the payload, flag an EXCEPTION reply, then signal
 * arrival. A reply with any other METHOD is ignored. A missing METHOD or TYPE throws
 * NullPointerException.
 */
public void eventArrived(Hashtable h) {
	method = (String)h.get("METHOD");
	if(method.equals("concat")){
		result = h.get("object");
		String type = (String)h.get("TYPE");
		if (type.equals("EXCEPTION")){
			exception =true;
		}
		resultArrived=true;
	}else if (method.equals("setEdad")){
		result = h.get("object");
		String type = (String)h.get("TYPE");
		if (type.equals("EXCEPTION")){
			exception =true;
		}
		resultArrived=true;
	}else if (method.equals("getEdad")){
		result = h.get("object");
		String type = (String)h.get("TYPE");
		if (type.equals("EXCEPTION")){
			exception =true;
		}
		resultArrived=true;
	}else if (method.equals("addFilter")){
		result = h.get("object");
		String type = (String)h.get("TYPE");
		if (type.equals("EXCEPTION")){
			exception =true;
		}
		resultArrived=true;
	}
	else if (method.equals("removeFilter")){
		result = h.get("object");
		String type = (String)h.get("TYPE");
		if (type.equals("EXCEPTION")){
			exception =true;
		}
		resultArrived=true;
	}
}

public synchronized String concat(Integer i,String s,Integer i2) throws RemoteException{
		Hashtable msg = new Hashtable();
		msg.put("subject",uid);
		msg.put("TYPE","DISPATCH");
		msg.put("STUBID",stubId);
		msg.put("METHOD","concat");
		// Cleared before publishing, so a true left by the previous call isn't taken for this
		// reply, and a fast reply isn't erased afterwards.
		resultArrived=false;
		Vector vp = new Vector();
		vp.add(i);
		vp.add(s);
		vp.add(i2);
		dispatchEvent(msg,vp);
		timeout=0;
		// Waits at most TIMEOUT polls of DELAY ms each; e.g. if TIMEOUT were 100 and DELAY 10,
		// about one second. An interrupt is printed and the loop goes on.
		while( !resultArrived && timeout<Context.TIMEOUT) {
			try{
				Thread.sleep(Context.DELAY);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			timeout++;
		}
		// Checked before the timeout test. An EXCEPTION reply puts the server's exception in
		// result, which is rethrown after the flag is reset for the next call.
		if (exception){
			//To put again the value.
			exception= false;
			throw (RemoteException)result;
		}
		// The subject switch happens before throwing, so the next call already starts on the new
		// subject.
		if(!resultArrived){
			newSubject();
			throw new TimeoutException("Server is not alive");
		}
		// result holds the String the server sent as payload.
		return (String) result;
}
public synchronized void setEdad(String e) throws RemoteException{
		Hashtable msg = new Hashtable();
		msg.put("subject",uid);
		msg.put("TYPE","DISPATCH");
		msg.put("STUBID",stubId);
		msg.put("METHOD","setEdad");
		resultArrived=false;
		Vector vp = new Vector();
		vp.add(e);
		dispatchEvent(msg,vp);
		timeout=0;
		while( !resultArrived && timeout<Context.TIMEOUT) {
			try{
				Thread.sleep(Context.DELAY);
			}catch(InterruptedException e2){
				e2.printStackTrace();
			}
			timeout++;
		}
		if (exception){
			//To put again the value.
			exception= false;
			throw (RemoteException)result;
		}
		if(!resultArrived){
			newSubject();
			throw new TimeoutException("Server is not alive");
		}
}
public synchronized String getEdad()throws RemoteException{
		Hashtable msg = new Hashtable();
		msg.put("subject",uid);
		msg.put("TYPE","DISPATCH");
		msg.put("STUBID",stubId);
		msg.put("METHOD","getEdad");
		resultArrived=false;
		// getEdad takes no arguments, so no Vector payload is sent.
		dispatchEvent(msg);
		timeout=0;
		while( !resultArrived && timeout<Context.TIMEOUT) {
			try{
				Thread.sleep(Context.DELAY);
			}catch(InterruptedException e2){
				e2.printStackTrace();
			}
			timeout++;
		}
		if (exception){
			//To put again the value.
			exception= false;
			throw (RemoteException)result;
		}
		if(!resultArrived){
			newSubject();
			throw new TimeoutException("Server is not alive");
		}
		return (String) result;
}


/**
 * Asks the server to move its subscription to filter and returns the server's previous subject
 * from the reply.
 */
public synchronized String addFilter(String filter) throws RemoteException{
	Hashtable msg = new Hashtable();
	msg.put("subject",uid);
	msg.put("TYPE","DISPATCH");
	msg.put("STUBID",stubId);
	msg.put("METHOD","addFilter");
	resultArrived=false;
	Vector vp = new Vector();
	vp.add(filter);
	dispatchEvent(msg,vp);
	timeout=0;
	while( !resultArrived && timeout<Context.TIMEOUT) {
		try{
			Thread.sleep(Context.DELAY);
		}catch(InterruptedException e2){
			e2.printStackTrace();
		}
		timeout++;
	}
	if (exception){
		//To put again the value.
		exception= false;
		throw (RemoteException)result;
	}
	if(!resultArrived){
		newSubject();
		throw new TimeoutException("Server is not alive");
	}
	return (String) result;
}

/**
 * Same exchange as addFilter; the server answers with RESULT VOID, so nothing is returned.
 */
public synchronized void removeFilter(String filter) throws RemoteException{
	Hashtable msg = new Hashtable();
	msg.put("subject",uid);
	msg.put("TYPE","DISPATCH");
	msg.put("STUBID",stubId);
	msg.put("METHOD","removeFilter");
	resultArrived=false;
	Vector vp = new Vector();
	vp.add(filter);
	dispatchEvent(msg,vp);
	timeout=0;
	while( !resultArrived && timeout<Context.TIMEOUT) {
		try{
			Thread.sleep(Context.DELAY);
		}catch(InterruptedException e2){
			e2.printStackTrace();
		}
		timeout++;
	}
	if (exception){
		//To put again the value.
		exception= false;
		throw (RemoteException)result;
	}
	if(!resultArrived){
		newSubject();
		throw new TimeoutException("Server is not alive");
	}
}
/**
 * Does nothing and sends no message.
 */
public void removeFilter()throws RemoteException{}

public void close() throws RemoteException{
	// conn is set to null after closing, so a second close does nothing, and a stub built without
	// connecting closes without touching the bus.
	if(conn!= null){
		try{
			conn.removeSubscription(this,subs);
			Bus.close();
			conn =null;
		}catch(SessionException e){
			throw new ConnectionException(e.getMessage());
		}
	}
}

// After a timeout the stub listens on a new subject, so a late reply can't answer the next call.
private void newSubject() throws RemoteException{
	// A new stubId changes both the reply subject and the STUBID sent with later requests, so the
	// server addresses its replies to the new subject.
	stubId=UID.getUID();
	try{
		conn.removeSubscription(this,subs);
		// e.g. uid A with new stubId T gives A:RESULT:T.
		subs=uid+":RESULT:"+stubId;
		conn.subscribe(this,subs);
	}catch(SessionException e){throw new ConnectionException(e.getMessage());}
}

/**
 * Reconnects using eref and subscribes on the current subs.
 */
public void init() throws RemoteException {
		// obtengo la conexion
		conn = Bus.getBus(eref);
		// agrega el listener para los eventos
		try{
			conn.subscribe(this,subs);
		}catch(SessionException e){
			throw new ConnectionException(e.getMessage());
		}    
	}

private void writeObject(ObjectOutputStream out) throws IOException {
				// conn is transient: the stub written keeps its own subscription.
				out.defaultWriteObject();
}

/**
 * After the default fields are restored, init connects and subscribes again. Its RemoteException
 * is rethrown as IOException, since readObject may only throw that or ClassNotFoundException.
 */
private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException{
			try {
				in.defaultReadObject();
				init();
			} catch(RemoteException e){
				throw new IOException(e.getMessage());
			}	
}
 
/**
 * Two proxies are equal when their ERefs are equal, whatever their stubId.
 */
public boolean equals(Object a) {
	if (!(a instanceof ERemote)) return false;
	ERemote ob=(ERemote)a;
	if(ob.getERef().equals(getERef()))
	return true;
	return false;
}

/**
 * Matches equals by hashing the same ERef.
 */
public int hashCode(){
	return getERef().hashCode();
}

public ERemote copy() throws RemoteException{
	return FileRegistry.loadStub(getERef());
}

	
}
