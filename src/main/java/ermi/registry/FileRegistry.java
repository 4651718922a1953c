package ermi.registry;

import ermi.BusClassLoader;
import ermi.Context;
import ermi.EFilter;
import ermi.ERemote;
import ermi.Naming;
import ermi.RemoteException;
import ermi.util.UID;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

/** Creates remote objects' stubs from their references (ERefs). */
public class FileRegistry {

	/** Loads the reference that EventServer.writeERef wrote in file.
	 * @return The stub, subscribed on the bus.
	 */
	public static ERemote loadERef(String file) throws RemoteException{
		Properties ref=new Properties();
		try{
			FileInputStream in=new FileInputStream(file);
			try{ref.load(in);}finally{in.close();}
		}catch(IOException e){throw new RemoteException("Can't read the reference "+file+": "+e.getMessage());}
		return loadERef(ref);
	}

	/** Creates the class that ref's CLASS_NAME names, subscribed on the bus.
	 * A class that isn't on the class path is fetched from the remote object.
	 */
	public static ERemote loadERef(Properties ref) throws RemoteException{
		return create(ref,new Class[]{Properties.class},new Object[]{ref});
	}

	/** Creates the stub that ref names left detached from the bus; init()
	 * attaches it where it arrives.
	 */
	public static ERemote loadStub(Properties ref) throws RemoteException{
		return create(ref,new Class[]{Properties.class,String.class},new Object[]{ref,null});
	}

	/** Puts a filter in front of the object bound as name: the object moves
	 * to a new uid (UIDF), and the filter's skeleton (interfaceName+"Skel")
	 * takes the calls on the uid that clients call. The registry must be loaded.
	 * @return The filter's skeleton.
	 */
	public static ERemote loadFilter(String name, String interfaceName) throws RemoteException{
		EFilter target=(EFilter)Naming.lookup(name);
		String newUid=UID.getUID();
		target.addFilter(newUid);
		Properties ref=target.getERef();
		ref.setProperty("UIDF",newUid);
		target.close();
		ref.setProperty(Context.CLASS_NAME,interfaceName+"Skel");
		return loadERef(ref);
	}

	private static ERemote create(Properties ref, Class[] types, Object[] args) throws RemoteException{
		try{
			String name=ref.getProperty(Context.CLASS_NAME);
			Class c;
			try{
				c=Class.forName(name);
			}catch(ClassNotFoundException e){
				BusClassLoader loader=new BusClassLoader(ref);
				try{
					c=loader.loadClass(name);
				}finally{loader.close();}
			}
			return (ERemote)c.getConstructor(types).newInstance(args);
		}catch(InvocationTargetException e){
			if(e.getCause() instanceof RemoteException) throw (RemoteException)e.getCause();
			throw new RemoteException(e.getCause().toString());
		}catch(ReflectiveOperationException e){
			throw new RemoteException("Can't create "+ref.getProperty(Context.CLASS_NAME)+": "+e);
		}
	}
}
