package ermi.samples.basictypes;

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

//Skeleton is a class used by the ERMI server to create a Skeleton for a particular remote object.

public  abstract class SpriteSkel extends EventServer implements RemoteEventListener, Sprite
	
{
	Hashtable msg = new Hashtable();
	String subs,method, stubId;
	/**
		* Create a Skeleton
		@param props the context of the server
		@exception RemoteException if there is a communication failure
	*/ 
	public SpriteSkel (Properties props)
		throws RemoteException
	{
		super(props);
		uid = UID.getUID();
		subs = uid;
		className = "ermi.samples.basictypes.Sprite";
		try{
			conn.subscribe(this,subs);
		}catch(SessionException e){
			throw new ConnectionException(e.getMessage());
		}
	}
	/**
		* This method is called when a remote client invokes a method on the object.
		* The method demultiplexes the incoming request.
		* Unmarshall parameters if necessary, do the up call, call the right method
		* and create the reply.
		@param msg the event received from the remote client.
	*/
	
	public void eventArrived(Hashtable msg){
		Vector v;
		this.method = (String)msg.get("METHOD");
		this.stubId= (String)msg.get("STUBID");
			if(method.equals("getX")){
				try{
					int result = getX();
					Integer tmp = new Integer(result);
					Hashtable m = new Hashtable();
					m.put("subject",uid+":RESULT:"+stubId);
					m.put("TYPE","DISPATCH");
					m.put("METHOD","getX");
					try{
						dispatchEvent(m,tmp);
					}catch(RemoteException e){
						e.printStackTrace();
					}
				}catch(RemoteException e){
					Hashtable m = new Hashtable();
					m.put("subject",uid+":RESULT:"+stubId);
					m.put("TYPE","EXCEPTION");
					m.put("METHOD","getX");
					try{
						dispatchEvent(m,e);
					}catch(RemoteException ex){
						ex.printStackTrace();
					}
				}
			}else
			if(method.equals("setX")){
				try{
					v = (Vector)msg.get("object");
					setX(((Integer)v.elementAt(0)).intValue());
					Hashtable m = new Hashtable();
					m.put("subject",uid+":RESULT:"+stubId);
					m.put("TYPE","DISPATCH");
					m.put("METHOD","setX");
					m.put("RESULT","VOID");
					try{
						dispatchEvent(m);
					}catch(RemoteException e){
						e.printStackTrace();
					}
				}catch(RemoteException e){
					Hashtable m = new Hashtable();
					m.put("subject",uid+":RESULT:"+stubId);
					m.put("TYPE","EXCEPTION");
					m.put("METHOD","setX");
					try{
						dispatchEvent(m,e);
					}catch(RemoteException ex){
						ex.printStackTrace();
					}
				}
			}
			else if(method.equals("getBytes")){
				try{
					String tmp = Rmic.getClassName(className);
					byte[] result = getBytes(class_store+tmp+"Stub.class");
					Hashtable m = new Hashtable();
					m.put("subject",uid+":RESULTDYNAMIC:"+stubId);
					m.put("TYPE","DYSPATCH");
					m.put("METHOD","getBytes");
					dispatchEvent(m,result);
				}catch(IOException e){
					Hashtable m = new Hashtable();
					m.put("subject",uid+":RESULTDYNAMIC:"+stubId);
					m.put("TYPE","EXCEPTION");
					m.put("METHOD","getBytes");
					try{
						dispatchEvent(m,e);
					}catch(RemoteException ex){
						ex.printStackTrace();
					}
				}catch(RemoteException ex){
					ex.printStackTrace();
				}
			}
			else if(method.equals("addFilter")){
				ConnectionException ce = null;
				v = (Vector)msg.get("object");
				String filter = (String)v.elementAt(0);
				try{
					conn.removeSubscription(this,subs);
				}catch(SessionException e){
					ce = new ConnectionException(e.getMessage());
				}
				// re-subscribe under the new id; the reply goes to the previous subject
				String oldUid = uid;
				uid = filter;
				subs = uid;
				try{
					conn.subscribe(this,subs);
				}catch(SessionException e){
					ce = new ConnectionException(e.getMessage());
				}
				Hashtable m = new Hashtable();
				m.put("subject",oldUid+":RESULT:"+stubId);
				m.put("METHOD","addFilter");
				if(ce != null){
					m.put("TYPE","EXCEPTION");
					try{
						dispatchEvent(m,ce);
					}catch(RemoteException ex){
						ex.printStackTrace();
					}
				}else{
					m.put("TYPE","DYSPATCH");
					try{
						dispatchEvent(m,oldUid);
					}catch(RemoteException ex){
						ex.printStackTrace();
					}
				}
			}
			else if(method.equals("removeFilter")){
				ConnectionException ce = null;
				v = (Vector)msg.get("object");
				String filter = (String)v.elementAt(0);
				try{
					conn.removeSubscription(this,subs);
				}catch(SessionException e){
					ce = new ConnectionException(e.getMessage());
				}
				// re-subscribe under the given id; the reply goes to the previous subject
				String oldUid = uid;
				uid = filter;
				subs = uid;
				try{
					conn.subscribe(this,subs);
				}catch(SessionException e){
					ce = new ConnectionException(e.getMessage());
				}
				Hashtable m = new Hashtable();
				m.put("subject",oldUid+":RESULT:"+stubId);
				m.put("METHOD","removeFilter");
				if(ce != null){
					m.put("TYPE","EXCEPTION");
					try{
						dispatchEvent(m,ce);
					}catch(RemoteException ex){
						ex.printStackTrace();
					}
				}else{
					m.put("TYPE","DYSPATCH");
					m.put("RESULT","VOID");
					try{
						dispatchEvent(m);
					}catch(RemoteException ex){
						ex.printStackTrace();
					}
				}
			}
	}
	/**
		* Close the connection with the remote object in the server side.
		@exception RemoteException if there is a communication failure.
	*/
	public void close() throws RemoteException{ //close the connection with the remote object
		try{
			conn.removeSubscription(this,subs);
			Bus.close();
		}catch(SessionException e){
			throw new ConnectionException(e.getMessage());
		}
	}
	/**
		* Get the connection with the EventService.
		@exception RemoteException if there is a communication failure.
	*/
	public void init() throws RemoteException{
		conn = Bus.getBus(eref);
		try{
			conn.subscribe(this,subs);
		}catch(SessionException e){
			throw new ConnectionException(e.getMessage());
		}
	}
	/**
		* Method called when client application wants a new reference to this object
		*/
	public ERemote copy() throws RemoteException{
		return FileRegistry.loadStub(this.getERef());
	}

	
}
