/*
 * Acts as the client-side proxy for Place and EFilter over the event bus. Each call publishes a
 * message whose subject is uid (the CLASS_ID from env), carrying STUBID and METHOD, and then polls
 * until eventArrived records the reply. The stub listens on uid:RESULT:stubId, which is the
 * subject PlaceSkel answers on. The fields result, exception and resultArrived carry each answer
 * from eventArrived to the waiting call, and the calls are synchronized, so one stub waits on one
 * request at a time. After a timeout the stub moves to a fresh reply subject, and a deserialized
 * stub reconnects through init.
 */
package ermi.samples.reference;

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

public class PlaceStub extends EventServer implements RemoteEventListener, Place, EFilter
{
    private String subs;
	
	private Vector listeners;
	
	/**
	 * These are volatile because eventArrived, which takes no lock, writes them while a
	 * synchronized call polls them.
	 */
	private volatile boolean resultArrived = false;
	private volatile boolean exception = false;
	private volatile Object result;
	private String method;
	private String stubId;
	/**
	 * This counts polling rounds, not milliseconds, and each call resets it to zero before
	 * waiting.
	 */
	private int timeout;
	private int listener_cnt = 0;
	
	public PlaceStub(Properties env) throws RemoteException
	{
		super(env);
		listeners = new Vector();
		// CLASS_ID is used as the subject of every request, so it must equal the uid of the
		// PlaceSkel being called.
		this.uid = env.getProperty("CLASS_ID");
		this.className= "ermi.samples.reference.Place"; 
		this.stubId = UID.getUID();
		// For example, CLASS_ID "p1" and stub id "s9" give the reply subject "p1:RESULT:s9".
		this.subs = uid+":"+"RESULT"+":"+stubId;
		try{
			conn.subscribe((RemoteEventListener)this, subs);
		}
		catch(SessionException se){
			throw new ConnectionException(se.getMessage());
		}
	}

	// Builds the stub without a bus connection
	public PlaceStub(Properties env, String nada) throws RemoteException
	{
		super(env);
		listeners = new Vector();
		this.uid = env.getProperty("CLASS_ID");
		this.className= "ermi.samples.reference.Place"; 
		this.stubId = UID.getUID();
		this.subs = uid+":"+"RESULT"+":"+stubId;
		// conn stays null until init runs, and while it is null close skips the unsubscribe.
		conn=null;
	}

//RemoteEventListener
	public void eventArrived(Hashtable msg)
    {
    	method = (String)msg.get("METHOD");
		// Every branch follows the same steps. The payload goes into result, the exception flag is
		// set for TYPE EXCEPTION, and resultArrived is written last so the waiting call finds
		// result already set. A METHOD not listed here leaves all three fields unchanged.
		if(method.equals("join")){
			result = msg.get("object");
			String type = (String)msg.get("TYPE");
			if(type.equals("EXCEPTION"))
				exception = true;
			resultArrived = true;
		}
		else if(method.equals("leave")){
			result = msg.get("object");
			String type = (String)msg.get("TYPE");
			if(type.equals("EXCEPTION"))
				exception = true;
			resultArrived = true;
		}
		else if(method.equals("getUsers")){
					result = msg.get("object");
					String type = (String)msg.get("TYPE");
					if(type.equals("EXCEPTION"))
						exception = true;
					resultArrived = true;
		}
		//FILTER
		else if(method.equals("addFilter")){
			result = msg.get("object");
			String type = (String)msg.get("TYPE");
			if(type.equals("EXCEPTION"))
				exception = true;
			resultArrived = true;
		}
		else if(method.equals("removeFilter")){
			result = msg.get("object");
			String type = (String)msg.get("TYPE");
			if(type.equals("EXCEPTION"))
				exception = true;
			resultArrived = true;
		}
    }
//Place
	public synchronized void join(User user) throws RemoteException
	{
		Hashtable hash = new Hashtable();
		hash.put("subject", uid);
		hash.put("TYPE", "DISPATCH");
		hash.put("STUBID", stubId);
		hash.put("METHOD","join");
		// resultArrived is cleared before dispatch so that only a reply arriving after this point
		// ends the wait.
		resultArrived = false;
		Vector u = new Vector();
		// The user is sent as user.copy() inside a Vector, which PlaceSkel unpacks with
		// elementAt(0).
		u.add(user.copy());
		dispatchEvent(hash, u); 
		timeout = 0;
		// The wait lasts at most Context.TIMEOUT rounds of Context.DELAY ms. For example, if
		// TIMEOUT were 50 and DELAY 100, the wait would end after about 5 seconds.
		while (!resultArrived && (timeout<Context.TIMEOUT)){
			try{       
				Thread.currentThread();
				Thread.sleep(Context.DELAY);     //ms timeout
        	}catch(InterruptedException ie){
        		ie.printStackTrace();
        	}
        	timeout++;
		}
		// exception is checked before resultArrived and reset here so the next call starts clear.
		// result then holds the RemoteException sent by the server.
		if(exception){
			exception = false;
			throw (RemoteException)result;
		}
		else if (!resultArrived){
			// newSubject runs before the throw so that the stub can still be used for later calls.
			newSubject();
			throw new TimeoutException("Server is not alive");
		}
	}

	/**
	 * Uses the same request, wait and error steps as join, with METHOD set to leave.
	 */
	public synchronized void leave(User user) throws RemoteException
	{
		Hashtable hash = new Hashtable();
		hash.put("subject", uid);
		hash.put("TYPE", "DISPATCH");
		hash.put("STUBID", stubId);
		hash.put("METHOD","leave");
		resultArrived = false;
		Vector u = new Vector();
		u.add(user.copy());
		dispatchEvent(hash, u); 
		timeout = 0;
		while (!resultArrived && (timeout<Context.TIMEOUT)){
			try{       
				Thread.currentThread();
				Thread.sleep(Context.DELAY);     //ms timeout
        	}catch(InterruptedException ie){
        		ie.printStackTrace();
        	}
        	timeout++;
		}
		if(exception){
			exception = false;
			throw (RemoteException)result;
		}
		else if (!resultArrived){
			newSubject();
			throw new TimeoutException("Server is not alive");
		}
	}

