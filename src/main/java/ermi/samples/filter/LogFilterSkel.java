/*
 * Serves filter requests arriving on the CLASS_ID subject: eventArrived picks the method from the
 * message, runs it on a LogFilterImpl, which logs and forwards it through its own stub, and
 * publishes the result or the RemoteException on uid:RESULT:stubId, the subject the calling stub
 * listens on. The fields method, stubId, uid and subs are shared between events, and subs always
 * names the current subscription. A removeFilter request moves the subscription to a new uid,
 * while the reply still goes to the old one.
 */
package ermi.samples.filter;

import cbus.RemoteEventListener;
import cbus.SessionException;

import ermi.ConnectionException;
import ermi.EFilter;
import ermi.ERemote;
import ermi.EventServer;
import ermi.RemoteException;
import ermi.registry.FileRegistry;
import ermi.util.Bus;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class LogFilterSkel extends EventServer implements RemoteEventListener, EFilter{
	
	/**
	 * Overwritten by each incoming event; they hold the method name and the caller's reply id for
	 * the request being handled.
	 */
	String method, stubId;
	/**
	 * Built from the same properties, so its stub side sends to the UIDF subject given there.
	 */
	LogFilter intercept;
	Hashtable msg = new Hashtable ();
	/**
	 * Kept equal to uid so that close and removeFilter unsubscribe the subject actually in use.
	 */
	String subs;

	public LogFilterSkel(Properties properties) throws RemoteException {
		super(properties);
		String logfilter;
		
		// CLASS_ID becomes both the uid and the subscription subject, so a stub whose uid is this
		// value reaches this skeleton.
		logfilter = properties.getProperty("CLASS_ID");
		this.uid=logfilter;
		subs=logfilter;
		System.out.println("READY!");
		this.className="ermi.samples.filter.LogFilter";
		try {
			// Subscribing happens before the LogFilterImpl is built; on failure the constructor
			// throws and no intercept exists.
			conn.subscribe(this, subs);
		} catch (SessionException e) {
			throw new ConnectionException(e.getMessage());
		}
		this.intercept=new LogFilterImpl(properties);
	}

	//metodo de obtencion del evento que despacha el stub
	public void eventArrived(Hashtable msg){
		// METHOD and STUBID are set by the calling stub; a name matching no branch sends no reply,
		// so that caller waits until its timeout.
		this.method = (String)(msg.get("METHOD"));
		this.stubId = (String)(msg.get("STUBID"));
		if(method.equals("concat")){
			try {
				// Arguments come as a Vector in the order the stub added them, e.g. concat(1, "a",
				// 2) arrives as [1, "a", 2].
				Vector<Object> a=(Vector<Object>)msg.get("object");
				String b = this.intercept.concat((Integer)a.elementAt(0), (String)a.elementAt(1), (Integer)a.elementAt(2));

				Hashtable msgs = new Hashtable ();
				//cabecera para enviar el resultado al stub
				msgs.put("subject",this.uid+":RESULT:"+stubId);
				msgs.put("TYPE", "DISPATCH");
				msgs.put("METHOD","concat");
				try {
					this.dispatchEvent(msgs, b);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} catch (RemoteException e) {
				Hashtable msgs = new Hashtable ();
				msgs.put("subject",this.uid+":RESULT:"+stubId);
				msgs.put("TYPE", "EXCEPTION");
				msgs.put("METHOD","concat");
				try {
					this.dispatchEvent(msgs, e);
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
			}
		}else if(method.equals("setEdad")){
			try {
				Vector<Object> a=(Vector<Object>)msg.get("object");
				this.intercept.setEdad((String)a.elementAt(0));

				Hashtable msgs = new Hashtable ();
				//cabecera para enviar el resultado al stub
				msgs.put("subject",this.uid+":RESULT:"+stubId);
				msgs.put("TYPE", "DISPATCH");
				msgs.put("METHOD","setEdad");
				// A void call has no payload; the message only has to arrive for the stub to stop
				// waiting.
				msgs.put("RESULT", "VOID");
				try {
					this.dispatchEvent(msgs);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} catch (RemoteException e) {
				Hashtable msgs = new Hashtable ();
				msgs.put("subject",this.uid+":RESULT:"+stubId);
				msgs.put("TYPE", "EXCEPTION");
				msgs.put("METHOD","setEdad");
				try {
					this.dispatchEvent(msgs, e);
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
			}
		}else if(method.equals("getEdad")){
			try {
				String b = this.intercept.getEdad();

				Hashtable msgs = new Hashtable ();
				//cabecera para enviar el resultado al stub
				msgs.put("subject",this.uid+":RESULT:"+stubId);
				msgs.put("TYPE", "DISPATCH");
				msgs.put("METHOD","getEdad");
				try {
					this.dispatchEvent(msgs, b);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} catch (RemoteException e) {
				Hashtable msgs = new Hashtable ();
				msgs.put("subject",this.uid+":RESULT:"+stubId);
				msgs.put("TYPE", "EXCEPTION");
				msgs.put("METHOD","getEdad");
				try {
					this.dispatchEvent(msgs, e);
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
			}
		}else if(method.equals("addFilter")){
			try {
				Vector<Object> a=(Vector<Object>)msg.get("object");
				// Passed on to the intercept, whose stub side sends addFilter on to the filtered
				// object and waits for its answer.
				String b = this.intercept.addFilter((String)a.elementAt(0));

				Hashtable msgs = new Hashtable ();
				//cabecera para enviar el resultado al stub
				msgs.put("subject",this.uid+":RESULT:"+stubId);
				msgs.put("TYPE", "DISPATCH");
				msgs.put("METHOD","addFilter");
				try {
					this.dispatchEvent(msgs, b);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} catch (RemoteException e) {
				Hashtable msgs = new Hashtable ();
				msgs.put("subject",this.uid+":RESULT:"+stubId);
				msgs.put("TYPE", "EXCEPTION");
				msgs.put("METHOD","addFilter");
				try {
					this.dispatchEvent(msgs, e);
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
			}
		}else if(method.equals("removeFilter")){
			// Both the unsubscribe and the new subscribe are attempted even if the first fails; a
			// second failure replaces the first in ex.
			ConnectionException ex=null;
			Vector<Object> a=(Vector<Object>)msg.get("object");
			String c = (String)a.elementAt(0);
			try {
				this.conn.removeSubscription(this, subs);
			} catch (SessionException e) {
				ex = new ConnectionException(e.getMessage());
			}
			// The old uid is saved because the caller listens on old-uid:RESULT:stubId; e.g.
			// moving from "log" to "svc" replies on "log:RESULT:x" while later requests must be
			// sent to "svc".
			String subs2= this.uid;
			this.uid=c;
			subs=this.uid;
			try {
				this.conn.subscribe(this, subs);
			} catch (SessionException e) {
				ex = new ConnectionException(e.getMessage());
			}
			Hashtable msgs = new Hashtable ();
			msgs.put("subject",subs2+":RESULT:"+stubId);
			msgs.put("METHOD", "removeFilter");
			if(ex!=null){
				msgs.put("TYPE","EXCEPTION");
				try {
					this.dispatchEvent(msgs, ex);
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
			}else{
				// The stub only tests TYPE for EXCEPTION, so any other value here ends its call
				// normally.
				msgs.put("TYPE","DYSPATCH");
				msgs.put("RESULT", "VOID");
				try {
					this.dispatchEvent(msgs);
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public String addFilter(String uidF) throws RemoteException{
		return this.intercept.addFilter(uidF);
	}

	public void removeFilter(String filter) throws RemoteException{
		this.intercept.removeFilter(filter);
	}

	/**
	 * Asks the filtered side to remove this skeleton's own uid, then closes; the server calls this
	 * on an "exit" line.
	 */
	public void removeFilter() throws RemoteException{
		this.intercept.removeFilter(uid);
		this.close();
	}

	/**
	 * If the unsubscribe or bus close fails, the ConnectionException is thrown before the
	 * intercept is closed.
	 */
	public void close() throws RemoteException{
		try{
			this.conn.removeSubscription(this, subs);
			Bus.close();
		}catch (SessionException se) {
			throw new ConnectionException (se.getMessage());
		}
		this.intercept.close();
	}

	//metodo de iniciacion para nueva comunicacion
	public void init() throws RemoteException{
		// Gets a fresh bus from eref and subscribes again under the current subs, so a closed
		// skeleton can serve again.
		conn = Bus.getBus(eref);
		try{
			conn.subscribe(this, subs);
		}catch(SessionException e){
			throw new ConnectionException(e.getMessage());
		}
	}

	/**
	 * Returns a stub built from this skeleton's reference, not a second skeleton.
	 */
	public ERemote copy() throws RemoteException {
		return FileRegistry.loadStub(this.getERef());
	}
}
