/*
 * Skeleton half of a sprite replica. It listens on the subject uid, which it shares with its stub
 * through the CLASS_ID property, and serves two requests. A setX message is applied to the owning
 * stub through update_setX. A getData request is answered on uid:RESULT with the stub's current
 * snapshot, and that is the subject where stubs still starting up wait for it.
 */
package ermi.samples.replica;

import cbus.RemoteEventListener;
import cbus.SessionException;

import ermi.ConnectionException;
import ermi.ERemote;
import ermi.EventServer;
import ermi.RemoteException;
import ermi.registry.FileRegistry;
import ermi.util.Bus;
import ermi.util.UID;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class SpriteSkel extends EventServer implements RemoteEventListener {
	String method;
	Hashtable msg = new Hashtable();
	String subs;
	SpriteStub stub;

	public SpriteSkel(Properties props,SpriteStub st) throws RemoteException {
		super(props);
		
		// SpriteStub has already stored CLASS_ID in this same props before building its skeleton,
		// so both halves end up with the same uid.
		String clsID = props.getProperty("CLASS_ID");
       	if(clsID == null){
          	uid = UID.getUID();
          	props.setProperty("CLASS_ID",uid);
       	}else
        	uid = clsID;	
			
		subs = uid;
		stub = st;
		className = "ermi.samples.replica.Sprite";
		try{
			
			conn.subscribe(this,subs);
				
		}catch(SessionException sex){
			throw new ConnectionException(sex.getMessage());
		}
	}

	public void eventArrived(Hashtable msg){
		method = (String) msg.get("METHOD");
	
		if(method.equals("setX")){	
			Vector params = (Vector)msg.get("object");
			// Index 0 holds the Integer that SpriteStub.setX packed into the Vector.
			stub.update_setX(((Integer)params.elementAt(0)).intValue());
		}else
			if(method.equals("getData")){
				SpriteData sd = stub.getData();	
				Hashtable msg2 = new Hashtable();
						
				// uid:RESULT is the subject SpriteStub subscribes to; for example, a replica with
				// x 3 sends SpriteValues(3) there.
				msg2.put("subject", uid + ":RESULT");
						
				msg2.put("METHOD","getData");
				try {
					this.dispatchEvent(msg2,sd);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
	}

	public void close() throws RemoteException {
		try{
			conn.removeSubscription(this,subs);
			Bus.close();
		}catch(SessionException sex){
			throw new ConnectionException(sex.getMessage());
		}
	}
			
	/**
	 * Rebuilds conn from eref and subscribes again under subs.
	 */
	public void init() throws RemoteException{
		conn = Bus.getBus(eref);
		
		try{
			conn.subscribe(this,subs); 
		}catch(SessionException sex){
			throw new ConnectionException(sex.getMessage());
		}
	}

	public ERemote copy() throws RemoteException{
		ERemote obj = FileRegistry.loadStub(getERef());
		return obj;
	}	
}