	public synchronized Vector getUsers() throws RemoteException 
	{
		Hashtable hash = new Hashtable();
		hash.put("subject", uid);
		hash.put("TYPE", "DISPATCH");
		hash.put("STUBID", stubId);
		hash.put("METHOD","getUsers");
		resultArrived = false;
		// No argument Vector is sent, and the reply payload is the server's copy of its user list.
		dispatchEvent(hash);  
		timeout = 0;
		while (!resultArrived && (timeout<Context.TIMEOUT)){
			try{       
				Thread.currentThread();
				Thread.sleep(Context.DELAY);     //ms timeout
        	}catch(InterruptedException ie){
        		ie.printStackTrace();
        	}
        	timeout++;
		}
		if(exception){
			exception = false;
			throw (RemoteException)result;
		}
		else if (!resultArrived){
			newSubject();
			throw new TimeoutException("Server is not alive");
		}
		return (Vector)result;
	}
	
//EFilter
	public synchronized String addFilter(String query) throws RemoteException
	{
		Hashtable hash = new Hashtable();
		hash.put("subject", uid);
		hash.put("TYPE", "DISPATCH");
		hash.put("STUBID", stubId);
		hash.put("METHOD","addFilter");
		resultArrived = false;
		Vector q = new Vector();
		q.add(query);
		dispatchEvent(hash, q); 
		timeout = 0;
		while (!resultArrived && (timeout<Context.TIMEOUT)){
			try{    
				Thread.currentThread();
				Thread.sleep(Context.DELAY);     //ms timeout
        	}catch(InterruptedException ie){
        		ie.printStackTrace();
        	}
        	timeout++;
		}
		if(exception){
			exception = false;
			throw (RemoteException)result;
		}
		else if (!resultArrived){
			newSubject();
			throw new TimeoutException("Server is not alive");
		}
		return (String)result;
	}

	/**
	 * Triggers the same server-side switch as addFilter, but no value comes back.
	 */
	public synchronized void removeFilter(String query) throws RemoteException 
	{
		Hashtable hash = new Hashtable();
		hash.put("subject", uid);
		hash.put("TYPE", "DISPATCH");
		hash.put("STUBID", stubId);
		hash.put("METHOD","removeFilter");
		resultArrived = false;
		Vector q = new Vector();
		q.add(query);
		dispatchEvent(hash, q); 
		timeout = 0;
		while (!resultArrived && (timeout<Context.TIMEOUT)){
			try{       
				Thread.currentThread();
				Thread.sleep(Context.DELAY);     //ms timeout
        	}catch(InterruptedException ie){
        		ie.printStackTrace();
        	}
        	timeout++;
		}
		if(exception){
			exception = false;
			throw (RemoteException)result;
		}
		else if (!resultArrived){
			newSubject();
			throw new TimeoutException("Server is not alive");
		}
	}

	public void removeFilter() throws RemoteException {}
	
	
//INICIALIZACIONES
	public void close() throws RemoteException 
	{
		// The null check makes a second close, or a close on a stub built without a connection, do
		// nothing.
		if(conn != null){ 
			try{
				conn.removeSubscription((RemoteEventListener)this, subs);
				Bus.close();
				conn=null;
			}
			catch(SessionException se){
				throw new ConnectionException(se.getMessage());
			}
		}
	}

	// After a timeout the stub listens on a new subject, so a late reply can't answer the next call.
	private void newSubject() throws RemoteException{
		stubId=UID.getUID();
		try{
			// The old subs is unsubscribed first, before it is rebuilt from the new stubId.
			conn.removeSubscription(this,subs);
			subs=uid+":RESULT:"+stubId;
			conn.subscribe(this,subs);
		}catch(SessionException e){throw new ConnectionException(e.getMessage());}
	}

	
	/**
	 * Connects through Bus.getBus with eref and subscribes on the current reply subject.
	 * readObject relies on this to reconnect a deserialized stub.
	 */
	public void init() throws RemoteException 
	{
		this.conn = Bus.getBus(this.eref);
	 	try{
	 		conn.subscribe((RemoteEventListener)this, subs);
		}
		catch(SessionException se){
			throw new ConnectionException(se.getMessage());
		}
	}
	 	 
	private void writeObject(ObjectOutputStream s) throws IOException
	{
		// conn is transient: the stub written keeps its own subscription.
		s.defaultWriteObject();
	}
	
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
	{
		try{
	 		s.defaultReadObject();
	 		// init runs after the fields are restored so the new copy subscribes on the restored
	 		// reply subject. A RemoteException is wrapped in an IOException to fit readObject's
	 		// declared exceptions.
	 		init();
	 	}
	 	catch(RemoteException re){
	 		throw new IOException(re.getMessage());
	 	}
	}

	/**
	 * A stub is equal to any ERemote that has an equal reference, and hashCode uses the same
	 * reference so the two stay consistent.
	 */
	public boolean equals(Object o)
	{
		if (!(o instanceof ERemote)) return false;
		return ((ERemote)o).getERef().equals(this.getERef());
	}

	public int hashCode(){
		return getERef().hashCode();
	}

	/**
	 * Returns a new stub loaded from the same reference.
	 */
	public ERemote copy() throws RemoteException
 	{
 		return FileRegistry.loadStub(this.getERef());
 	}
}
