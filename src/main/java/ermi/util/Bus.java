package ermi.util;

import cbus.Session;
import cbus.SessionException;

import ermi.ConnectionException;
import ermi.RemoteException;

import java.util.Properties;

/** The process's one connection to the event bus, shared by all its
 * stubs and skeletons. Each getBus counts one user and each close
 * drops one; the connection closes when the last user is gone.
 */
public class Bus {
	private static Session session=null;
	private static int count=0;

	/** Returns the shared session, opened at the first call on the bus
	 * that env names (PROVIDER_URL host, PROVIDER_PORT port).
	 * @throws RemoteException Thrown if the bus can't be reached.
	 */
	public static synchronized Session getBus(Properties env) throws RemoteException{
		if(session==null){
			try{
				session=new Session(env.getProperty("PROVIDER_URL"),Integer.parseInt(env.getProperty("PROVIDER_PORT")));
			}catch(SessionException e){throw new ConnectionException(e.getMessage());}
		}
		count++;
		return session;
	}

	public static synchronized void close(){
		if(count>0 && --count==0){
			session.close();
			session=null;
		}
	}
}
