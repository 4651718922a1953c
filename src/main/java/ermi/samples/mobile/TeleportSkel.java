/*
 * Server side of Teleport: it subscribes to the bus under a fresh UID and turns each incoming
 * message into a call, replying on a subject built from that UID, RESULT or RESULTDYNAMIC, and the
 * caller's STUBID. eventArrived picks a branch by the METHOD entry: send runs the subclass's send,
 * getBytes returns a generated stub class file, and addFilter and removeFilter move the
 * subscription to a new UID. close and init drop and restore the subscription held in subs.
 */
package ermi.samples.mobile;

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

import java.util.Hashtable;
import java.util.Vector;

/**Esta clase generada automaticamente, contendrà la implementaciò de 
 * l'esquelet de la classe definida en l'idl.
 * Al extends/implements especificarem cada orpc particular que es volgi fer servir.
 *
 */
public abstract class TeleportSkel extends EventServer implements RemoteEventListener, Teleport {
    
    /**
     * Overwritten by every incoming message; only the branch being handled reads them.
     */
    String method;
    String stubId;
    Hashtable msg = new Hashtable();
    /**
     * Kept equal to uid by the constructor and by both filter branches; close and init use it to
     * drop and restore the subscription.
     */
    String subs;
    
    /**
     *
     * @param env Eref donde se levantarà servidor
     * @throws RemoteException Se lanza cuando existe una excepciò de conexiò
     */
    public TeleportSkel(java.util.Properties env) throws RemoteException {
        
        //Crea el que necessita una implementaciò de l'esqueleto:
        
        super(env);
		// A fresh UID becomes this server's subject, and a failed subscribe aborts construction
		// with ConnectionException.
		uid = UID.getUID();
		subs = uid;
		className = "ermi.samples.mobile.Teleport";
		try {
			conn.subscribe(this, subs);
		}catch (SessionException ex) {
			throw new ConnectionException(ex.getMessage());
		}  
        
        
    }
    
    public void eventArrived(Hashtable msg) {
        
        method = (String) msg.get("METHOD");
        stubId = (String)msg.get("STUBID");
        
        Hashtable t;
        String thing;
        byte[] b = null;
        
        if(method.equals("send")){
            try {
                // The argument travels as the first element of the message's object Vector. A
                // RemoteException from send is answered with an EXCEPTION reply, while a failure
                // to send the normal reply is only printed, so the stub's call runs until its
                // timeout.
                send(((Vector)msg.get("object")).elementAt(0));
                
                t = new Hashtable();
                // Example: uid U1 and STUBID S7 give subject U1:RESULT:S7, the subject that stub
                // subscribed to.
                t.put("subject",uid+":RESULT:"+stubId);
                t.put("TYPE", "DISPATCH");
                t.put("METHOD", "send");
                t.put("RESULT", "VOID");
                
                try {
                    dispatchEvent(t);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }catch(RemoteException ermie) {
                t = new Hashtable();
                
                t.put("subject",uid+":RESULT:"+stubId);
                t.put("TYPE", "EXCEPTION");
                t.put("METHOD", "send");
                
                try {
                    dispatchEvent(t, ermie);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        } else if (method.equals("getBytes")){
            
            try {
                // The path joins class_store, the name Rmic.getClassName gives for className, and
                // Stub.class with no separator. The reply goes on the RESULTDYNAMIC subject; a
                // read failure is sent back as EXCEPTION, and a dispatch failure is only printed.
                thing = Rmic.getClassName(className);
                b = getBytes(class_store+thing+"Stub.class");
                
                t = new Hashtable();
                t.put("subject",uid+":RESULTDYNAMIC:"+stubId);
                t.put("TYPE", "DYSPATCH");
                t.put("METHOD", "getBytes");
                dispatchEvent(t, b);
                
            }catch(java.io.IOException ex) {
                t = new Hashtable();
                t.put("subject",uid+":RESULTDYNAMIC:"+stubId);
                t.put("TYPE", "EXCEPTION");
                t.put("METHOD", "getBytes");
                
                try {
                    dispatchEvent(t, ex);
                } catch (RemoteException exe) {
                    exe.printStackTrace();
                }
                
            } catch (ermi.RemoteException ex) {
                ex.printStackTrace();
            }
        } else if (method.equals("addFilter")) {
            // The new UID is the first element of the object Vector. A failed unsubscribe is
            // recorded but does not stop the resubscribe; if both steps fail, r holds the later
            // error.
            ConnectionException r = null;
            
            thing = (String)((Vector)msg.get("object")).elementAt(0);
            
            try {
                conn.removeSubscription(this, subs);
            }catch (SessionException ex) {
                r = new ConnectionException(ex.getMessage());
            }
            
            // The reply uses the old uid because the caller still listens on olduid:RESULT:stubId.
            // Example: uid A and argument B leave this object subscribed on B and answering on
            // A:RESULT:S.
            String old = uid;
            uid = thing;
            subs = uid;
            try {
                conn.subscribe(this, subs);
            }catch (SessionException ex) {
                r = new ConnectionException(ex.getMessage());
            }
            t = new Hashtable();
            t.put("subject",old+":RESULT:"+stubId);
            t.put("METHOD", "addFilter");
            
            // Any recorded ConnectionException goes back as an EXCEPTION reply; on success the old
            // uid is passed to dispatchEvent as the payload.
            if(r != null){
                t.put("TYPE", "EXCEPTION");
                
                try {
                    dispatchEvent(t, r);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }else {
                t.put("TYPE", "DYSPATCH");
                try {
                    dispatchEvent(t, old);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
            
        } else  if (method.equals("removeFilter")) {
            // Same resubscribe steps as addFilter, but a successful reply carries RESULT VOID and
            // no payload.
            ConnectionException r=null;
            thing = (String)((Vector)msg.get("object")).elementAt(0);
            
            try {
                conn.removeSubscription(this, subs);
            }catch (SessionException ex) {
                r=new ConnectionException(ex.getMessage());
            }
            String old = uid;
            uid = thing;
            subs = uid;
            try {
                conn.subscribe(this, subs);
            }catch (SessionException ex) {
                r=new ConnectionException(ex.getMessage());
            }
            
            t = new Hashtable();
            t.put("subject",old+":RESULT:"+stubId);
            t.put("METHOD", "removeFilter");
            if( r != null){
                t.put("TYPE", "EXCEPTION");
                try {
                    dispatchEvent(t, r);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }else {
                t.put("TYPE", "DYSPATCH");
                t.put("RESULT", "VOID");
                try {
                    dispatchEvent(t);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * A SessionException from the removal skips Bus.close and surfaces as ConnectionException.
     */
    public void close() throws ermi.RemoteException {
	try {
            conn.removeSubscription(this, subs);
            Bus.close();
	}catch(SessionException ex) {
            throw new ConnectionException(ex.getMessage());
	}
    }
    
    /**
     * Reopens the bus from eref and resubscribes under the current subs, restoring what close
     * dropped.
     */
    public void init() throws ermi.RemoteException {
        conn = Bus.getBus(eref);
        try {
            conn.subscribe(this, subs);
        }catch (SessionException ex) {
            throw new ConnectionException(ex.getMessage());
        }
    }
    
    /**
     * Returns a stub loaded through FileRegistry from this object's reference.
     */
    public ERemote copy() throws RemoteException {
        return FileRegistry.loadStub(getERef());
    }
}
