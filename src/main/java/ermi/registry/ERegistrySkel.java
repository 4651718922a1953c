/*
 * Turns bus events into calls on the registry methods and publishes each outcome back on the bus.
 * The constructor subscribes under the id REGISTRY; eventArrived reads METHOD and STUBID, runs
 * list, lookup, bind, unbind or rebind, and replies on uid:RESULT:stubId with TYPE DISPATCH, or
 * with TYPE EXCEPTION and the exception as payload when the call throws. getBytes sends the stub
 * class file on uid:RESULTDYNAMIC:stubId, the subject BusClassLoader waits on. addFilter and
 * removeFilter move the subscription to a new id and answer on the old one, while close and init
 * drop and restore it.
 */
package ermi.registry;

import cbus.RemoteEventListener;
import cbus.SessionException;

import ermi.ConnectionException;
import ermi.ERemote;
import ermi.EventServer;
import ermi.RemoteException;
import ermi.Rmic;
import ermi.util.Bus;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/** Naming registry implementation in the remote host. The
 * request are received by this object and the fowarded to
 * the serer of remote objects that use the naming service.
 */
public abstract class ERegistrySkel extends EventServer implements RemoteEventListener, ERegistry {

	/**
	 * Name of the method requested by the event being handled, overwritten on each arrival.
	 */
	String method;
    /**
     * STUBID of the caller, appended to each reply subject so the reply reaches the stub
     * subscribed to that subject.
     */
    String stubId;
    Hashtable msg=new Hashtable();
    /**
     * Subject currently subscribed to; it is reset to uid on each filter change so close and init
     * target the live subscription.
     */
    String subs;

	/** Constructs a new instance of the registry.
	 * @param constr creates a new object registry
	 */
	public ERegistrySkel(Properties constr) throws RemoteException{
		// Must run first: the superclass opens conn through Bus.getBus and reads CLASS_STORE, and
		// the subscribe below needs conn.
		super(constr);
		// Requests are published to this id and replies are prefixed with it, until addFilter or
		// removeFilter replace it.
		this.uid="REGISTRY";
        subs=this.uid;
        // getBytes derives the stub file name from this, and getERef stores it plus "Stub" as
        // CLASS_NAME.
        this.className="ermi.registry.ERegistry";
        try{
    		conn.subscribe(this,subs);
    	}catch(SessionException e){throw new ConnectionException(e.getMessage());}
	}
	 
