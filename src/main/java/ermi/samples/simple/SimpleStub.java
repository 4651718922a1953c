package ermi.samples.simple;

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
 * Client-side stub for Simple. Calls are sent over the event bus and the
 * stub waits for their results.
 */
public class SimpleStub extends EventServer implements RemoteEventListener, Simple, EFilter {
    
  private String subs; //Subject on which the results for this stub arrive.

  private Vector listeners = new Vector();
    
  /**
     * resultArrived is a control parameter to obtain the results of methods
     */
  private volatile boolean resultArrived = false;
    
  /**
     * If exceptions are thrown in the server
     */
  private volatile boolean exception = false;
    
  /**
     * Result location
     */
  private volatile Object result;
    
  /**
     * Actual method
     */
  private String method;
    
  /**
     * Stub Identification
     */
  private String stubId;
    
  /**
     * Timeout counter
     */
  private int timeout;
  
  /**
     * Client listener number
     */
  private int listener_cnt = 0;

  /**
   * Results for this stub arrive on CLASS_ID + ":RESULT:" + stubId. For example, CLASS_ID "u1" and
   * stubId "s9" give "u1:RESULT:s9".
   */
  public SimpleStub(Properties prop ) throws RemoteException
  {
    super(prop);
    uid = prop.getProperty("CLASS_ID");
    className = "ermi.samples.simple.Simple";
    stubId = UID.getUID();
    subs = uid+":RESULT:"+stubId;
    try {
      // The stub subscribes before any call is made, so a reply cannot arrive unheard. A
      // SessionException is rethrown as ConnectionException.
      conn.subscribe(this,subs);
    } 
    catch (SessionException e) {
      throw new ConnectionException(e.getMessage());
    }
  }

    /**
     * This builds the same result subject but leaves conn null and does not subscribe. init() must
     * run before calls can receive replies.
     */
    public SimpleStub(Properties prop, String param )
    throws RemoteException {

        super(prop);
	uid = prop.getProperty("CLASS_ID");
        className="ermi.samples.simple.Simple";
        stubId = UID.getUID();
        subs = uid+":RESULT:"+stubId;
	 conn = null;
       
    }   
   
   
    /**
     * Stores the reply for the call now waiting. METHOD and TYPE must be present. Any method name
     * not listed here is ignored.
     */
    public void eventArrived ( Hashtable ht )
    {
      method = (String) ht.get("METHOD");
      if (method.equals("concat")) {
	result = ht.get("object");
	// The exception flag is set before resultArrived, so the waiting call sees both once it leaves
	// its loop.
	if (((String) ht.get("TYPE")).equals("EXCEPTION")) {
	  exception = true;
	}
	resultArrived=true;

      }
      else if (method.equals("setEdad")) {
	result = ht.get("object");
	if (((String) ht.get("TYPE")).equals("EXCEPTION")) {
	  exception = true;
	}
	resultArrived = true;
      }
      else if (method.equals("getEdad")) {
	result = ht.get("object");
	if (((String) ht.get("TYPE")).equals("EXCEPTION")) {
	  exception = true;
	}
	resultArrived = true;
      }
      else if (method.equals("addFilter")) {
	result = ht.get("object");
	if (((String) ht.get("TYPE")).equals("EXCEPTION")) {
	  exception = true;
	}
	resultArrived = true;
      }
      else if (method.equals("removeFilter")) {
	result = ht.get("object");
	if (((String) ht.get("TYPE")).equals("EXCEPTION")) {
	  exception = true;
	}
	resultArrived = true;
      }
    }

    /**
     * Arguments travel in a Vector in declaration order, and the server reads them back by
     * position.
     */
    public synchronized java.lang.String concat(java.lang.Integer param1, java.lang.String param2, java.lang.Integer param3) throws RemoteException
    {
      Hashtable ht = new Hashtable();
      //Format
      ht.put("subject",uid);
      ht.put("TYPE","DISPATCH");      
      ht.put("STUBID",stubId);
      ht.put("METHOD", "concat");
      //Simulate -busy wait- for the result arrived.
      resultArrived = false;
      //Parameters to vector
      Vector vect = new Vector();
      vect.add(param1);
      vect.add(param2);
      vect.add(param3);
      dispatchEvent(ht,vect);
      timeout = 0;
      // Waits at most Context.TIMEOUT sleeps of Context.DELAY each. For example, TIMEOUT 50 and
      // DELAY 100 ms gives about 5 seconds.
      while (!resultArrived && timeout < Context.TIMEOUT) {
	try {
	  // Simple TIMEOUT
	  Thread.currentThread().sleep(Context.DELAY);
	} catch (InterruptedException ie) {ie.printStackTrace();}
	timeout++;
      }
      // An exception takes precedence over the timeout. The flag is cleared so the next call
      // starts clean. The result then holds the server's RemoteException.
      if (exception) {
	exception = false;
	throw (RemoteException)result;
      }
      else if (!resultArrived) {
	newSubject();
	throw new TimeoutException("Server is not alive");
      }
      else 
	return (java.lang.String) result;
    }

