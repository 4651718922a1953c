/*
 * Dispatches bus requests to a subclass's sayMsg and getMsg. It listens on its uid; eventArrived
 * reads METHOD and STUBID from each event, calls the matching method and publishes the result or
 * exception on uid:RESULT:stubId, where the calling stub listens. getBytes instead sends the stub
 * class file on uid:RESULTDYNAMIC:stubId, and addFilter and removeFilter move the subscription to
 * a new subject. method, stubId, uid and subs are fields, overwritten by each event.
 */
package ermi.samples.times;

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

public abstract class SimpleSkel extends EventServer implements RemoteEventListener, Simple {
    
  String method;
  /**
   * Identifies the caller of the current request; the reply subject is built from it so only that
   * stub receives the answer.
   */
  String stubId;
  Hashtable msg = new Hashtable();

  /**
   * Kept equal to uid, so changing uid in a filter call also changes where requests are received.
   */
  String subs; 

  public SimpleSkel(Properties p) throws RemoteException {
    super(p);
    // Each skeleton gets a fresh uid; with uid X, a stub with id Y expects replies on X:RESULT:Y.
    uid = UID.getUID();
    subs = uid;
    className = "ermi.samples.times.Simple";
    try {
      conn.subscribe(this,subs);
    } catch (SessionException e) {
      throw new ConnectionException(e.getMessage());
    }
  }
        
