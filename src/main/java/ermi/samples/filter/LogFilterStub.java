/*
 * Acts as a client proxy: each call publishes a request with STUBID and arguments on the uid
 * subject, then polls until eventArrived, running on the listener side, sets resultArrived from a
 * reply on uid:RESULT:stubId, or until Context.TIMEOUT polls have passed. The call methods are
 * synchronized, so one request per stub is outstanding and the shared fields args, result,
 * exception and resultArrived belong to that request. A reply of TYPE EXCEPTION makes the call
 * rethrow the sent RemoteException; a timeout moves the stub to a new reply subject before
 * throwing TimeoutException.
 */
package ermi.samples.filter;

import cbus.RemoteEventListener;
import cbus.SessionException;

import ermi.ConnectionException;
import ermi.Context;
import ermi.ERemote;
import ermi.EventServer;
import ermi.RemoteException;
import ermi.TimeoutException;
import ermi.registry.FileRegistry;
import ermi.util.Bus;
import ermi.util.UID;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class LogFilterStub extends EventServer implements RemoteEventListener, LogFilter{

	private Hashtable evt = new Hashtable();
	private String subs;
	/**
	 * Reused for every call; it is cleared and refilled inside the synchronized methods before
	 * each dispatch.
	 */
	private Vector args;
	private Vector listeners;
	/**
	 * Volatile so the caller's polling loop sees values written by eventArrived on the listener
	 * thread.
	 */
	private volatile boolean resultArrived=false, exception=false;
	private volatile Object result;
	private String method;
	private String stubId;
	/**
	 * Counts polls, not milliseconds.
	 */
	private int timeout;

	public LogFilterStub(Properties properties) throws RemoteException {
		super(properties);
		args = new Vector();
		listeners = new Vector();
		// UIDF is the subject requests are sent to, and the prefix of the reply subject.
		this.uid=properties.getProperty("UIDF");
		this.className="ermi.samples.filter.LogFilter";
		this.stubId=UID.getUID();
		// E.g. uid "log" and stubId "x" give "log:RESULT:x"; the skeleton builds the same subject
		// from the STUBID it receives.
		this.subs= this.uid+":RESULT:"+stubId;
		try {
			conn.subscribe(this, subs);
		} catch (SessionException e) {
			throw new ConnectionException(e.getMessage());
		}
	}

	//metodo de obtencion del evento que despacha el stub
	public void eventArrived(Hashtable msg){
		// Every branch handles the reply alike; exception is set before resultArrived, so when the
		// caller's loop ends the flag is already visible. An unknown method leaves both flags
		// untouched and the caller times out.
		this.method = (String)(msg.get("METHOD"));
		if(method.equals("concat")){
			this.result=msg.get("object");
			if(((String)msg.get("TYPE")).equals("EXCEPTION")){
				this.exception=true;
			}
			this.resultArrived = true;
		}else if(method.equals("setEdad")){
			this.result=msg.get("object");
			if(((String)msg.get("TYPE")).equals("EXCEPTION")){
				this.exception=true;
			}
			this.resultArrived = true;
		}else if(method.equals("getEdad")){
			this.result=msg.get("object");
			if(((String)msg.get("TYPE")).equals("EXCEPTION")){
				this.exception=true;
			}
			this.resultArrived = true;
		}else if(method.equals("addFilter")){
			this.result=msg.get("object");
			if(((String)msg.get("TYPE")).equals("EXCEPTION")){
				this.exception=true;
			}
			this.resultArrived = true;
		}else if(method.equals("removeFilter")){
			this.result=msg.get("object");
			if(((String)msg.get("TYPE")).equals("EXCEPTION")){
				this.exception=true;
			}
			this.resultArrived = true;
		}
	}

	public synchronized String concat(Integer entero,String cadena,Integer decimo) throws RemoteException{
		Hashtable msg = new Hashtable();
		msg.put("subject",this.uid);
		msg.put("STUBID",this.stubId);
		msg.put("TYPE", "DISPATCH");
		msg.put("METHOD","concat");
		// Cleared before dispatching, so a reply that comes back quickly is not wiped out
		// afterwards.
		this.resultArrived = false;

		args.clear();
		args.add(entero);
		args.add(cadena);
		args.add(decimo);
		dispatchEvent(msg, args);

		//tiempo de espera del resultado y lanzar excepcion si no regresa
		timeout=0;
		// Waits at most Context.TIMEOUT sleeps of Context.DELAY milliseconds each; an interrupted
		// sleep is only printed and still counts as one poll.
		while((!resultArrived)&&(timeout<Context.TIMEOUT)){
			try{
				Thread.currentThread();
				Thread.sleep(Context.DELAY);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			timeout++;


		}

		// Checked before the timeout test; the flag is reset so the next call does not rethrow the
		// same exception.
		if(exception){
			this.exception=false;
			throw (RemoteException)this.result;
		}
		
		// No reply means the loop stopped on the limit.
		if(!resultArrived){
			newSubject();
			throw new TimeoutException("Server is not alive");
		}

		// Here the reply arrived without an exception, so its object entry is cast to String.
		return (String)result;
	}

	public synchronized void setEdad(String edad) throws RemoteException{
		Hashtable msg = new Hashtable();
		msg.put("subject",this.uid);
		msg.put("STUBID",this.stubId);
		msg.put("TYPE", "DISPATCH");
		msg.put("METHOD","setEdad");
		this.resultArrived = false;

		args.clear();
		args.add(edad);
		dispatchEvent(msg, args);

		//tiempo de espera del resultado y lanzar excepcion si no regresa
		timeout=0;
		while((!resultArrived)&&(timeout<Context.TIMEOUT)){
			try{
				Thread.currentThread();
				Thread.sleep(Context.DELAY);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			timeout++;
		}

		if(exception){
			this.exception=false;
			throw (RemoteException)this.result;
		}
		
		if(!resultArrived){
			newSubject();
			throw new TimeoutException("Server is not alive");
		}

	}

	public synchronized String getEdad() throws RemoteException{
		Hashtable msg = new Hashtable();
		msg.put("subject",this.uid);
		msg.put("STUBID",this.stubId);
		msg.put("TYPE", "DISPATCH");
		msg.put("METHOD","getEdad");
		this.resultArrived = false;

		// getEdad takes no arguments, so no argument Vector is sent.
		dispatchEvent(msg);

		//tiempo de espera del resultado y lanzar excepcion si no regresa
		timeout=0;
		while((!resultArrived)&&(timeout<Context.TIMEOUT)){
			try{
				Thread.currentThread();
				Thread.sleep(Context.DELAY);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			timeout++;

		}

		if(exception){
			this.exception=false;
			throw (RemoteException)this.result;
		}
		
		if(!resultArrived){
			newSubject();
			throw new TimeoutException("Server is not alive");
		}

		return (String)result;
	}
	
	/**
	 * The parameter uid shadows the field: this.uid is the destination subject, uid is the value
	 * sent as the argument.
	 */
	public synchronized String addFilter(String uid) throws RemoteException{
		Hashtable msg = new Hashtable();
		msg.put("subject",this.uid);
		msg.put("STUBID",this.stubId);
		msg.put("TYPE", "DISPATCH");
		msg.put("METHOD","addFilter");
		this.resultArrived = false;

		args.clear();
		args.add(uid);
		dispatchEvent(msg, args);

		//tiempo de espera del resultado y lanzar excepcion si no regresa
		timeout=0;
		while((!resultArrived)&&(timeout<Context.TIMEOUT)){
			try{
				Thread.currentThread();
				Thread.sleep(Context.DELAY);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			timeout++;

		}

		if(exception){
			this.exception=false;
			throw (RemoteException)this.result;
		}
		
		if(!resultArrived){
			newSubject();
			throw new TimeoutException("Server is not alive");
		}

		return (String)result;
	}
	
	/**
	 * As in addFilter, this.uid addresses the request while the parameter uid is the filter to
	 * remove.
	 */
	public synchronized void removeFilter(String uid) throws RemoteException{
		Hashtable msg = new Hashtable();
		msg.put("subject",this.uid);
		msg.put("STUBID",this.stubId);
		msg.put("TYPE", "DISPATCH");
		msg.put("METHOD","removeFilter");
		this.resultArrived = false;

		args.clear();
		args.add(uid);
		dispatchEvent(msg, args);

		//tiempo de espera del resultado y lanzar excepcion si no regresa
		timeout=0;
		while((!resultArrived)&&(timeout<Context.TIMEOUT)){
			try{
				Thread.currentThread();
				Thread.sleep(Context.DELAY);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			timeout++;
		}

		if(exception){
			this.exception=false;
			throw (RemoteException)this.result;
		}
		
		if(!resultArrived){
			newSubject();
			throw new TimeoutException("Server is not alive");
		}
	}
	
	public void removeFilter(){
		
	}

	//metodo de finalizacion del nexo al servidor
	public void close() throws RemoteException {
		try{
			// After this the stub no longer gets replies; init must be called before it can make
			// calls again.
			this.conn.removeSubscription(this, subs);
			Bus.close();
		}catch(SessionException e){
			throw new ConnectionException(e.getMessage());
		}
	}

	// After a timeout the stub listens on a new subject, so a late reply can't answer the next call.
	private void newSubject() throws RemoteException{
		// Requests carry stubId, so the new id also makes the skeleton send replies to later calls
		// to the new subject.
		stubId=UID.getUID();
		try{
			conn.removeSubscription(this,subs);
			subs=uid+":RESULT:"+stubId;
			conn.subscribe(this,subs);
		}catch(SessionException e){throw new ConnectionException(e.getMessage());}
	}

	//metodo de iniciacion del stub para nueva comunicacion
	public void init() throws RemoteException{
		// Gets a fresh bus from eref and resubscribes on the current reply subject.
		conn = Bus.getBus(eref);
		try{
			conn.subscribe(this, subs);
		}catch(SessionException e){
			throw new ConnectionException(e.getMessage());
		}
	}

	public ERemote copy() throws RemoteException {
		// Builds a new stub from this stub's reference; it has its own stubId and reply subject.
		return FileRegistry.loadStub(this.getERef());
	}
}
