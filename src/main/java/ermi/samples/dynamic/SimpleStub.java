package ermi.samples.dynamic;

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
 * Client proxy. Each call sends an event to uid carrying STUBID, then polls until eventArrived
 * sets resultArrived or Context.TIMEOUT polls pass. Calls share the result fields, so a stub's
 * calls are synchronized.
 */
public class SimpleStub extends EventServer implements RemoteEventListener,
		Simple, EFilter {

	// Subscription to the result events
	private String subs;

	private Vector listeners = new Vector();

	// A boolean to wait until the result arrives
	private volatile boolean resultArrived = false;

	// A boolean to know if the result event is an exception
	private volatile boolean exception = false;

	// Store the result to the object
	private volatile Object result;

	// Store the method name
	private String method;

	// Generate a unique identifier to a stub
	private String stubId;

	// Timeout
	private int timeout;

	private int listener_cnt = 0;

	public SimpleStub(Properties p) throws RemoteException {
		super(p);

		/* If we specify a uid for the object takes this and not the one
		 from the EventServer constructor */
		uid = p.getProperty("CLASS_ID");
		className = "ermi.samples.dynamic.Simple";
		stubId = UID.getUID();

		// Subscrition to the result event
		subs = uid + ":RESULT:" + stubId;
		try {
			conn.subscribe(this, subs);
		} catch (SessionException e) {
			throw new ConnectionException(e.getMessage());
		}
	}

	// Second constructor, does not subscribe to the event service
	public SimpleStub(Properties p, String id) throws RemoteException {
		super(p);
		uid = p.getProperty("CLASS_ID");
		className = "ermi.samples.dynamic.Simple";
		stubId = UID.getUID();

		// Subscrition to the result event
		subs = uid + ":RESULT:" + stubId;

		// Make the Event Server null
		conn = null;
	}

	/**
	 * result is stored before resultArrived is set, so the polling call reads the matching reply.
	 * The exception flag is cleared only when a call throws.
	 */
	public void eventArrived(Hashtable event) {
		method = (String) event.get("METHOD");
		if (method.equals("concat")) {
			result = event.get("object");
			if (((String) event.get("TYPE")).equals("EXCEPTION"))
				exception = true;
			resultArrived = true;
		} else if (method.equals("setEdad")) {
			result = event.get("object");
			if (((String) event.get("TYPE")).equals("EXCEPTION"))
				exception = true;
			resultArrived = true;
		} else if (method.equals("getEdad")) {
			result = event.get("object");
			if (((String) event.get("TYPE")).equals("EXCEPTION"))
				exception = true;
			resultArrived = true;

		} else if (method.equals("addFilter")) {
			result = event.get("object");
			if (((String) event.get("TYPE")).equals("EXCEPTION"))
				exception = true;
			resultArrived = true;

		} else if (method.equals("removeFilter")) {
			result = event.get("object");
			if (((String) event.get("TYPE")).equals("EXCEPTION"))
				exception = true;
			resultArrived = true;
		}
	}

	public synchronized String concat(Integer i, String s, Integer n) throws RemoteException {
		Hashtable msg = new Hashtable();
		msg.put("subject", uid);
		msg.put("TYPE", "DISPATCH");
		msg.put("STUBID", stubId);
		msg.put("METHOD", "concat");
		// Reset before dispatch, because a reply can arrive before the wait loop starts; resetting
		// later would drop it.
		resultArrived = false;
		Vector vec = new Vector();
		vec.add(i);
		vec.add(s);
		vec.add(n);
		this.dispatchEvent(msg, vec);
		timeout = 0;
		// Waits at most TIMEOUT × DELAY ms; with TIMEOUT 100 and DELAY 50 that is 5 s.
		while ((!resultArrived) && (timeout < Context.TIMEOUT)) {
			try {
				Thread.currentThread();
				Thread.sleep(Context.DELAY);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			timeout++;
		}
		// An exception reply is checked first and thrown before any timeout test.
		if (exception) {
			exception = false;
			// The skeleton sends the thrown RemoteException itself as the payload.
			throw (RemoteException) result;
		} else if (!resultArrived){
			newSubject();
			throw new TimeoutException("Server is not alive");
		}
		else
			return (String) result;
	}

	public synchronized void setEdad(String e) throws RemoteException {
		Hashtable msg = new Hashtable();
		msg.put("subject", uid);
		msg.put("TYPE", "DISPATCH");
		msg.put("STUBID", stubId);
		msg.put("METHOD", "setEdad");
		resultArrived = false;
		Vector vec = new Vector();
		vec.add(e);
		this.dispatchEvent(msg, vec);
		timeout = 0;
		while ((!resultArrived) && (timeout < Context.TIMEOUT)) {
			try {
				Thread.currentThread();
				Thread.sleep(Context.DELAY);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			timeout++;
		}
		if (exception) {
			exception = false;
			throw (RemoteException) result;
		} else if (!resultArrived){
			newSubject();
			throw new TimeoutException("Server is not alive");
		}
	}

	public synchronized String getEdad() throws RemoteException {
		Hashtable msg = new Hashtable();
		msg.put("subject", uid);
		msg.put("TYPE", "DISPATCH");
		msg.put("STUBID", stubId);
		msg.put("METHOD", "getEdad");
		resultArrived = false;
		// getEdad takes no arguments, so no Vector is sent.
		this.dispatchEvent(msg);
		timeout = 0;
		while ((!resultArrived) && (timeout < Context.TIMEOUT)) {
			try {
				Thread.currentThread();
				Thread.sleep(Context.DELAY);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			timeout++;
		}
		if (exception) {
			exception = false;
			throw (RemoteException) result;
		} else if (!resultArrived){
			newSubject();
			throw new TimeoutException("Server is not alive");
		}
		else
			return (String) result;
	}

	/**
	 * The parameter uid shadows the field, which is why this.uid addresses the server. Returns the
	 * server's previous uid, and this stub keeps its subscription under that old uid.
	 */
	public synchronized String addFilter(String uid) throws RemoteException {
		Hashtable msg = new Hashtable();
		msg.put("subject", this.uid);
		msg.put("TYPE", "DISPATCH");
		msg.put("STUBID", stubId);
		msg.put("METHOD", "addFilter");
		resultArrived = false;
		Vector vec = new Vector();
		vec.add(uid);
		this.dispatchEvent(msg, vec);
		timeout = 0;
		while ((!resultArrived) && (timeout < Context.TIMEOUT)) {
			try {
				Thread.currentThread();
				Thread.sleep(Context.DELAY);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			timeout++;
		}
		if (exception) {
			exception = false;
			throw (RemoteException) result;
		} else if (!resultArrived){
			newSubject();
			throw new TimeoutException("Server is not alive");
		}
		else
			return (String) result;
	}

	/**
	 * Same exchange as addFilter, but the reply carries no value.
	 */
	public synchronized void removeFilter(String uid) throws RemoteException {
		Hashtable msg = new Hashtable();
		msg.put("subject", this.uid);
		msg.put("TYPE", "DISPATCH");
		msg.put("STUBID", stubId);
		msg.put("METHOD", "removeFilter");
		resultArrived = false;
		Vector vec = new Vector();
		vec.add(uid);
		this.dispatchEvent(msg, vec);
		timeout = 0;
		while ((!resultArrived) && (timeout < Context.TIMEOUT)) {
			try {
				Thread.currentThread();
				Thread.sleep(Context.DELAY);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			timeout++;
		}
		if (exception) {
			exception = false;
			throw (RemoteException) result;
		} else if (!resultArrived){
			newSubject();
			throw new TimeoutException("Server is not alive");
		}
	}

	// Need to do nothing
	public void removeFilter() throws RemoteException {
	}

	public void close() throws RemoteException {
		if (conn != null)
			try {
				conn.removeSubscription(this, subs);
				Bus.close();
				// Setting conn to null makes a second close do nothing.
				conn = null;
			} catch (SessionException e) {
				throw new ConnectionException(e.getMessage());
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

	public void init() throws RemoteException {
		conn = Bus.getBus(eref);
		try {
			conn.subscribe(this, subs);
		} catch (SessionException e) {
			throw new ConnectionException(e.getMessage());
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// conn is transient: the stub written keeps its own subscription.
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		try {
			in.defaultReadObject();
			// init reconnects from the deserialized eref; a failure fails the read.
			this.init();
		} catch (RemoteException e) {
			throw new IOException(e.getMessage());
		}
	}

	/* Two stubs are equal when they refer to the same eref.
	 It is overriding the equals method inherited from Object. */
	public boolean equals(Object stub) {
		// Equality depends only on eref. Null or a non-ERemote argument is not equal.
		if (!(stub instanceof ERemote)) return false;
		return (!((ERemote) stub).getERef().equals(this.getERef())) ? false
				: true;
	}

	public int hashCode(){
		return getERef().hashCode();
	}
	
	public ERemote copy() throws RemoteException{
		return FileRegistry.loadStub(getERef());
	}
}
