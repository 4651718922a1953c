package ermi.samples.exception;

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
 * The stub of the "Simple" class.
 * Forwards calls on the local object to the remote object.
 *
 * @see     ermi.samples.exception.Simple
 */
 

public class SimpleStub extends EventServer implements RemoteEventListener,Simple,EFilter{ 
	 
 private  String subs;
 private Vector listeners = new Vector();
 private boolean resultArrived=false;
 private boolean exception=false;
 private Object result;
 private String method;
 private String stubId;
 private int timeout;
 private int listener_cnt=0;
 
 public SimpleStub(Properties p) throws RemoteException{
	super(p);
	uid=p.getProperty("CLASS_ID");
	className = "ermi.samples.exception.Simple";
	stubId = UID.getUID();
	subs=uid+":RESULT:"+stubId;
	try{
		conn.subscribe(this,subs);
	}catch (SessionException e) {
		throw new ConnectionException(e.getMessage());
	}
 }
 
  public SimpleStub(Properties p,String dummy) throws RemoteException{
	super(p);
	uid=p.getProperty("CLASS_ID");
	className = "ermi.samples.exception.Simple";
	stubId = UID.getUID();
	subs=uid+":RESULT:"+stubId;
	conn=null;//do not connect to the server, until is necessary.
 }


public void eventArrived(Hashtable h) {
	method = (String)h.get("METHOD");
	if(method.equals("concat")){
		result = h.get("object");
		String type = (String)h.get("TYPE");
		if (type.equals("EXCEPTION")){
			exception =true;
		}
		resultArrived=true;
	}else if (method.equals("setEdad")){
		result = h.get("object");
		String type = (String)h.get("TYPE");
		if (type.equals("EXCEPTION")){
			exception =true;
		}
		resultArrived=true;
	}else if (method.equals("getEdad")){
		result = h.get("object");
		String type = (String)h.get("TYPE");
		if (type.equals("EXCEPTION")){
			exception =true;
		}
		resultArrived=true;
	}else if (method.equals("addFilter")){
		result = h.get("object");
		String type = (String)h.get("TYPE");
		if (type.equals("EXCEPTION")){
			exception =true;
		}
		resultArrived=true;
	}
	else if (method.equals("removeFilter")){
		result = h.get("object");
		String type = (String)h.get("TYPE");
		if (type.equals("EXCEPTION")){
			exception =true;
		}
		resultArrived=true;
	}
}

public String concat(Integer i,String s,Integer i2) throws RemoteException{
		Hashtable msg = new Hashtable();
		msg.put("subject",uid);
		msg.put("TYPE","DISPATCH");
		msg.put("STUBID",stubId);
		msg.put("METHOD","concat");
		resultArrived=false;
		Vector vp = new Vector();
		vp.add(i);
		vp.add(s);
		vp.add(i2);
		dispatchEvent(msg,vp);
		timeout=0;
		while( !resultArrived && timeout<Context.TIMEOUT) {
			try{
				Thread.sleep(Context.DELAY);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
			timeout++;
		}
		if (exception){
			//To put again the value.
			exception= false;
			throw (RemoteException)result;
		}
		if(timeout == Context.TIMEOUT){
			throw new TimeoutException("Server is not alive");
		}
		return (String) result;
}
public void setEdad(String e) throws RemoteException{
		Hashtable msg = new Hashtable();
		msg.put("subject",uid);
		msg.put("TYPE","DISPATCH");
		msg.put("STUBID",stubId);
		msg.put("METHOD","setEdad");
		resultArrived=false;
		Vector vp = new Vector();
		vp.add(e);
		dispatchEvent(msg,vp);
		timeout=0;
		while( !resultArrived && timeout<Context.TIMEOUT) {
			try{
				Thread.sleep(Context.DELAY);
			}catch(InterruptedException e2){
				e2.printStackTrace();
			}
			timeout++;
		}
		if (exception){
			//To put again the value.
			exception= false;
			throw (RemoteException)result;
		}
		if(timeout == Context.TIMEOUT){
			throw new TimeoutException("Server is not alive");
		}
}
public String getEdad()throws RemoteException{
		Hashtable msg = new Hashtable();
		msg.put("subject",uid);
		msg.put("TYPE","DISPATCH");
		msg.put("STUBID",stubId);
		msg.put("METHOD","getEdad");
		resultArrived=false;
		dispatchEvent(msg);
		timeout=0;
		while( !resultArrived && timeout<Context.TIMEOUT) {
			try{
				Thread.sleep(Context.DELAY);
			}catch(InterruptedException e2){
				e2.printStackTrace();
			}
			timeout++;
		}
		if (exception){
			//To put again the value.
			exception= false;
			throw (RemoteException)result;
		}
		if(timeout == Context.TIMEOUT){
			throw new TimeoutException("Server is not alive");
		}
		return (String) result;
}


public String addFilter(String filter) throws RemoteException{
	Hashtable msg = new Hashtable();
	msg.put("subject",uid);
	msg.put("TYPE","DISPATCH");
	msg.put("STUBID",stubId);
	msg.put("METHOD","addFilter");
	resultArrived=false;
	Vector vp = new Vector();
	vp.add(filter);
	dispatchEvent(msg,vp);
	timeout=0;
	while( !resultArrived && timeout<Context.TIMEOUT) {
		try{
			Thread.sleep(Context.DELAY);
		}catch(InterruptedException e2){
			e2.printStackTrace();
		}
		timeout++;
	}
	if (exception){
		//To put again the value.
		exception= false;
		throw (RemoteException)result;
	}
	if(timeout == Context.TIMEOUT){
		throw new TimeoutException("Server is not alive");
	}
	return (String) result;
}

public void removeFilter(String filter) throws RemoteException{
	Hashtable msg = new Hashtable();
	msg.put("subject",uid);
	msg.put("TYPE","DISPATCH");
	msg.put("STUBID",stubId);
	msg.put("METHOD","removeFilter");
	resultArrived=false;
	Vector vp = new Vector();
	vp.add(filter);
	dispatchEvent(msg,vp);
	timeout=0;
	while( !resultArrived && timeout<Context.TIMEOUT) {
		try{
			Thread.sleep(Context.DELAY);
		}catch(InterruptedException e2){
			e2.printStackTrace();
		}
		timeout++;
	}
	if (exception){
		//To put again the value.
		exception= false;
		throw (RemoteException)result;
	}
	if(timeout == Context.TIMEOUT){
		throw new TimeoutException("Server is not alive");
	}
}
public void removeFilter()throws RemoteException{}

public void close() throws RemoteException{
	if(conn!= null){
		try{
			conn.removeSubscription(this,subs);
			Bus.close();
			conn =null;
		}catch(SessionException e){
			throw new ConnectionException(e.getMessage());
		}
	}
}

public void init() throws RemoteException {
		// obtengo la conexion
		conn = Bus.getBus(eref);
		// agrega el listener para los eventos
		try{
			conn.subscribe(this,subs);
		}catch(SessionException e){
			throw new ConnectionException(e.getMessage());
		}    
	}

private void writeObject(ObjectOutputStream out) throws IOException {
				try{
					close();
				} catch (RemoteException e) {
					throw new IOException("Problems with the Event Service");
				}
				out.defaultWriteObject();
}

private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException{
			try {
				in.defaultReadObject();
				init();
			} catch(RemoteException e){
				e.printStackTrace();
			}	
}
 
public boolean equals(Object a) {
	ERemote ob=(ERemote)a;
	if(ob.getERef().equals(getERef()))
	return true;
	return false;
}

public ERemote copy() throws RemoteException{
	return FileRegistry.loadStub(getERef());
}

	
}
