/*
 * Server skeleton for Simple. It turns bus messages into calls on the implementing subclass and
 * sends back the outcome. It subscribes under a fresh uid. For each message it reads METHOD and
 * STUBID into fields, runs the matching branch and replies on uid:RESULT:stubId, or on
 * uid:RESULTDYNAMIC:stubId for getBytes, so each caller has its own reply subject. A successful
 * call carries its value, or RESULT VOID, with TYPE DISPATCH or DYSPATCH; a failure carries the
 * exception with TYPE EXCEPTION. addFilter and removeFilter move the skeleton to a new uid, and
 * requests must then be addressed to that uid.
 */
package ermi.samples.simple;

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

public abstract class SimpleSkel extends EventServer implements RemoteEventListener, Simple{

	/**
	 * Holds values from the message being handled; each eventArrived call overwrites them.
	 */
	String method;
	String stubId;
	Hashtable msg = new Hashtable();
	String subs;

	public SimpleSkel(Properties props) throws RemoteException{
		super(props);
		
		// Unlike the sprite skeleton, this always takes a new uid, so each instance listens on its
		// own subject.
		uid = UID.getUID();
		subs = uid;

		className = "ermi.samples.simple.Simple";

		try{
			conn.subscribe(this,subs);
	
		}catch(SessionException sex){
			throw new ConnectionException(sex.getMessage());
		}
	}