  public void eventArrived ( Hashtable ht ){
    method = (String)ht.get("METHOD");
    stubId = (String) ht.get("STUBID");
    /*************************
     * sayMsg
     */
    if (method.equals("sayMsg")) {
      try {
	// Arguments arrive as a Vector under "object" in declaration order; sayMsg takes element 0.
	sayMsg((String)((Vector) ht.get("object")).elementAt(0));
	Hashtable msg = new Hashtable();
	msg.put("subject",uid+":RESULT:"+stubId);
	msg.put("TYPE","DISPATCH");
	msg.put("METHOD","sayMsg"); 
	// RESULT VOID marks a void return, so no value object is sent.
	msg.put("RESULT","VOID");
	try {
	  dispatchEvent(msg);
	} catch (RemoteException e) {e.printStackTrace();}
      } catch (RemoteException re) {
	// An implementation's RemoteException becomes the payload of an EXCEPTION event for the stub
	// to rethrow; a failure to send that is only printed.
	Hashtable msg = new Hashtable();
	msg.put("subject",uid+":RESULT:"+stubId);
	msg.put("TYPE","EXCEPTION");
	msg.put("METHOD","sayMsg");
	try {
	  dispatchEvent(msg,re);
	} catch (RemoteException e) {e.printStackTrace();}
      }
    }
    /*****************************
     *  getMsg
     **/
    else if (method.equals("getMsg")) {
      try {
	String r = getMsg();
	Hashtable msg = new Hashtable();
	msg.put("subject",uid+":RESULT:"+stubId);
	msg.put("TYPE","DISPATCH");
	msg.put("METHOD","getMsg");
	try {
	  dispatchEvent(msg,r);
	} catch (RemoteException e) {e.printStackTrace();}
      } catch (RemoteException re) {
	Hashtable msg = new Hashtable();
	msg.put("subject",uid+":RESULT:"+stubId);
	msg.put("TYPE","EXCEPTION");
	msg.put("METHOD","getMsg");
	try {
	  dispatchEvent(msg,re);
	} catch (RemoteException e) {e.printStackTrace();}
      }
    }
    /**
     *  getBytes for the stub.
     */

    else if (method.equals("getBytes")) {
      try {
	// The stub class name comes from Rmic.getClassName, and the file is read from class_store plus
	// that name plus "Stub.class".
	String stubName = Rmic.getClassName(className);
	byte[] data = getBytes(class_store+stubName+"Stub.class");
	Hashtable msg = new Hashtable();
	//MYID:RESULTDYNAMIC:STUBID
	msg.put("subject",uid+":RESULTDYNAMIC:"+stubId);
	msg.put("TYPE","DYSPATCH");
	msg.put("METHOD","getBytes");
	dispatchEvent(msg,data);
      } catch (IOException ioe) {
	// An unreadable class file is reported to the caller as an EXCEPTION event on the same
	// RESULTDYNAMIC subject.
	Hashtable msg = new Hashtable();
	msg.put("subject",uid+":RESULTDYNAMIC:"+stubId);
	msg.put("TYPE","EXCEPTION");
	msg.put("METHOD","getBytes");
	try {
	  dispatchEvent(msg,ioe);
	} catch (RemoteException e) {e.printStackTrace();}
      } catch ( RemoteException re ) {
	re.printStackTrace();
      }
    }
    /**
     *  addFilter: resubscribe under the given subject and
     *  answer with the previous one.
     */
    else if (method.equals("addFilter")) {
      // Holds the last subscription failure; if both unsubscribe and subscribe fail, only the
      // second is reported.
      ConnectionException ce = null;
      String newUid = (String)((Vector) ht.get("object")).elementAt(0);
      try {
	conn.removeSubscription(this,subs);
      } catch (SessionException se) {
	ce = new ConnectionException(se.getMessage());
      }
      // The reply must use oldUid because the stub still listens on oldUid:RESULT:stubId;
      // switching from A to B sends "A" to A:RESULT:stubId.
      String oldUid = uid;
      uid = newUid;
      subs = uid;
      try {
	conn.subscribe(this,subs);
      } catch (SessionException se) {
	ce = new ConnectionException(se.getMessage());
      }
      Hashtable msg = new Hashtable();
      msg.put("subject",oldUid+":RESULT:"+stubId);
      msg.put("METHOD","addFilter");
      if (ce != null) {
	msg.put("TYPE","EXCEPTION");
	try {
	  dispatchEvent(msg,ce);
	} catch (RemoteException e) {e.printStackTrace();}
      } else {
	msg.put("TYPE","DYSPATCH");
	try {
	  // The previous uid is the call's result value.
	  dispatchEvent(msg,oldUid);
	} catch (RemoteException e) {e.printStackTrace();}
      }
    }
    /**
     *  removeFilter: resubscribe under the given subject.
     */
    else if (method.equals("removeFilter")) {
      ConnectionException ce = null;
      // Same subject switch as addFilter, but the reply carries RESULT VOID instead of the old
      // uid.
      String newUid = (String)((Vector) ht.get("object")).elementAt(0);
      try {
	conn.removeSubscription(this,subs);
      } catch (SessionException se) {
	ce = new ConnectionException(se.getMessage());
      }
      String oldUid = uid;
      uid = newUid;
      subs = uid;
      try {
	conn.subscribe(this,subs);
      } catch (SessionException se) {
	ce = new ConnectionException(se.getMessage());
      }
      Hashtable msg = new Hashtable();
      msg.put("subject",oldUid+":RESULT:"+stubId);
      msg.put("METHOD","removeFilter");
      if (ce != null) {
	msg.put("TYPE","EXCEPTION");
	try {
	  dispatchEvent(msg,ce);
	} catch (RemoteException e) {e.printStackTrace();}
      } else {
	msg.put("TYPE","DYSPATCH");
	msg.put("RESULT","VOID");
	try {
	  dispatchEvent(msg);
	} catch (RemoteException e) {e.printStackTrace();}
      }
    }
  }
        
  public void close()
    throws RemoteException {
    try {
      // If unsubscribing fails, the exception skips Bus.close and the bus stays open.
      conn.removeSubscription(this,subs);
      Bus.close();
    } catch (SessionException e) {
      throw new ConnectionException(e.getMessage());
    }
  }
    
  /**
   * Gets a bus connection for eref and resubscribes on subs, the subject set by the constructor or
   * the last filter call.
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
    
    
  public ERemote copy ()
    throws RemoteException {
    // Returns a stub loaded from the file registry for this object's ERef, not a second skeleton.
    return FileRegistry.loadStub(getERef());
  }
    
}