    public synchronized void setEdad(java.lang.String param1) throws RemoteException
    {
      Hashtable ht = new Hashtable();
      //Format
      ht.put("subject",uid);
      ht.put("TYPE","DISPATCH");      
      ht.put("STUBID",stubId);
      ht.put("METHOD", "setEdad");
      //Simulate -busy wait- for the result arrived.
      resultArrived = false;
      //Parameters to vector
      Vector vect = new Vector();
      vect.add(param1);
      dispatchEvent(ht,vect);
      timeout = 0;
      while (!resultArrived && timeout < Context.TIMEOUT) {
	try {
	  // Simple TIMEOUT
	  Thread.currentThread().sleep(Context.DELAY);
	} catch (InterruptedException ie) {ie.printStackTrace();}
	timeout++;
      }
      if (exception) {
	exception = false;
	throw (RemoteException)result;
      }
      else if (!resultArrived) {
	newSubject();
	throw new TimeoutException("Server is not alive");
      }
    }

    public synchronized java.lang.String getEdad() throws RemoteException
    {
      Hashtable ht = new Hashtable();
      //Format
      ht.put("subject",uid);
      ht.put("TYPE","DISPATCH");      
      ht.put("STUBID",stubId);
      ht.put("METHOD", "getEdad");
      //Simulate -busy wait- for the result arrived.
      resultArrived = false;
      // getEdad takes no arguments, so no parameter Vector is sent.
      dispatchEvent(ht);
      timeout = 0;
      while (!resultArrived && timeout < Context.TIMEOUT) {
	try {
	  // Simple TIMEOUT
	  Thread.currentThread().sleep(Context.DELAY);
	} catch (InterruptedException ie) {ie.printStackTrace();}
	timeout++;
      }
      if (exception) {
	exception = false;
	throw (RemoteException)result;
      }
      else if (!resultArrived) {
	newSubject();
	throw new TimeoutException("Server is not alive");
      }
      else 
	return (java.lang.String) result;
    }
    
    /**
     * Sends addFilter to the server and waits for its result.
     */

    public synchronized java.lang.String addFilter(java.lang.String param) throws RemoteException
    {
      Hashtable ht = new Hashtable();
      //Format
      ht.put("subject",uid);
      ht.put("TYPE","DISPATCH");      
      ht.put("STUBID",stubId);
      ht.put("METHOD", "addFilter");
      //Simulate -busy wait- for the result arrived.
      resultArrived = false;
      //Parameters to vector
      Vector vect = new Vector();
      vect.add(param);
      dispatchEvent(ht,vect);
      timeout = 0;
      while (!resultArrived && timeout < Context.TIMEOUT) {
	try {
	  // Simple TIMEOUT
	  Thread.currentThread().sleep(Context.DELAY);
	} catch (InterruptedException ie) {ie.printStackTrace();}
	timeout++;
      }
      if (exception) {
	exception = false;
	throw (RemoteException)result;
      }
      else if (!resultArrived) {
	newSubject();
	throw new TimeoutException("Server is not alive");
      }
      else 
	return (java.lang.String) result;
    }
    
    public synchronized void removeFilter(java.lang.String param) throws RemoteException
    {
      Hashtable ht = new Hashtable();
      //Format
      ht.put("subject",uid);
      ht.put("TYPE","DISPATCH");      
      ht.put("STUBID",stubId);
      ht.put("METHOD", "removeFilter");
      //Simulate -busy wait- for the result arrived.
      resultArrived = false;
      //Parameters to vector
      Vector vect = new Vector();
      vect.add(param);
      dispatchEvent(ht,vect);
      timeout = 0;
      while (!resultArrived && timeout < Context.TIMEOUT) {
	try {
	  // Simple TIMEOUT
	  Thread.currentThread().sleep(Context.DELAY);
	} catch (InterruptedException ie) {ie.printStackTrace();}
	timeout++;
      }
      if (exception) {
	exception = false;
	throw (RemoteException)result;
      }
      else if (!resultArrived) {
	newSubject();
	throw new TimeoutException("Server is not alive");
      }

    }

    /**
     * This overload sends nothing and returns at once.
     */
    public void removeFilter()
      throws RemoteException {
    }

    /**
     * Runs only while connected. It unsubscribes, closes the Bus, and clears conn, so a second
     * close does nothing.
     */
    public void close()
	throws RemoteException {
	if (conn != null) {
        try {
	    conn.removeSubscription(this,subs);
	    Bus.close();	    
	    conn = null;
        } catch (SessionException e) {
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

    /**
     * Reconnects through eref and subscribes again to the same result subject.
     */
    public void init()
	throws RemoteException {
	conn = Bus.getBus(eref);
	try {
	    conn.subscribe(this,subs);
	} catch (SessionException e) {
	    throw new ConnectionException(e.getMessage());
	}
    }
    
    /**
     * conn is transient: the stub written keeps its own subscription.
     */
    private void writeObject ( ObjectOutputStream out )
    throws IOException {
	out.defaultWriteObject();
    }
    
    /**
     * Re-attaches after deserialization. A RemoteException fails the read.
     */
    private void readObject ( ObjectInputStream in )
    throws IOException, ClassNotFoundException {
	try {
	    in.defaultReadObject();
	    init();
	} catch (RemoteException re) {
	    throw new IOException(re.getMessage());
	}
    }
        
    /**
     * Stubs are equal when their ERefs match; anything that isn't an ERemote is not.
     */
    public boolean equals ( Object obj ) {
        if (!(obj instanceof ERemote)) return false;
        return ((ERemote) obj).getERef().equals(getERef());
    }

    public int hashCode(){
        return getERef().hashCode();
    }
    
    /**
     * Returns a new stub loaded from the registry for the same ERef, not a copy of this object's
     * state.
     */
    public ERemote copy ()
    throws RemoteException {
        return FileRegistry.loadStub(getERef());
    }
    
}
