/*
 * Server side of the Simple service: listens on a bus subject equal to its uid, decodes each
 * incoming request by its METHOD entry, runs the matching method implemented by a subclass, and
 * publishes the outcome back to the calling stub. Replies go to uid:RESULT:stubId, or to
 * uid:RESULTDYNAMIC:stubId for stub class bytes. TYPE is DISPATCH for a normal result and
 * EXCEPTION for a failure. The constructor, the filter handlers, init and close all share uid and
 * subs, so a filter change also changes the subject that later requests must be sent to.
 */
package ermi.samples.exception;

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

/**
 * The skeleton of the "Simple" class.
 * Dispatch calls on local object for remote objects.
 *
 * @see     ermi.samples.exception.Simple
 */
 
public abstract class SimpleSkel extends EventServer implements RemoteEventListener, Simple{ 
 
 /**
  * Set from each incoming request before dispatch; as fields they hold the values of the most
  * recent event.
  */
 String method;
 String stubId;
 Hashtable msg=new Hashtable();
	/**
	 * Subject this skeleton is subscribed on; every assignment keeps it equal to uid, so close and
	 * init address the live subscription.
	 */
	String subs;
	
	public SimpleSkel(Properties p) throws RemoteException{
		super(p);
		// generate the new UID
		uid = UID.getUID();
		subs = uid;
		className = "ermi.samples.exception.Simple";
		try{
			// A bus failure here is rethrown as ConnectionException, so construction fails rather
			// than leaving an object no stub can reach.
			conn.subscribe(this,subs);
		}catch (SessionException e) {
			throw new ConnectionException(e.getMessage());
		}
	}
	
/**
 * Runs for each request arriving on subs. METHOD must be present: a missing one throws
 * NullPointerException at the first comparison. An unknown name sends no reply, so the calling
 * stub waits until its timeout.
 */
public void eventArrived(Hashtable h) {
		// get "steady" informations about the event
		method =(String)h.get("METHOD");
		// Used to build the reply subject; e.g. uid A and STUBID S give A:RESULT:S, the subject
		// that stub listens on.
		stubId = (String)h.get("STUBID");
		if(method.equals("concat")) {
			// Arguments arrive as a Vector in declaration order. A ConcatException from concat is
			// a RemoteException, so it lands in the outer catch and goes back as an EXCEPTION
			// reply.
			try {
				// get the object of the event
				Vector vp = (Vector)h.get("object");
				// perform operation	
				String r=concat((Integer)vp.elementAt(0),(String)vp.elementAt(1),(Integer)vp.elementAt(2));
				// prepare the response message
				Hashtable msg2 = new Hashtable();
				// set the Connection name and Identifier to deliver the response
				msg2.put("subject",uid+":RESULT:"+stubId);
				// set the type of message (normal or exception)
				msg2.put("TYPE","DISPATCH");
				msg2.put("METHOD","concat");
				// This inner catch stops a failed reply send from reaching the outer catch, which
				// would otherwise publish a second, EXCEPTION reply.
				try {
					dispatchEvent(msg2,r);
				}catch(RemoteException ex) {
					ex.printStackTrace();
				}
			}catch(RemoteException ex) {
				// the same as above
				Hashtable msg2= new Hashtable();
				msg2.put("subject",uid+":RESULT:"+stubId);
				// The exception object itself is the payload; the stub rethrows it in the caller.
				msg2.put("TYPE","EXCEPTION");
				msg2.put("METHOD","concat");
				try{
					dispatchEvent(msg2,ex);
				}catch (RemoteException exc) {
					exc.printStackTrace();
				}
			}
		}
		else if(method.equals("setEdad")) {
			try {
				Vector vp = (Vector)h.get("object");
				setEdad((String)vp.elementAt(0));
				Hashtable msg2 = new Hashtable();
				msg2.put("subject",uid+":RESULT:"+stubId);
				msg2.put("TYPE","DISPATCH");
				msg2.put("METHOD","setEdad");
				// setEdad returns nothing, so the reply carries RESULT VOID and no payload; the
				// stub only needs it to stop waiting.
				msg2.put("RESULT","VOID");
				try {
					dispatchEvent(msg2);
				}catch(RemoteException ex) {
					ex.printStackTrace();
				}
			}catch(RemoteException ex) {
				// the same as above
				Hashtable msg2= new Hashtable();
				msg2.put("subject",uid+":RESULT:"+stubId);
				msg2.put("TYPE","EXCEPTION");
				msg2.put("METHOD","setEdad");
				try{
					dispatchEvent(msg2,ex);
				}catch (RemoteException exc) {
					exc.printStackTrace();
				}
			}
		}
		else if(method.equals("getEdad")) {
			try {
				
				String r=getEdad();
				Hashtable msg2 = new Hashtable();
				msg2.put("subject",uid+":RESULT:"+stubId);
				msg2.put("TYPE","DISPATCH");
				msg2.put("METHOD","getEdad");
				try {
					dispatchEvent(msg2,r);
				}catch(RemoteException ex) {
					ex.printStackTrace();
				}
			}catch(RemoteException ex) {
				// the same as above
				Hashtable msg2= new Hashtable();
				msg2.put("subject",uid+":RESULT:"+stubId);
				msg2.put("TYPE","EXCEPTION");
				msg2.put("METHOD","getEdad");
				try{
					dispatchEvent(msg2,ex);
				}catch (RemoteException exc) {
					exc.printStackTrace();
				}
			}
		}
		else if(method.equals("getBytes")){
			try{
				// Sends the stub class bytes, read from class_store plus the name
				// Rmic.getClassName returns plus Stub.class, on the RESULTDYNAMIC subject rather
				// than RESULT.
				String erm = Rmic.getClassName(className);
				byte[] bytes = getBytes(class_store+erm+"Stub.class");
				Hashtable msg2 = new Hashtable();
				msg2.put("subject",uid+":RESULTDYNAMIC:"+stubId);
				msg2.put("TYPE","DYSPATCH");
				msg2.put("METHOD","getBytes");
				dispatchEvent(msg2,bytes);
			}catch (IOException ex){
				// A read failure is reported as EXCEPTION; a RemoteException while sending is only
				// printed, and no reply goes out.
				Hashtable msg2 =new Hashtable();
				msg2.put("subject",uid+":RESULTDYNAMIC:"+stubId);
				msg2.put("TYPE","EXCEPTION");
				msg2.put("METHOD","getBytes");
				try{
					dispatchEvent(msg2,ex);
				}catch (RemoteException exc) {
					exc.printStackTrace();
				}
			}catch(RemoteException e){
				e.printStackTrace();
			}
		}else if(method.equals("addFilter")){
			// Holds the last bus failure; if both steps fail, the subscribe error replaces the
			// unsubscribe error.
			ConnectionException exc =null;
			//get the string than identify the new filter.
			Vector vp = (Vector)h.get("object");
			String filter =(String)vp.elementAt(0);
			try{
				//remove the actualFilter
				conn.removeSubscription(this,subs);
			}catch(SessionException e){
				exc=new ConnectionException(e.getMessage());
			}
			//calculate the new filter.
			String actualFilter = uid;
			// The old subject is kept for the reply because the stub is still listening under it;
			// after this, requests must use the new filter as their subject.
			uid = filter;
			subs = uid;
			try{
				conn.subscribe(this,subs);
			}catch(SessionException e){
				exc=new ConnectionException(e.getMessage());
			}
			Hashtable msg2 = new Hashtable();
			msg2.put("subject",actualFilter+":RESULT:"+stubId);
			msg2.put("METHOD","addFilter");
			if(exc != null){
				msg2.put("TYPE","EXCEPTION");
				try{
					dispatchEvent(msg2,exc);
				}catch(RemoteException ex) {
					ex.printStackTrace();
				}
			}else{
				msg2.put("TYPE","DYSPATCH");
				try{
					// The success payload is the old subject.
					dispatchEvent(msg2,actualFilter);
				}catch(RemoteException ex){
					ex.printStackTrace();
				}
			}
		}else if(method.equals("removeFilter")){
			// Same resubscription as addFilter; only the success reply differs, carrying RESULT
			// VOID instead of the old subject.
			ConnectionException exc =null;
			//get the string than identify the new filter.
			Vector vp = (Vector)h.get("object");
			String filter =(String)vp.elementAt(0);
			try{			
				//remove the actualFilter
				conn.removeSubscription(this,subs);
			}catch(SessionException e){
				exc=new ConnectionException(e.getMessage());
			}
			//calculate the new filter.
			String actualFilter = uid;
			uid = filter;
			subs = uid;
			try{
				conn.subscribe(this,subs);
			}catch(SessionException e){
				exc=new ConnectionException(e.getMessage());
			}
				
			Hashtable msg2 = new Hashtable();
			msg2.put("subject",actualFilter+":RESULT:"+stubId);
			msg2.put("METHOD","removeFilter");
			if(exc != null){
				msg2.put("TYPE","EXCEPTION");
				try{
					dispatchEvent(msg2,exc);
				}catch(RemoteException ex) {
					ex.printStackTrace();
				}
			}else{
				msg2.put("TYPE","DYSPATCH");
				msg2.put("RESULT","VOID");
				try{
					dispatchEvent(msg2);
				}catch(RemoteException ex){
					ex.printStackTrace();
				}
			}
		}
	
	
	}
	
	/**
	 * Drops this object's subscription and then closes the bus; a bus failure surfaces as
	 * ConnectionException.
	 */
	public void close() throws RemoteException{
		try{
			conn.removeSubscription(this,subs);
			Bus.close();
		}catch(SessionException e){
			throw new ConnectionException(e.getMessage());
		}
	}
	/**
	 * Obtains the bus for eref and subscribes again on the current subs, so it follows any earlier
	 * filter change.
	 */
	public void init() throws RemoteException {
		// initialize the connection
		conn = Bus.getBus(eref);
		try{
			conn.subscribe(this,subs);
		}catch(SessionException e){
			throw new ConnectionException(e.getMessage());
		}    
	}
	/**
	 * Returns a stub loaded from this object's reference, giving callers a proxy instead of the
	 * server object.
	 */
	public ERemote copy() throws RemoteException{
		return FileRegistry.loadStub(getERef());
	}
	
}
