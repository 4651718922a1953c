/*
 * Server-side skeleton that receives call events on a subject equal to its uid. It reads METHOD
 * and the argument Vector, calls the abstract Simple methods that a subclass such as SimpleImpl
 * supplies, and publishes the outcome on uid:RESULT:stubId so only the calling stub hears it. The
 * constructor subscribes at once, init subscribes again through a bus obtained from eref, and
 * close drops the subscription and the bus. Each event overwrites method and stubId. addFilter and
 * removeFilter move the skeleton to a new subject while it runs.
 */
package ermi.samples.dynamic;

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

public abstract class SimpleSkel extends EventServer implements RemoteEventListener,
		Simple {

	// Store the method to dispatch
	String method;

	// Keeps the Stub Id on every event
	String stubId;

	// Stores the result values
	Hashtable msg = new Hashtable();
	/**
	 * The subject this skeleton listens on, set equal to uid by the constructor and by both filter
	 * branches.
	 */
	String subs;

	// Constructor
	public SimpleSkel(Properties p) throws RemoteException {
		super(p);
		className = "ermi.samples.dynamic.Simple";
		// A fresh id gives each skeleton its own call subject, and stubs address their calls to
		// it.
		uid = UID.getUID();
		subs = uid;
		try {
			conn.subscribe(this, subs);
		} catch (SessionException e) {
			throw new ConnectionException(e.getMessage());
		}
	}

	public void eventArrived(Hashtable event) {
		Vector vec;
		// Each event must carry METHOD, and an unknown name matches no branch and gets no reply.
		method = (String) event.get("METHOD");
		// The stub id picks the reply subject, so stubs sharing this skeleton each get only their
		// own results.
		stubId = (String) event.get("STUBID");
		if (method.equals("concat")) {
			try {
				// Arguments arrive as a Vector under object, in declaration order: i, s, n.
				vec = (Vector) event.get("object");
				String result = this.concat((Integer) vec.elementAt(0),
						(String) vec.elementAt(1), (Integer) vec.elementAt(2));
				Hashtable r = new Hashtable();
				// This matches the subject a stub subscribes to in its constructor,
				// uid:RESULT:stubId.
				r.put("subject", uid + ":RESULT:" + stubId);
				r.put("TYPE", "DISPATCH");
				r.put("METHOD", "concat");
				try {
					this.dispatchEvent(r, (java.io.Serializable) result);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			} catch (RemoteException e) {
				Hashtable r = new Hashtable();
				r.put("subject", uid + ":RESULT:" + stubId);
				r.put("TYPE", "EXCEPTION");
				r.put("METHOD", "concat");
				try {
					this.dispatchEvent(r, (java.io.Serializable) e);
				} catch (RemoteException e2) {
					e2.printStackTrace();
				}

			}
		} else if (method.equals("setEdad")) {
			try {
				vec = (Vector) event.get("object");
				this.setEdad((String) vec.elementAt(0));

				Hashtable r = new Hashtable();
				r.put("subject", uid + ":RESULT:" + stubId);
				r.put("TYPE", "DISPATCH");
				r.put("METHOD", "setEdad");
				// A void method sends RESULT VOID and no payload, so the arrival of the event is
				// the acknowledgement.
				r.put("RESULT", "VOID");
				try {
					this.dispatchEvent(r);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			} catch (RemoteException e) {
				Hashtable r = new Hashtable();
				r.put("subject", uid + ":RESULT:" + stubId);
				r.put("TYPE", "EXCEPTION");
				r.put("METHOD", "setEdad");
				try {
					this.dispatchEvent(r, (java.io.Serializable) e);
				} catch (RemoteException e2) {
					e2.printStackTrace();
				}

			}
		} else if (method.equals("getEdad")) {
			try {
				// No arguments are read, so the event does not need to carry an object.
				String result = this.getEdad();
				Hashtable r = new Hashtable();
				r.put("subject", uid + ":RESULT:" + stubId);
				r.put("TYPE", "DISPATCH");
				r.put("METHOD", "getEdad");
				try {
					this.dispatchEvent(r, (java.io.Serializable) result);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			} catch (RemoteException e) {
				Hashtable r = new Hashtable();
				r.put("subject", uid + ":RESULT:" + stubId);
				r.put("TYPE", "EXCEPTION");
				r.put("METHOD", "getEdad");
				try {
					this.dispatchEvent(r, (java.io.Serializable) e);
				} catch (RemoteException e2) {
					e2.printStackTrace();
				}

			}
		} else if (method.equals("getBytes")) {

			try {
				// Sends the stub class bytes from class_store, named from Rmic.getClassName with
				// Stub.class appended, so a client can load the stub at run time.
				String c = Rmic.getClassName(className);
				byte[] b = getBytes(class_store + c + "Stub.class");
				Hashtable r = new Hashtable();
				// A RESULTDYNAMIC subject keeps this reply apart from ordinary call results.
				r.put("subject", uid + ":RESULTDYNAMIC:" + stubId);
				r.put("TYPE", "DYSPATCH");
				r.put("METHOD", "getBytes");
				this.dispatchEvent(r, b);
			} catch (IOException e) {
				Hashtable r = new Hashtable();
				r.put("subject", uid + ":RESULTDYNAMIC:" + stubId);
				r.put("TYPE", "EXCEPTION");
				r.put("METHOD", "getBytes");
				try {
					this.dispatchEvent(r, (java.io.Serializable) e);
				} catch (RemoteException e2) {
					e2.printStackTrace();
				}

			} catch (RemoteException e2) {
				e2.printStackTrace();
			}

		} else if (method.equals("addFilter")) {
			ConnectionException exception = null;
			vec = (Vector) event.get("object");
			// The first argument is the new subject to move to.
			String newuid = (String) vec.elementAt(0);
			try {
				// Failures are recorded rather than thrown, so the skeleton still switches subject
				// and still replies. A later failure replaces an earlier one.
				conn.removeSubscription(this, subs);
			} catch (SessionException e) {
				exception = new ConnectionException(e.getMessage());
			}
			// The old id is kept because the requesting stub still listens on
			// old_id:RESULT:stubId, and a reply on the new uid would miss it.
			String old_id = uid;
			uid = newuid;
			subs = uid;
			try {
				conn.subscribe(this, subs);
			} catch (SessionException e) {
				exception = new ConnectionException(e.getMessage());
			}
			Hashtable r = new Hashtable();
			r.put("subject", old_id + ":RESULT:" + stubId);
			r.put("METHOD", "addFilter");
			if (exception != null) {
				r.put("TYPE", "EXCEPTION");
				try {
					this.dispatchEvent(r, exception);
				} catch (RemoteException e2) {
					e2.printStackTrace();
				}
			} else {
				r.put("TYPE", "DYSPATCH");
				try {
					// On success the previous subject id is returned to the caller.
					this.dispatchEvent(r, (java.io.Serializable) old_id);
				} catch (RemoteException e2) {
					e2.printStackTrace();
				}
			}
		} else if (method.equals("removeFilter")) {
			// This is the same subject switch as addFilter. Only the success reply differs: RESULT
			// VOID instead of old_id.
			ConnectionException exception = null;
			vec = (Vector) event.get("object");
			String newuid = (String) vec.elementAt(0);
			try {
				conn.removeSubscription(this, subs);
			} catch (SessionException e) {
				exception = new ConnectionException(e.getMessage());
			}
			String old_id = uid;
			uid = newuid;
			subs = uid;
			try {
				conn.subscribe(this, subs);
			} catch (SessionException e) {
				exception = new ConnectionException(e.getMessage());
			}
			Hashtable r = new Hashtable();
			r.put("subject", old_id + ":RESULT:" + stubId);
			r.put("METHOD", "removeFilter");
			if (exception != null) {
				r.put("TYPE", "EXCEPTION");
				try {
					this.dispatchEvent(r, exception);
				} catch (RemoteException e2) {
					e2.printStackTrace();
				}
			} else {
				r.put("TYPE", "DYSPATCH");
				r.put("RESULT", "VOID");
				try {
					this.dispatchEvent(r);
				} catch (RemoteException e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	// Closes the subscription to the event service
	public void close() throws RemoteException {
		try {
			// The subscription is removed before Bus.close, and a bus failure comes out as
			// ConnectionException.
			conn.removeSubscription(this, subs);
			Bus.close();
		} catch (SessionException e) {
			throw new ConnectionException(e.getMessage());
		}
	}

	// Makes any initialization to the server
	public void init() throws RemoteException {
		// Gets the bus for eref and subscribes again on the current subs.
		conn = Bus.getBus(eref);
		try {
			conn.subscribe(this, subs);
		} catch (SessionException e) {
			throw new ConnectionException(e.getMessage());
		}
	}
	

	public ERemote copy() throws RemoteException{
		// Returns a new stub built from this skeleton's reference, not another skeleton.
		return FileRegistry.loadStub(getERef());
	}
}
