/*
 * Stub half of a sprite replica; it sends updates and keeps the replica's state in step.
 * Construction settles a shared uid from CLASS_ID, subscribes to uid:RESULT, and requests a
 * snapshot with initData. Only after that does it create the SpriteSkel, so a snapshot can come
 * only from skeletons already listening on uid. setX broadcasts the new value on uid and then
 * waits a fixed time. Subclasses apply values through update_setX and loadData, and they supply
 * getData. init re-creates the connection, and readObject calls it when a stub is read back from a
 * stream.
 */
package ermi.samples.replica;

import cbus.RemoteEventListener;
import cbus.SessionException;

import ermi.ConnectionException;
import ermi.Context;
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
import java.util.Properties;
import java.util.Vector;

public abstract class
SpriteStub extends EventServer implements  RemoteEventListener, Sprite{
	private String subs;
	/**
	 * Becomes true once a snapshot is applied or initData stops waiting.
	 */
	private boolean replicaLoaded = false;
	private volatile boolean resultArrived = false;
	private volatile boolean exception = false;
	private volatile Object result;
	private String method;
        private SpriteSkel replica;
	private int timeout;
	private int listener_cnt = 0;

	public SpriteStub(Properties props) throws RemoteException {
		super(props);
		
		// A CLASS_ID already in props is reused, so replicas built from the same props share a
		// uid. A new one is written back so that the skeleton created below reads the same value.
		String clsID = props.getProperty("CLASS_ID");
       	if(clsID == null){
          	uid = UID.getUID();
          	props.setProperty("CLASS_ID",uid);
       	}else
        	uid = clsID;	
			
		className = "ermi.samples.replica.Sprite";
		
		subs = uid + ":RESULT";

		try{
			conn.subscribe(this,subs);
		} catch (SessionException e) {
			throw new ConnectionException(e.getMessage());
		}

		// Runs before the skeleton exists, so this replica cannot answer its own request.
		initData();
		
		replica = new SpriteSkel(props,this);
	}

	/**
	 * Only getData replies are handled. The first applies the snapshot, and later ones are
	 * dropped, including replies meant for other replicas' requests.
	 */
	public void eventArrived(Hashtable msg){
		method = (String) msg.get("METHOD");
		
		if(method.equals("getData")) 
			if(!replicaLoaded){
				loadData((SpriteData)msg.get("object"));
				replicaLoaded = true;
			}
	}

	/**
	 * Sends the value as a one-element Vector on uid, where SpriteSkel applies it through
	 * update_setX; this method does not change local state itself.
	 */
	public void setX(int param) throws RemoteException{
		Hashtable msg2 = new Hashtable();

		msg2.put("subject", uid);
		msg2.put("TYPE", "DISPATCH");		
		msg2.put("METHOD", "setX");
		
		resultArrived = false;
		Vector params = new Vector();
		params.add(new Integer(param));

		this.dispatchEvent(msg2,params);
		
		// Always runs Context.TIMEOUT sleeps of Context.DELAY milliseconds, so a TIMEOUT of 10
		// with a DELAY of 100 holds the caller for one second.
		for(timeout = 0; timeout < Context.TIMEOUT; timeout++)
			try{
				Thread.currentThread().sleep(Context.DELAY);
			}catch(InterruptedException ex){
				ex.printStackTrace();
			}
		
	}
		
	public abstract void update_setX(int param);

	
	/**
	 * conn is set to null after closing, so a second close does nothing.
	 */
	public void close() throws RemoteException{
		if(conn != null){
			try{
				conn.removeSubscription(this,subs);
				Bus.close();
				conn = null;
			} catch (SessionException e) {
				throw new ConnectionException(e.getMessage());
			}
		}
	}
	
	public void init() throws RemoteException {
		conn = Bus.getBus(eref);
		try {
			conn.subscribe(this,subs);
		} catch (SessionException e) {
			throw new ConnectionException(e.getMessage());
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException{
		// conn is transient: the stub written keeps its own subscription.
		out.defaultWriteObject();
	}
	
	/**
	 * init reconnects through eref and subscribes to uid:RESULT again. A RemoteException is
	 * rethrown as IOException because this hook's signature declares only IOException and
	 * ClassNotFoundException.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException{
		try {
			in.defaultReadObject();
			init();
		}catch (RemoteException re) {
			throw new IOException(re.getMessage());
		}
	}

	/**
	 * Equality and hashCode both rest on the reference properties, which getERef refreshes before
	 * returning them.
	 */
	public boolean equals(Object o){
		if (!(o instanceof ERemote)) return false;
		return ((ERemote)o).getERef().equals(getERef());	
	}

	public int hashCode(){
		return getERef().hashCode();
	}

	public ERemote copy() throws RemoteException{
		ERemote obj = FileRegistry.loadStub(getERef());
		return obj;
	}
	
	/**
	 * Writes CLASS_ID and CLASS_NAME into eref itself before returning it; CLASS_NAME becomes
	 * ermi.samples.replica.SpriteImpl, the concrete class.
	 */
	public Properties getERef(){
		eref.setProperty("CLASS_ID",uid);
		eref.setProperty("CLASS_NAME",className + "Impl");
		return eref;
	}
	
	public abstract void loadData(SpriteData sd);
	
	public abstract SpriteData getData();

	/**
	 * Asks the skeletons on uid for their state, then waits until eventArrived applies a snapshot
	 * or Context.TIMEOUT sleeps have passed.
	 */
	public void initData() throws RemoteException{
		Hashtable msg2 = new Hashtable();
		
		msg2.put("subject", uid);
		msg2.put("TYPE", "DISPATCH");			
		msg2.put("METHOD", "getData");

		this.dispatchEvent(msg2);

		for(int i=0;!replicaLoaded && i< Context.TIMEOUT;i++)
			try{
				Thread.currentThread().sleep(Context.DELAY);
			}catch(InterruptedException ex){
				ex.printStackTrace();
			}	
		// Set true even on timeout, so with no peer the replica keeps its defaults and ignores
		// late replies.
		replicaLoaded = true;
	}

}
