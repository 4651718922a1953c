package ermi.samples.basictypes;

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

/** A stub class generated with Rmic tool which works on the client side of ERMI
* Communication is made thourgh an EventService. Each stub creates a subscription
* (its own unique Id) with the event service and wait for the messages of the remote 
* implementation.
*/
public class SpriteStub extends EventServer implements EFilter, RemoteEventListener, Sprite
	
{	
	private String subs;
	private Vector listeners = new Vector();
	private volatile boolean resultArrived = false;
	private volatile boolean exception = false;
	private volatile Object result;
	private String method, stubId;
	private int timeout;
	private int listener_cnt = 0;

	/**
		* Create a stub with its remote reference saved in the properties.
		@param props the context of the server
		@exception RemoteException if there a communication failure between 
		ermi and the event service
	*/ 
	public SpriteStub ( Properties props) throws RemoteException{
		super(props);
		uid = props.getProperty("CLASS_ID");
		className = "ermi.samples.basictypes.Sprite";
		stubId = UID.getUID();
		subs = uid+":RESULT:"+stubId;
		try{
			conn.subscribe(this,subs);
		}catch(SessionException e){
			throw new ConnectionException(e.getMessage());
		}
	}
	/**
		* Create an empty stub used by FileRegistry for Stubs restore operations
		@param props the context of the server
		@exception RemoteException if there a communication failure between 
		ermi and the event service
	*/
	public SpriteStub(Properties props, String enableByRegistry) throws RemoteException{
		super(props);
		uid = props.getProperty("CLASS_ID");
		className  = "ermi.samples.basictypes.Sprite";
		stubId = UID.getUID();
		subs = uid+":RESULT:"+stubId;
		conn = null;
	}
	/**
		* List to the events arriving from the Event Service Bus addressed
		* to this subscription. Release the returning messages by setting
		* result variable and resultArrived flag.
		@param msg the message arrived
	*/
	public void eventArrived(Hashtable msg){
		String res;
		
		method = (String)msg.get("METHOD");
		if(method.equals("getX")){
			result = msg.get("object");
			res = (String)msg.get("TYPE");
			if(res.equals("EXCEPTION"))
				exception = true;
			resultArrived = true;
		}else
		if(method.equals("setX")){
			result = msg.get("object");
			res = (String)msg.get("TYPE");
			if(res.equals("EXCEPTION"))
				exception = true;
			resultArrived = true;
		}
		else
		if(method.equals("addFilter")){
			result = msg.get("object");
			res = (String)msg.get("TYPE");
			if(res.equals("EXCEPTION"))
				exception = true;
			resultArrived = true;
		}
		else
		if(method.equals("removeFilter")){
			result = msg.get("object");
			res = (String)msg.get("TYPE");
			if(res.equals("EXCEPTION"))
				exception = true;
			resultArrived = true;
		}
	}
	
	public synchronized int getX()	throws RemoteException
	{
		Hashtable msg = new Hashtable();
		msg.put("subject",uid);
		msg.put("TYPE","DISPATCH");
		msg.put("STUBID",stubId);
		msg.put("METHOD","getX");
		resultArrived =  false;
		dispatchEvent(msg);
		timeout = 0;
		while(!resultArrived && timeout < Context.TIMEOUT){
			try{
				Thread.currentThread().sleep(Context.DELAY);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			timeout++;
		}
		if(exception){
			exception = false;
			throw (RemoteException)result;
		}
		if(!resultArrived){
			newSubject();
			throw new TimeoutException("Server is not alive");
		}
		return ((Integer)result).intValue();
	}
	public synchronized void setX(int x)	throws RemoteException
	{
		Hashtable msg = new Hashtable();
		msg.put("subject",uid);
		msg.put("TYPE","DISPATCH");
		msg.put("STUBID",stubId);
		msg.put("METHOD","setX");
		resultArrived =  false;
		Vector v = new Vector();
		v.add(new Integer(x));
		dispatchEvent(msg,v);
		timeout = 0;
		while(!resultArrived && timeout < Context.TIMEOUT){
			try{
					Thread.currentThread().sleep(Context.DELAY);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			timeout++;
		}
		if(exception){
			exception = false;
			throw (RemoteException)result;
		}
		if(!resultArrived){
			newSubject();
			throw new TimeoutException("Server is not alive");
		}
	}
	public synchronized String addFilter(String filter)	throws RemoteException{
		Hashtable msg = new Hashtable();
		msg.put("subject",uid);
		msg.put("TYPE","DISPATCH");
		msg.put("STUBID",stubId);
		msg.put("METHOD","addFilter");
		resultArrived =  false;
		Vector v = new Vector();
		v.add(filter);
		dispatchEvent(msg,v);
		timeout = 0;
		while(!resultArrived && timeout < Context.TIMEOUT){
			try{
					Thread.currentThread().sleep(Context.DELAY);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			timeout++;
		}
		if(exception){
			exception = false;
			throw (RemoteException)result;
		}
		if(!resultArrived){
			newSubject();
			throw new TimeoutException("Server is not alive");
		}
		return (String)result;
	}
	public synchronized void removeFilter(String filter)	throws RemoteException{
		Hashtable msg = new Hashtable();
		msg.put("subject",uid);
		msg.put("TYPE","DISPATCH");
		msg.put("STUBID",stubId);
		msg.put("METHOD","removeFilter");
		resultArrived =  false;
		Vector v = new Vector();
		v.add(filter);
		dispatchEvent(msg,v);
		timeout = 0;
		while(!resultArrived && timeout < Context.TIMEOUT){
			try{
					Thread.currentThread().sleep(Context.DELAY);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			timeout++;
		}
		if(exception){
			exception = false;
			throw (RemoteException)result;
		}
		if(!resultArrived){
			newSubject();
			throw new TimeoutException("Server is not alive");
		}
	}
	public void removeFilter()	throws RemoteException{ 
	}
	public void close() throws RemoteException{
		if(conn != null){
			try{
				conn.removeSubscription(this,subs);
				Bus.close();
				conn = null;
			}catch(SessionException e){
				throw new ConnectionException(e.getMessage());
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

	public void init() throws RemoteException{
		conn = Bus.getBus(eref);
		try{
			conn.subscribe(this,subs);
		}catch(SessionException e){
			throw new ConnectionException(e.getMessage());
		}
	}

	/**
		* conn is transient: the stub written keeps its own subscription.
	*/
	private void writeObject(ObjectOutputStream s)throws IOException{
		s.defaultWriteObject();
	}
	/**
		* Before restoring the object re-initialize it transients
	*/
	private void readObject(ObjectInputStream s)
		throws IOException, ClassNotFoundException{
		try{
			s.defaultReadObject();
			init(); //try to open  the connection with the remote object
		}
		catch(RemoteException e){
			throw new IOException(e.getMessage());
		}
	}
	
	public boolean equals(Object other){
		if (!(other instanceof ERemote)) return false;
		return ((ERemote)other).getERef().equals(this.getERef());
	}

	public int hashCode(){
		return getERef().hashCode();
	}
	
	public ERemote copy() throws RemoteException{
		return FileRegistry.loadStub(this.getERef());
	}

	
}
