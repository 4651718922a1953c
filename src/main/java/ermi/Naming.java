package ermi;

import ermi.registry.ERegistry;
import ermi.registry.FileRegistry;

import java.util.Vector;

/** Provides methods to store and retrieve remote object
 * references from a remote object registry. A registry
 * must be loaded with method loadRegistry before it is
 * accessed with other methods.
 */
public class Naming {

  private static ERegistry registry=null;
  
  /** Loads a remote object registry. It should be executed before
   * access to the registry by other methods.
   * @throws RemoteException Thrown if the registry is already loaded.
   */ 
  public static void loadRegistry(String reg) throws RemoteException{
	  if(registry==null) registry=(ERegistry)FileRegistry.loadERef(reg);
	  else throw new RegistryNotLoadedException("Registry already loaded");
  }
  
  /** Unloads a remote object registry. No access to the registry data
   * is allowed any more after unloading the registry.
   * @throws RemoteException Thrown if the registry is not loaded.
   */ 
  public static void unloadRegistry() throws RemoteException{
	  if(registry!=null){
		registry.close(); 
		registry=null;
	  }else throw new RegistryNotLoadedException("Registry not loaded");
  }
 
  /** Looks for a remote object.
  * @param objectName Symbolic name the object was registered with
  * @return The object.
  * @throws RemoteException Thrown if the registry is not loaded.
  */ 
  public static ERemote lookup(String objectName) throws RemoteException{
	  if(registry==null) throw new RegistryNotLoadedException("Registry not loaded");
	  else return FileRegistry.loadERef(registry.lookup(objectName));
  }

  /** Binds a remote reference to a specified name in the 
  * Naming registry.
  * @param name Symbolic name
  * @param r Object to register
  * @throws RemoteException Thrown if the registry is not loaded.
  */ 
  public static void bind(String name, ERemote r) throws RemoteException{
	  if(registry==null) throw new RegistryNotLoadedException("Registry not loaded");
	  else registry.bind(name,r.getERef());
  }

  /** Destroys the binding for the specified name that is 
  * associated with an object.
  * @param name Symbolic name
  * @throws RemoteException Thrown if the registry is not loaded.
  */ 
  public static void unbind(String name) throws RemoteException{
	  if(registry==null) throw new RegistryNotLoadedException("Registry not loaded");
	  else registry.unbind(name);  
  }
  
  /** Rebinds the specified name to a new remote object
   * @param name Symbolic name
   * @param r Object containing the new stub ID
   * @throws RemoteException Thrown if the registry is not loaded.
   */ 
   public static void rebind(String name,ERemote r) throws RemoteException{
	  if(registry==null) throw new RegistryNotLoadedException("Registry not loaded");
	  else registry.rebind(name,r.getERef());
  }

  /** Returns a vector containing the names bound in the registry
  * @return Vector containing the names bound in the registry
  * @throws RemoteException Thrown if the registry is not loaded.
  */ 
  public static Vector list() throws RemoteException{
	  if(registry==null) throw new RegistryNotLoadedException("Registry not loaded");
	  else return registry.list();  
  }
}
