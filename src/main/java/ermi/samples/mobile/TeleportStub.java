/*
 * Client side of Teleport: each call publishes a DISPATCH message on the server's uid, taken from
 * the CLASS_ID property, with the method name, this stub's STUBID and the arguments in a Vector.
 * The call then polls until eventArrived records the reply that arrives on uid:RESULT:stubId. The
 * volatile fields result, exception and resultArrived carry the reply from the bus callback to the
 * waiting call. A deserialized stub reconnects through init, and equals and hashCode go by the
 * stub's reference.
 */
package ermi.samples.mobile;

import cbus.RemoteEventListener;
import cbus.SessionException;

import ermi.ConnectionException;
import ermi.Context;
import ermi.EFilter;
import ermi.ERemote;
import ermi.EventServer;
import ermi.RemoteException;
import ermi.registry.FileRegistry;
import ermi.util.Bus;
import ermi.util.UID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class TeleportStub extends EventServer implements RemoteEventListener, Teleport, EFilter {
    
    private String subs;
    private Vector listeners = new Vector();
    /**
     * Written by eventArrived and read by the polling loop, hence volatile. Because result and
     * exception are set before resultArrived, a caller that sees the flag also sees the reply.
     */
    private volatile boolean resultArrived=false;
    private volatile boolean exception=false;
    private volatile Object result;
    private String method;
    private String stubId;
    /**
     * Counts the current call's sleeps; the call methods are synchronized, so only one call at a
     * time uses it.
     */
    private int timeout;
    
    private int listener_cnt=0;
    
    public TeleportStub(java.util.Properties env) throws RemoteException {
        super(env);
        
        
        uid = env.getProperty("CLASS_ID");
        className = "ermi.samples.mobile.Teleport";
        
        // A fresh STUBID per stub lets the server address replies to this stub alone.
        stubId = UID.getUID();
        
        subs = uid+":RESULT:"+stubId;
        
        
        
        try {
            conn.subscribe(this, subs);
        }
        catch (SessionException ex) {
            throw new ConnectionException(ex.getMessage());
        }
        
    }
    
    /**
     * Same identifiers as the other constructor, but with no subscription and conn set to null, so
     * nothing arrives until init opens the bus, as readObject does.
     */
    public TeleportStub(java.util.Properties env, String clid) throws RemoteException {
        super(env);
        
        uid = env.getProperty("CLASS_ID");
        className = "ermi.samples.mobile.Teleport";
        
        stubId=UID.getUID();
        
        subs = uid+":RESULT:"+stubId;
        conn=null;
    }
    
    
    public void eventArrived(Hashtable msg) {
        
        // Only replies to send, addFilter and removeFilter are recorded; any other METHOD is
        // ignored. The payload is the message's object entry.
        method = (String)msg.get("METHOD");
        
        //Rep paràmetres
        if(method.equals("send")){
            result = msg.get("object");
            
            if(((String)msg.get("TYPE")).equals("EXCEPTION")){
                exception=true;
            }
            
            resultArrived = true;
            
        } else if(method.equals("addFilter")){
            result = msg.get("object");
            if(((String)msg.get("TYPE")).equals("EXCEPTION")){
                exception=true;
            }
            
            resultArrived = true;
        } else if(method.equals("removeFilter")){
            
            result = msg.get("object");
            if(((String)msg.get("TYPE")).equals("EXCEPTION")){
                exception=true;
            }
            
            resultArrived = true;
        }
    }
    
    public synchronized void send(java.lang.Object obj) throws ermi.RemoteException {
        Hashtable msg = new Hashtable();
        msg.put("subject",uid);
        msg.put("TYPE","DISPATCH");
        msg.put("STUBID",stubId);
        msg.put("METHOD","send");
        
        
        //vaiem a tirar el mecanisme:
        resultArrived = false;
        
        // resultArrived is cleared before dispatching so that an earlier reply cannot end this
        // wait; the argument is the Vector's single element.
        Vector v=new Vector();
        v.add(obj);
        dispatchEvent(msg,v);
        
        //esperam el resultat
        timeout = 0;
        // Polls at most Context.TIMEOUT times, sleeping Context.DELAY milliseconds each time; e.g.
        // with TIMEOUT 100 and DELAY 50 the wait is about 5 seconds. An interrupt is printed and
        // still counts as one try.
        while(!resultArrived && timeout < Context.TIMEOUT) {
            try {
                Thread.currentThread();
                java.lang.Thread.sleep(Context.DELAY);
            }catch (InterruptedException ex){ex.printStackTrace();}
            timeout++;
        }
        
        // An exception reply wins: the flag is reset and the payload is thrown as RemoteException.
        // With no reply, the stub moves to a new subject before throwing TimeoutException.
        if(exception){
            exception=false;
            throw (ermi.RemoteException)result;
        }
        else if(!resultArrived){
            newSubject();
            throw new ermi.TimeoutException("Server is not alive");
        }
    }
    
    /**
     * Same request-and-poll steps as send, returning the reply payload as a String.
     */
    public synchronized String addFilter(String clName) throws ermi.RemoteException {
        Hashtable msg = new Hashtable();
        msg.put("subject",uid);
        msg.put("TYPE","DISPATCH");
        msg.put("STUBID",stubId);
        msg.put("METHOD","addFilter");
        
        //vaiem a tirar el mecanisme:
        resultArrived = false;
        
        Vector v=new Vector();
        v.add(clName);
        dispatchEvent(msg,v);
        
        //esperam el resultat
        timeout = 0;
        while(!resultArrived &&  timeout < Context.TIMEOUT) {
            try {
                Thread.currentThread();
                java.lang.Thread.sleep(Context.DELAY);
            }catch (InterruptedException ex){ex.printStackTrace();}
            timeout++;
        }
        
        if(exception){
            exception=false;
            throw (ermi.RemoteException)result;
        }
        else if(!resultArrived){
            newSubject();
            throw new ermi.TimeoutException("Server is not alive");
        }
        return (String) result;
    }
    
    public synchronized void removeFilter(String str) throws ermi.RemoteException {
        Hashtable msg = new Hashtable();
        msg.put("subject",uid);
        msg.put("TYPE","DISPATCH");
        msg.put("STUBID",stubId);
        msg.put("METHOD","removeFilter");
        
        //vaiem a tirar el mecanisme:
        resultArrived = false;
        Vector v=new Vector();
        v.add(str);
        dispatchEvent(msg,v);
        
        //esperam el resultat
        timeout = 0;
        while(!resultArrived &&  timeout < Context.TIMEOUT) {
            try {
                Thread.currentThread();
                java.lang.Thread.sleep(Context.DELAY);
            }catch (InterruptedException ex){ex.printStackTrace();}
            timeout++;
        }
        
        if(exception){
            exception=false;
            throw (ermi.RemoteException)result;
        }
        else if(!resultArrived){
            newSubject();
            throw new ermi.TimeoutException("Server is not alive");
        }
    }
    
    public void removeFilter() throws ermi.RemoteException {
        //No hai.
    }
    
    /**
     * The null check makes a repeated close, or a close before init on a stub from the second
     * constructor, do nothing; conn is cleared only after Bus.close succeeds.
     */
    public void close() throws ermi.RemoteException {
        if(conn != null){
            try {
                conn.removeSubscription(this, subs);
                Bus.close();
                conn = null;
            }catch(SessionException ex) {
                throw new ConnectionException(ex.getMessage());
            }
        }
    }

    // After a timeout the stub listens on a new subject, so a late reply can't answer the next call.
    private void newSubject() throws RemoteException{
        // stubId changes first so the new subject uses it; if removing the old subscription fails,
        // subs keeps the old subject.
        stubId=UID.getUID();
        try{
            conn.removeSubscription(this,subs);
            subs=uid+":RESULT:"+stubId;
            conn.subscribe(this,subs);
        }catch(SessionException e){throw new ConnectionException(e.getMessage());}
    }
    
    public void init() throws ermi.RemoteException {
        
        conn = Bus.getBus(eref);
        
        try {
            conn.subscribe(this, subs);
        }catch (SessionException ex) {
            throw new ConnectionException(ex.getMessage());
        }
    }
    
    private void writeObject(ObjectOutputStream out) throws IOException {
        // conn is transient: the stub written keeps its own subscription.
        out.defaultWriteObject();
    }
    
    
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            // A RemoteException from init becomes an IOException, which makes deserialization
            // fail.
            in.defaultReadObject();
            init();
        }
        catch (RemoteException ex) {
            throw new IOException(ex.getMessage());
        }
 
    }
    
    /**
     * Compares getERef values, so this stub equals any ERemote with an equal reference, stub or
     * server; hashCode uses the same value to stay consistent with equals.
     */
    public boolean equals(Object obj){
        if (!(obj instanceof ERemote)) return false;
     
        return ((ERemote)obj).getERef().equals(getERef());
    }

    public int hashCode(){
        return getERef().hashCode();
    }
    
    public ERemote copy() throws RemoteException {
        return FileRegistry.loadStub(getERef());
    }
    
}
