/*
 * Dispatches bus messages to a Place on the server side. It subscribes to a subject equal to its
 * uid. eventArrived reads METHOD and STUBID from each message, calls the matching Place method
 * that the subclass implements, and publishes the reply on uid:RESULT:stubId, which is the subject
 * the calling stub listens on. A RemoteException from a call is sent back with TYPE EXCEPTION
 * instead of a result. getBytes answers on a RESULTDYNAMIC subject, and the two filter requests
 * move the subscription to a new uid that later requests must use.
 */
package ermi.samples.reference;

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

public abstract class PlaceSkel extends EventServer implements RemoteEventListener,	Place
{
	/**
	 * These hold the METHOD and STUBID of the message being handled and are overwritten by every
	 * incoming event.
	 */
	String method;
	Hashtable msg = new Hashtable();
	String stubId;
	/**
	 * This is the subject the skeleton listens on. It starts equal to uid and is replaced by
	 * addFilter and removeFilter.
	 */
	String subs;
	
	public PlaceSkel(Properties env) throws RemoteException
	{
		super(env);
		// Each instance gets a fresh uid, and stubs publish their requests with this value as the
		// subject.
		this.uid = UID.getUID();
		this.subs = uid;
		this.className= "ermi.samples.reference.Place"; 
		try{
			conn.subscribe((RemoteEventListener)this, subs);
		} catch(SessionException se){
			throw new ConnectionException(se.getMessage());
		}
	}
	
//RemoteEventListener 
	public void eventArrived(Hashtable msg)
	{
		Hashtable hash;
		method = (String)msg.get("METHOD");
		stubId = (String)msg.get("STUBID");
		if(method.equals("join")){
			try{
				// The argument arrives as the first element of the Vector under "object", which is
				// how PlaceStub.join packs it.
				join((User)((Vector)msg.get("object")).elementAt(0));
				hash = new Hashtable();
				// Replies go to uid:RESULT:stubId. For example, uid "abc" and stub id "7" give
				// "abc:RESULT:7", which only the requesting stub subscribes to.
				hash.put("subject", uid+":"+"RESULT"+":"+stubId);
				hash.put("TYPE", "DISPATCH");
				hash.put("METHOD","join");
				// RESULT VOID marks a reply to a call that returns nothing.
				hash.put("RESULT","VOID");
				try{
					dispatchEvent(hash);  
				}
				catch(RemoteException re){
					re.printStackTrace();
				}
			}
			catch(RemoteException remEx){
				// The caught exception is passed to dispatchEvent with the EXCEPTION reply, and
				// PlaceStub rethrows the object it reads from that reply.
				hash = new Hashtable();
				hash.put("subject", uid+":"+"RESULT"+":"+stubId);
				hash.put("TYPE", "EXCEPTION");
				hash.put("METHOD","join");
				try{
					dispatchEvent(hash, remEx); 
				}
				catch(RemoteException re){
					re.printStackTrace();
				}
			}
		}
		else if(method.equals("leave")){
			try{
				// This uses the same reply pattern as join, so the "Not Found" thrown by
				// PlaceImpl.leave reaches the caller as an EXCEPTION reply.
				leave((User)((Vector)msg.get("object")).elementAt(0));
				hash = new Hashtable();
				hash.put("subject", uid+":"+"RESULT"+":"+stubId);
				hash.put("TYPE", "DISPATCH");
				hash.put("METHOD","leave");
				hash.put("RESULT","VOID");
				try{
					dispatchEvent(hash);  
				}
				catch(RemoteException re){
					re.printStackTrace();
				}
			}
			catch(RemoteException remEx){
				hash = new Hashtable();
				hash.put("subject", uid+":"+"RESULT"+":"+stubId);
				hash.put("TYPE", "EXCEPTION");
				hash.put("METHOD","leave");
				try{
					dispatchEvent(hash, remEx); 
				}
				catch(RemoteException re){
					re.printStackTrace();
				}
			}
		}
		else if(method.equals("getUsers")){
			try{
				Vector result = getUsers();
				hash = new Hashtable();
				hash.put("subject", uid+":"+"RESULT"+":"+stubId);
				hash.put("TYPE", "DISPATCH");
				hash.put("METHOD","getUsers");
				try{
					// The Vector returned by getUsers is sent as the reply payload, so this reply
					// has no RESULT VOID marker.
					dispatchEvent(hash, result);  
				}
				catch(RemoteException re){
					re.printStackTrace();
				}
			}
			catch(RemoteException remEx){
				hash = new Hashtable();
				hash.put("subject", uid+":"+"RESULT"+":"+stubId);
				hash.put("TYPE", "EXCEPTION");
				hash.put("METHOD","getUsers");
				try{
					dispatchEvent(hash, remEx); 
				}
				catch(RemoteException re){
					re.printStackTrace();
				}
			}
		}
		//INFRAESTRUCTURE
		//COMUNICACION POR STREAMING de RESULTADOS (getBytes ->RESULTDYNAMIC)
		else if(method.equals("getBytes")){
			try{
				// This serves the bytes of the stub class file under class_store, on a
				// RESULTDYNAMIC subject rather than a RESULT one.
				String stub = Rmic.getClassName(className);
				byte[] result = getBytes(class_store+stub+"Stub.class");
				hash = new Hashtable();
				hash.put("subject", uid+":"+"RESULTDYNAMIC"+":"+stubId);
				hash.put("TYPE", "DYSPATCH");
				hash.put("METHOD","getBytes");
				dispatchEvent(hash, result);
			}
			catch(IOException ioEx){
				hash = new Hashtable();
				hash.put("subject", uid+":"+"RESULTDYNAMIC"+":"+stubId);
				hash.put("TYPE", "EXCEPTION");
				hash.put("METHOD","getBytes");
				try{
					dispatchEvent(hash, ioEx); 
				}
				catch(RemoteException re){
					re.printStackTrace();
				}
			}
			catch(RemoteException remEx){
				// If sending the bytes fails with a RemoteException, the error is only printed and
				// the caller gets no reply.
				remEx.printStackTrace();
			}
		}
		//FILTER
		else if(method.equals("addFilter")){
			ConnectionException ce = null;
			// The first argument becomes the new uid and subject. From then on, the skeleton stops
			// hearing requests that are sent to the old uid.
			String ior = (String)((Vector)msg.get("object")).elementAt(0);
			try{
				conn.removeSubscription((RemoteEventListener)this, subs);
			}
			catch(SessionException se){
				// A failure in the unsubscribe or the subscribe is recorded in ce, with the later
				// one overwriting the earlier. The uid switch goes ahead either way.
				ce = new ConnectionException(se.getMessage());
			}
			// The old uid is kept because the reply must go to the subject that was built from it
			// when the request was made.
			String uid_anterior = uid;
			uid = ior;
			subs = uid;
			try{
				conn.subscribe((RemoteEventListener)this, subs);
			}
			catch(SessionException se){
				ce = new ConnectionException(se.getMessage());
			}
			hash = new Hashtable();
			hash.put("subject", uid_anterior+":"+"RESULT"+":"+stubId);
			hash.put("METHOD","addFilter");
			if(ce != null){
				hash.put("TYPE", "EXCEPTION");
				try{
					dispatchEvent(hash, ce); 
				}
				catch(RemoteException re){
					re.printStackTrace();
				}
			}
			else{
				hash.put("TYPE", "DYSPATCH");
				try{
					// On success the old uid is the result, and PlaceStub.addFilter returns it as
					// a String.
					dispatchEvent(hash, uid_anterior);  
				}
				catch(RemoteException re){
					re.printStackTrace();
				}
			}
		}
		else if(method.equals("removeFilter")){
			ConnectionException ce = null;
			// This performs the same subscription switch as addFilter, but it replies with RESULT
			// VOID instead of the old uid.
			String ior = (String)((Vector)msg.get("object")).elementAt(0);
			try{
				conn.removeSubscription((RemoteEventListener)this, subs);
			}
			catch(SessionException se){
				ce = new ConnectionException(se.getMessage());
			}
			String uid_anterior = uid;
			uid = ior;
			subs = uid;
			try{
				conn.subscribe((RemoteEventListener)this, subs);
			}
			catch(SessionException se){
				ce = new ConnectionException(se.getMessage());
			}
			hash = new Hashtable();
			hash.put("subject", uid_anterior+":"+"RESULT"+":"+stubId);
			hash.put("METHOD","removeFilter");
			if(ce != null){
				hash.put("TYPE", "EXCEPTION");
				try{
					dispatchEvent(hash, ce); 
				}
				catch(RemoteException re){
					re.printStackTrace();
				}
			}
			else{
				hash.put("TYPE", "DYSPATCH");
				hash.put("RESULT","VOID");
				try{
					dispatchEvent(hash);  
				}
				catch(RemoteException re){
					re.printStackTrace();
				}
			}
		}
	}

	//INICIALIZACIONES
	public void close() throws RemoteException 
	{
		try{
			conn.removeSubscription((RemoteEventListener)this, subs);
			Bus.close();
		}
		catch(SessionException se){
			throw new ConnectionException(se.getMessage());
		}
	}

	/**
	 * This reconnects through Bus.getBus with eref and subscribes on the current subs, which after
	 * a filter change is the new uid.
	 */
	public void init() throws RemoteException 
	{
		conn = Bus.getBus(this.eref);
	  	try{
	  		conn.subscribe((RemoteEventListener)this, subs);
	  	}
	  	catch(SessionException se){
	  		throw new ConnectionException(se.getMessage());
	  	}
	}
	  	 
	/**
	 * Callers receive a stub loaded from this object's reference, not the skeleton itself.
	 */
	public ERemote copy() throws RemoteException 
	{
		return FileRegistry.loadStub(this.getERef());
	}

}