	/** Receives the subscription, and passes the control to the method invoked
	 * @param e Subscription message
	 */
	public void eventArrived(Hashtable e){
        // A METHOD that matches none of the branches below gets no reply at all.
        this.method=(String)e.get("METHOD");
        stubId=(String)e.get("STUBID");
        
        if(method.equals("list")){
        	try{
		    	Vector obj=this.list();
				Hashtable msg=new Hashtable();
                // With uid REGISTRY and stubId abc the reply subject is REGISTRY:RESULT:abc.
                msg.put("subject",uid+":RESULT:"+stubId);                    
                msg.put("TYPE","DISPATCH");
      	  	    msg.put("METHOD","list");
                try{
		          // A failed publish is only printed, so the caller receives no answer for this
		          // request.
		          this.dispatchEvent(msg,obj);
                }catch(RemoteException ie){ie.printStackTrace();} 
            }catch (RemoteException de){
                Hashtable msg=new Hashtable();
                msg.put("subject",uid+":RESULT:"+stubId);                    
                msg.put("TYPE","EXCEPTION");
      	  	    msg.put("METHOD","list");
                try{
                    this.dispatchEvent(msg,de);
                }catch(RemoteException ie){ie.printStackTrace();}  
            }
        }else if(method.equals("lookup")){
            try{
		    	// Call arguments arrive as a Vector under key "object", with the name at index 0.
		    	Vector data=(Vector)e.get("object");
		    	String objname=(String)data.elementAt(0);
		    	// For an unknown name ERegistryImpl throws NotBoundException, which the catch
		    	// below sends back as the payload.
		    	Properties obj=this.lookup(objname);
				Hashtable msg=new Hashtable();
                msg.put("subject",uid+":RESULT:"+stubId);                    
                msg.put("TYPE","DISPATCH");
                msg.put("METHOD","lookup");	  
                try{ 
		          this.dispatchEvent(msg,obj);
                }catch(RemoteException ie){ie.printStackTrace();} 
            }catch (RemoteException de){
                Hashtable msg=new Hashtable();
                msg.put("subject",uid+":RESULT:"+stubId);                    
                msg.put("TYPE","EXCEPTION");
      	  	    msg.put("METHOD","lookup");
                try{
                    this.dispatchEvent(msg,de);
                }catch(RemoteException ie){ie.printStackTrace();}  
            }
        }else if(method.equals("bind")){
            try{
		    	Vector data=(Vector)e.get("object");
		      	String objname=(String)data.elementAt(0);
		    	// Index 1 holds the reference properties; in ERegistryImpl an existing binding for
		    	// the name is overwritten.
		    	Properties r=(Properties)data.elementAt(1);
		    	this.bind(objname,r);
				Hashtable msg=new Hashtable();
                msg.put("subject",uid+":RESULT:"+stubId);                    
                msg.put("TYPE","DISPATCH");
                msg.put("METHOD","bind");	  
                // RESULT VOID marks a reply with no payload, published through the tag-only
                // dispatchEvent.
                msg.put("RESULT","VOID");	
                try{
		          this.dispatchEvent(msg);
                }catch(RemoteException ie){ie.printStackTrace();} 
            }catch (RemoteException de){
                Hashtable msg=new Hashtable();
                msg.put("subject",uid+":RESULT:"+stubId);                    
                msg.put("TYPE","EXCEPTION");
      	  	    msg.put("METHOD","bind");
                try{
                    this.dispatchEvent(msg,de);
                }catch(RemoteException ie){ie.printStackTrace();}  
            }
        }else if(method.equals("unbind")){
            try{
		    	Vector data=(Vector)e.get("object");
		      	String objname=(String)data.elementAt(0);
		      	// Throws NotBoundException when the name is not bound, answered with TYPE
		      	// EXCEPTION.
		      	this.unbind(objname);
				Hashtable msg=new Hashtable();
                msg.put("subject",uid+":RESULT:"+stubId);                    
                msg.put("TYPE","DISPATCH");
                msg.put("METHOD","unbind");	  
                msg.put("RESULT","VOID");	
                try{ 
		          this.dispatchEvent(msg);
                }catch(RemoteException ie){ie.printStackTrace();} 
            }catch (RemoteException de){
                Hashtable msg=new Hashtable();
                msg.put("subject",uid+":RESULT:"+stubId);                    
                msg.put("TYPE","EXCEPTION");
      	  	    msg.put("METHOD","unbind");
                try{
                    this.dispatchEvent(msg,de);
                }catch(RemoteException ie){ie.printStackTrace();}  
            }
        }else if(method.equals("rebind")){
            try{
		    	Vector data=(Vector)e.get("object");
		      	String objname=(String)data.elementAt(0);
		    	Properties r=(Properties)data.elementAt(1);
		    	// Same as bind here: ERegistryImpl replaces any earlier reference under the name.
		    	this.rebind(objname,r);
				Hashtable msg=new Hashtable();
                msg.put("subject",uid+":RESULT:"+stubId);                    
                msg.put("TYPE","DISPATCH");
                msg.put("METHOD","rebind");	
                msg.put("RESULT","VOID");		  
                try{ 
		          this.dispatchEvent(msg);
                }catch(RemoteException ie){ie.printStackTrace();} 
            }catch (RemoteException de){
                Hashtable msg=new Hashtable();
                msg.put("subject",uid+":RESULT:"+stubId);                    
                msg.put("TYPE","EXCEPTION");
      	  	    msg.put("METHOD","rebind");
                try{
                    this.dispatchEvent(msg,de);
                }catch(RemoteException ie){ie.printStackTrace();}  
            }
        }else if(method.equals("getBytes")){
            try{
		       	String c=Rmic.getClassName(this.className);
		      	// class_store defaults to an empty string, so without CLASS_STORE the path is
		      	// relative to the working directory; the whole file must be read or IOException
		      	// follows.
		      	byte[] obj=this.getBytes(this.class_store+c+"Stub.class");
				Hashtable msg=new Hashtable();
                // RESULTDYNAMIC keeps this reply apart from RESULT replies; BusClassLoader
                // subscribes to exactly uid:RESULTDYNAMIC:stubId.
                msg.put("subject",uid+":RESULTDYNAMIC:"+stubId);                    
                // BusClassLoader only tests TYPE for EXCEPTION, so any other value makes it read
                // the payload as class bytes.
                msg.put("TYPE","DYSPATCH");
                msg.put("METHOD","getBytes");	  		
		        // The byte[] overload wraps the bytes in ByteWrapper, which BusClassLoader unwraps
		        // before defineClass.
		        this.dispatchEvent(msg,obj);
            }catch(IOException e1){
                  Hashtable msg=new Hashtable();
                  msg.put("subject",uid+":RESULTDYNAMIC:"+stubId);                    
                  msg.put("TYPE","EXCEPTION");
                  msg.put("METHOD","getBytes");
                  try{
                    this.dispatchEvent(msg,e1);
                  }catch(RemoteException ie){ie.printStackTrace();}  
            }catch(RemoteException ie){ie.printStackTrace();} 
        }else if(method.equals("addFilter")){
			// Session errors are collected in er instead of thrown, so the id swap always
			// completes; a subscribe failure replaces an earlier unsubscribe failure.
			ConnectionException er=null;
			Vector data=(Vector)e.get("object");
			// Index 0 holds the new id this object will answer under.
			String aux_uid=(String)data.elementAt(0);

  	 		try{  	    		
	   			conn.removeSubscription(this,subs);
  	    	}catch(SessionException ee){er=new ConnectionException(ee.getMessage());}

			// The previous id addresses the reply, since the request was sent to that id.
			String no_filtered=this.uid;
			// From here on requests must use the new id, and reply subjects are built from it.
			this.uid=aux_uid;
  	  		subs=this.uid;
  	  		try{
				conn.subscribe(this,subs);
			}catch(SessionException ee){er=new ConnectionException(ee.getMessage());}
            
  	  		Hashtable msg=new Hashtable();
            msg.put("subject",no_filtered+":RESULT:"+stubId);                    
            msg.put("METHOD","addFilter");
            
			if(er!=null){
		    	msg.put("TYPE","EXCEPTION");
                try{
    			  this.dispatchEvent(msg,er);
                }catch(RemoteException ie){ie.printStackTrace();} 
            }else{
				msg.put("TYPE","DYSPATCH");
        	  	try{
                  // The payload is the previous id, for example REGISTRY when the first filter is
                  // added.
                  this.dispatchEvent(msg,no_filtered);
                }catch(RemoteException ie){ie.printStackTrace();} 
            }
		}else if(method.equals("removeFilter")){
			// Performs the same subscription swap as addFilter but answers with RESULT VOID and no
			// payload.
			ConnectionException er=null;
			Vector data=(Vector)e.get("object");
			String aux_uid=(String)data.elementAt(0);

  	 		try{
    			conn.removeSubscription(this,subs);
   	    	}catch(SessionException ee){er=new ConnectionException(ee.getMessage());}

			String no_filtered=this.uid;
			this.uid=aux_uid;
  	  		subs=this.uid; 
  	    	try{
				conn.subscribe(this,subs);
			}catch(SessionException ee){er=new ConnectionException(ee.getMessage());}
  	  		
  	  		Hashtable msg=new Hashtable();
            msg.put("subject",no_filtered+":RESULT:"+stubId);                    
            msg.put("METHOD","removeFilter");
            if(er!=null){
                msg.put("TYPE","EXCEPTION");
                try{ 
			      this.dispatchEvent(msg,er);
                }catch(RemoteException ie){ie.printStackTrace();} 
            }else{
				msg.put("TYPE","DYSPATCH");
		  	    msg.put("RESULT","VOID");	
        	  	try{
                  this.dispatchEvent(msg);
                }catch(RemoteException ie){ie.printStackTrace();}  
            }
	    }
   
	}

	/** Closes the registry. No access to the registry data is allowed
	 * any more after closing this object.
	 * @throws RemoteException Thrown if no registry is accesible.
	 */
	public void close() throws RemoteException{
	   try{
			// The subscription is dropped before the bus closes; if removal throws, Bus.close is
			// skipped and the error is wrapped.
			conn.removeSubscription(this,subs);
			Bus.close();
	   }catch(SessionException e){throw new ConnectionException(e.getMessage());}
	}

   public void init() throws RemoteException{
	  // conn is transient, so after deserialization or close this reconnects from the stored eref
	  // and resubscribes to the current subs.
	  this.conn=Bus.getBus(this.eref);
	  try{
			conn.subscribe(this,subs);
	   }catch(SessionException e){throw new ConnectionException(e.getMessage());}
	}
	
	public ERemote copy() throws RemoteException{
		// getERef first writes CLASS_ID as the current uid, so after addFilter the copy addresses
		// the filter's id.
		return FileRegistry.loadStub(this.getERef());
	}
}