	@Override
	public void eventArrived(Hashtable msg){
		// Every message must carry METHOD; a name that matches no branch gets no reply.
		method = (String) msg.get("METHOD");
		stubId = (String) msg.get("STUBID");

		// The concat arguments arrive as a Vector in the order Integer, String, Integer, matching
		// the interface signature.
		if(method.equals("concat")){
			try{
				Vector params = (Vector)msg.get("object");
				String resultado = this.concat((Integer)params.elementAt(0),(String)params.elementAt(1),(Integer)params.elementAt(2));
			
				Hashtable msg2 = new Hashtable();
		
				// The reply subject is built from uid and STUBID, so uid u1 with STUBID s7 gives
				// u1:RESULT:s7.
				msg2.put("subject", uid + ":RESULT:"+stubId);
				msg2.put("TYPE", "DISPATCH");
				msg2.put("METHOD","concat");
				// A failure to send the reply is only printed, so the outer catch sees only
				// exceptions thrown by concat itself.
				try {
					this.dispatchEvent(msg2,resultado);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}catch(RemoteException re){
                // An exception raised by the implementation goes back to the caller as the message
                // object, with TYPE EXCEPTION.
                Hashtable msg2 = new Hashtable();

                msg2.put("subject", uid + ":RESULT:"+stubId);
                msg2.put("TYPE", "EXCEPTION");
                msg2.put("METHOD","concat");
                try {
                    this.dispatchEvent(msg2,re);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
			}
		}else
			if(method.equals("setEdad")){
				try{
					Vector params = (Vector)msg.get("object");
					this.setEdad((String)params.elementAt(0));
		
					Hashtable msg2 = new Hashtable();
                    msg2.put("subject", uid + ":RESULT:"+stubId);
                    msg2.put("TYPE", "DISPATCH");
                    msg2.put("METHOD","setEdad");
                    // setEdad returns nothing, so the reply carries RESULT VOID and no object.
                    msg2.put("RESULT","VOID");
					try {
						this.dispatchEvent(msg2);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
                }catch(RemoteException re){
                    Hashtable msg2 = new Hashtable();

                    msg2.put("subject", uid + ":RESULT:"+stubId);
                    msg2.put("TYPE", "EXCEPTION");
                    msg2.put("METHOD","setEdad");
                    try {
                        this.dispatchEvent(msg2,re);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
				}
				
			}else
				if(method.equals("getEdad")){
                    try{
				    	// The string returned here becomes the reply object.
				    	String param = this.getEdad();
		
				    	Hashtable msg2 = new Hashtable();
		
				    	msg2.put("subject", uid + ":RESULT:"+stubId);
				    	msg2.put("TYPE", "DISPATCH");
				    	msg2.put("METHOD","getEdad");
				    	try {
						    this.dispatchEvent(msg2,param);
				    	} catch (RemoteException e) {
				    		e.printStackTrace();
				    	}
                    }catch(RemoteException re){
                        Hashtable msg2 = new Hashtable();

                        msg2.put("subject", uid + ":RESULT:"+stubId);
                        msg2.put("TYPE", "EXCEPTION");
                        msg2.put("METHOD","getEdad");
                        try {
                            this.dispatchEvent(msg2,re);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }else
                    if(method.equals("getBytes")){
                        try{
                            // The stub class file is read from class_store under the name
                            // Rmic.getClassName(className) plus Stub.class, and its raw bytes
                            // become the reply object.
                            String clsName = Rmic.getClassName(className);
                            byte[] stubInBytes = getBytes(class_store + clsName + "Stub.class");
        
                            Hashtable msg2 = new Hashtable();
                            // getBytes replies use a separate subject, uid:RESULTDYNAMIC:stubId.
                            msg2.put("subject",uid + ":RESULTDYNAMIC"+":" + stubId);
                            msg2.put("TYPE","DYSPATCH");
                            msg2.put("METHOD","getBytes");
                            dispatchEvent(msg2,stubInBytes);
                        } catch (IOException ioe){
                            // A file that cannot be read is reported to the caller as TYPE
                            // EXCEPTION.
                            Hashtable msg2 = new Hashtable();

                            msg2.put("subject", uid + ":RESULTDYNAMIC"+":" + stubId);
                            msg2.put("TYPE", "EXCEPTION");
                            msg2.put("METHOD","getBytes");
                            try {
                                this.dispatchEvent(msg2,ioe);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } catch (RemoteException re){
                            // If sending the bytes fails, the error is only printed and nothing is
                            // sent back.
                            re.printStackTrace();
                        }
                    }else
					if(method.equals("addFilter")){
						// Only the last subscription error is kept; a later failure replaces an
						// earlier one.
						ConnectionException sesex = null;
						String oldUid;
						Vector params = (Vector)msg.get("object");
						// The new uid is the first element of the message's object Vector.
						String newUid = (String)params.elementAt(0);
						try{
							// The old subscription is dropped first, and the switch to newUid goes
							// ahead even if that fails.
							conn.removeSubscription(this,subs);
						}catch(SessionException sex){
							sesex = new ConnectionException(sex.getMessage());
						}
						// The reply goes to the subject built from the uid the request was sent
						// to. For example, uid A with newUid B unsubscribes A, subscribes B and
						// replies on A:RESULT:stubId.
						oldUid=uid;
                		uid = newUid;
                		subs = uid;
                		try{
                    		conn.subscribe(this,subs);
						} catch(SessionException sex){
							sesex = new ConnectionException(sex.getMessage());
						}	
                           
                		Hashtable msg2 = new Hashtable();
                		msg2.put("subject", oldUid + ":RESULT:"+stubId);
                		msg2.put("METHOD","addFilter");
						// An error from either subscription step turns the reply into TYPE
						// EXCEPTION, even though uid has already changed.
						if(sesex != null){
							msg2.put("TYPE", "EXCEPTION");
							try {
                        		this.dispatchEvent(msg2,sesex);
                			} catch (RemoteException e) {
                        		e.printStackTrace();
                			}
							
						}else{
							msg2.put("TYPE", "DYSPATCH");
                			try {
                    			// On success the old uid is returned as the result.
                    			this.dispatchEvent(msg2,oldUid);
                			} catch (RemoteException e) {
                    			e.printStackTrace();
                			}
						}
        			}else
                		if(method.equals("removeFilter")){
							// Follows the same resubscription steps as addFilter; only the success
							// reply differs, carrying RESULT VOID instead of the old uid.
							ConnectionException sesex = null;
							String oldUid;
                			Vector params = (Vector)msg.get("object");
                			String newUid = (String)params.elementAt(0);
	
							try{
                    			conn.removeSubscription(this,subs);
							}catch(SessionException sex){
                            	sesex = new ConnectionException(sex.getMessage());
                        	}
							oldUid=uid;
                			uid = newUid;
                			subs = uid;
                			try{
                    			conn.subscribe(this,subs);
							} catch(SessionException sex){
                            	sesex = new ConnectionException(sex.getMessage());
                        	}
                           
                			Hashtable msg2 = new Hashtable();
                			msg2.put("subject", oldUid + ":RESULT:"+stubId);
                			msg2.put("METHOD","removeFilter");
							if(sesex != null){
								msg2.put("TYPE", "EXCEPTION");
								try{
                            		this.dispatchEvent(msg2,sesex);
                        		} catch(RemoteException e){
                            		e.printStackTrace();
                        		}
                        	}else{
								msg2.put("TYPE", "DYSPATCH");
                        		msg2.put("RESULT","VOID");
                				try {
                    				this.dispatchEvent(msg2);
                				} catch (RemoteException e) {
                    				e.printStackTrace();
                				}
							}
                        }
	}

	/**
	 * Drops the subscription under the current subs, which after addFilter or removeFilter is the
	 * newer uid, and then closes the bus.
	 */
	public void close() throws RemoteException{
		try{
			conn.removeSubscription(this,subs);
			Bus.close();
		}catch(SessionException sex){
			throw new ConnectionException(sex.getMessage());
		}
	}
			
	/**
	 * Rebuilds conn from eref and subscribes again under the current subs.
	 */
	public void init() throws RemoteException{
		conn = Bus.getBus(eref);
		
		try{
			conn.subscribe(this,subs); 
		}catch(SessionException sex){
			throw new ConnectionException(sex.getMessage());
		}
	}

	/**
	 * Builds a stub from this skeleton's reference through FileRegistry.loadStub.
	 */
	public ERemote copy() throws RemoteException{
		ERemote obj = FileRegistry.loadStub(getERef());
		return obj;
	}	
}
