package ermi.registry;

import ermi.NotBoundException;
import ermi.RemoteException;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/** Naming registry implementation in the remote host. The
 * request are received by this object and the fowarded to
 * the serer of remote objects that use the naming service.
 */
public class ERegistryImpl extends ERegistrySkel{
	// Directory of entries
	private Hashtable directory = new Hashtable(); 

	/** Constructs a new instance of the registry.
	 * @param constr creates a new object registry
	 */
	public ERegistryImpl(Properties constr) throws RemoteException{
		super(constr);
	}
	 
	/** Looks for a remote object.
	 * @param name Symbolic name the object was registered with
	 * @return The object.
	 * @throws RemoteException Thrown if the name is not bound.
	 */
	public Properties lookup(String name) throws RemoteException{
		if (!directory.containsKey(name)) throw new NotBoundException("Object Not Bound");
		return (Properties)directory.get(name);
	}
	
	/** Binds a remote reference to a specified name in the 
	 * Naming registry.
	 * @param name Symbolic name
	 * @param ref Remote object as a property list
	 */ 
	public void bind(String name,  Properties ref){
		directory.put(name,ref);
	}
	
	/** Destroys the binding for the specified name that is 
	 * associated with an object.
	 * @param name Symbolic name
	 * @throws RemoteException Thrown if the name is not bound.
	 */ 
	public void unbind(String name) throws RemoteException{
		if (!directory.containsKey(name)) throw new NotBoundException("Object Not Bound");
		directory.remove(name);
 	}
	
	/** Rebinds the specified name to a new remote object
	 * @param name Symbolic name
	 * @param ref Remote object as a property list
	 */ 
	public void rebind(String name, Properties ref){
		directory.put(name,ref);
	}
	
	/** Returns a vector containing the names bound in the registry
	 * @return The vector.
	 */ 
	public Vector list(){
		return new Vector(directory.keySet());
	}
}
