/*
 * Client proxy for the Simple sample: sayMsg, getMsg and the two filter calls are sent as DISPATCH
 * events naming the method and tagged with stubId, and each caller waits by polling for
 * eventArrived to store the reply that comes back on uid:RESULT:stubId. Because the reply sits in
 * one set of shared fields, calls are synchronized and run one at a time per stub.
 */
package ermi.samples.times;

import ermi.*;
import cbus.SessionException;
import cbus.Session;
import cbus.RemoteEventListener;
import java.util.*;
import ermi.registry.FileRegistry;
import java.io.*;



public  class SimpleStub extends EventServer implements RemoteEventListener,Simple,EFilter
{
private String  subs;
private Vector listeners = new Vector();
private volatile boolean resultArrived = false;
private volatile boolean exception = false;
private volatile Object result;
private String method;
private String stubId;
private int timeout;
private int listener_cnt = 0;
private transient RemoteEventListener eventListener;

/**
 * Attached form: subscribes to the reply subject straight away; a SessionException is rethrown as
 * a ConnectionException.
 */
public SimpleStub(Properties env) throws ermi.RemoteException
{
	super(env);
	String muid = env.getProperty(Context.CLASS_ID);
	uid = muid;
	className = "ermi.samples.times.Simple";
	stubId = ermi.util.UID.getUID();
	subs = uid+":RESULT:"+stubId;
	try{	conn.subscribe(this,subs);	}catch (SessionException e){throw new ConnectionException(e.getMessage());}
}
/**
 * Detached form, used by copy through FileRegistry.loadStub: conn is null until init, and the
 * String argument is unused.
 */
public SimpleStub(Properties env,String stub) throws ermi.RemoteException
{
	super(env);
	String muid = env.getProperty(Context.CLASS_ID);
	uid = muid;
	className = "ermi.samples.times.Simple";
	stubId = ermi.util.UID.getUID();
	subs = uid+":RESULT:"+stubId;
	conn = null;
}
/**
 * Unknown method names leave the waiting caller untouched, so it will time out; known ones store
 * the reply object and its EXCEPTION mark.
 */
public void eventArrived(java.util.Hashtable evt)
{
	method = (String)evt.get("METHOD");
	String type;
	if (method.equals("sayMsg"))
	{
		result = evt.get("object");
		type = (String)evt.get("TYPE");
		if (type.equals("EXCEPTION"))
			exception = true;
		// Written last so the exception flag is already visible when the caller stops waiting.
		resultArrived = true;
	}
	else if (method.equals("getMsg"))
	{
		result = evt.get("object");
		type = (String)evt.get("TYPE");
		if (type.equals("EXCEPTION"))
			exception = true;
		resultArrived = true;
	}
	else if (method.equals("addFilter"))
	{
		result = evt.get("object");
		type = (String)evt.get("TYPE");
		if (type.equals("EXCEPTION"))
			exception = true;
		resultArrived = true;
	}
	else if (method.equals("removeFilter"))
	{
		result = evt.get("object");
		type = (String)evt.get("TYPE");
		if (type.equals("EXCEPTION"))
			exception = true;
		resultArrived = true;
	}
}
public synchronized void sayMsg(java.lang.String p0) 
 throws RemoteException
{
	Hashtable evt = new Hashtable();
	evt.put("subject",uid);
	evt.put("TYPE","DISPATCH");
	evt.put("STUBID",stubId);
	evt.put("METHOD","sayMsg");
	// Reset before the event goes out; otherwise the previous call's flag would return at once
	// with a stale result.
	resultArrived = false;
	Vector args = new Vector();
	args.add(p0);
	dispatchEvent(evt,args);
	// Waits up to Context.TIMEOUT polls spaced Context.DELAY ms apart, ending early as soon as a
	// reply is stored.
	timeout=0;	while (!resultArrived&&timeout<Context.TIMEOUT)
	{
		try{
			Thread.currentThread().sleep(Context.DELAY);
		}catch (InterruptedException ex){ex.printStackTrace();}
		timeout++;
	}
	// Exception replies take priority; the flag is reset before the stored RemoteException is
	// rethrown.
	if (exception){
		exception = false;
		RemoteException ex = (RemoteException)result;
		throw ex;
	} else if (!resultArrived){
		newSubject();
		throw new TimeoutException("Server is not alive");
	} }
public synchronized java.lang.String getMsg()
 throws RemoteException
{
	Hashtable evt = new Hashtable();
	evt.put("subject",uid);
	evt.put("TYPE","DISPATCH");
	evt.put("STUBID",stubId);
	evt.put("METHOD","getMsg");
	resultArrived = false;
	dispatchEvent(evt);
	timeout=0;	while (!resultArrived&&timeout<Context.TIMEOUT)
	{
		try{
			Thread.currentThread().sleep(Context.DELAY);
		}catch (InterruptedException ex){ex.printStackTrace();}
		timeout++;
	}
	if (exception){
		exception = false;
		RemoteException ex = (RemoteException)result;
		throw ex;
	} else if (!resultArrived){
		newSubject();
		throw new TimeoutException("Server is not alive");
	} 	else 
 {		java.lang.String res = (java.lang.String)result;
		return res;
	}
}
public synchronized java.lang.String addFilter(java.lang.String p0) 
 throws RemoteException
{
	Hashtable evt = new Hashtable();
	evt.put("subject",uid);
	evt.put("TYPE","DISPATCH");
	evt.put("STUBID",stubId);
	evt.put("METHOD","addFilter");
	resultArrived = false;
	Vector args = new Vector();
	args.add(p0);
	dispatchEvent(evt,args);
	timeout=0;	while (!resultArrived&&timeout<Context.TIMEOUT)
	{
		try{
			Thread.currentThread().sleep(Context.DELAY);
		}catch (InterruptedException ex){ex.printStackTrace();}
		timeout++;
	}
	if (exception){
		exception = false;
		RemoteException ex = (RemoteException)result;
		throw ex;
	} else if (!resultArrived){
		newSubject();
		throw new TimeoutException("Server is not alive");
	} 	else 
 {		java.lang.String res = (java.lang.String)result;
		return res;
	}
}
public synchronized void removeFilter(java.lang.String p0) 
 throws RemoteException
{
	Hashtable evt = new Hashtable();
	evt.put("subject",uid);
	evt.put("TYPE","DISPATCH");
	evt.put("STUBID",stubId);
	evt.put("METHOD","removeFilter");
	resultArrived = false;
	Vector args = new Vector();
	args.add(p0);
	dispatchEvent(evt,args);
	timeout=0;	while (!resultArrived&&timeout<Context.TIMEOUT)
	{
		try{
			Thread.currentThread().sleep(Context.DELAY);
		}catch (InterruptedException ex){ex.printStackTrace();}
		timeout++;
	}
	if (exception){
		exception = false;
		RemoteException ex = (RemoteException)result;
		throw ex;
	} else if (!resultArrived){
		newSubject();
		throw new TimeoutException("Server is not alive");
	} }
public void removeFilter() throws RemoteException
{
}
/**
 * Releases the subscription and one user of the shared Bus session; with conn then null, further
 * closes do nothing.
 */
public void close() throws ermi.RemoteException
{
	if (conn!=null){
		try{	conn.removeSubscription(this,subs);ermi.util.Bus.close();conn = null;	}catch (SessionException e){throw new ConnectionException(e.getMessage());}
	}
}
/**
 * Gets the shared session for eref, counting one more user, and resubscribes to the current reply
 * subject.
 */
public void init() throws ermi.RemoteException
{
	conn = ermi.util.Bus.getBus(eref);
	try{	conn.subscribe(this,subs);	}catch (SessionException e){throw new ConnectionException(e.getMessage());}
}
private void writeObject(java.io.ObjectOutputStream out) throws IOException
{
	out.defaultWriteObject();
}
/**
 * Deserializing reattaches the stub through init, so a stub received over a stream needs no extra
 * setup.
 */
private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException
{
	try{
		in.defaultReadObject ();
		init();
	}catch (RemoteException e){throw new IOException(e.getMessage());}
}
/**
 * Compares ERefs only, so stubs with different stubIds for one object are equal; hashCode agrees.
 */
public boolean equals(Object obj)
{
	if (!(obj instanceof ERemote)) return false;
	ERemote ref = (ERemote)obj;
	return ref.getERef().equals(getERef());
}
public int hashCode()
{
	return getERef().hashCode();
}
private void newSubject() throws ermi.RemoteException
{
	stubId = ermi.util.UID.getUID();
	try{	conn.removeSubscription(this,subs);subs = uid+":RESULT:"+stubId;conn.subscribe(this,subs);	}catch (SessionException e){throw new ConnectionException(e.getMessage());}
}
/**
 * Returns a fresh stub of the same reference, detached until init.
 */
public ERemote copy() throws RemoteException
{
	return FileRegistry.loadStub(getERef());
}
}
