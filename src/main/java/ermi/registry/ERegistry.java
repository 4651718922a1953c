/*
 * Remote name registry mapping symbolic names to reference property lists; ERegistrySkel runs each
 * method when a bus request names it, and ERegistryImpl keeps the map.
 */
package ermi.registry;

import ermi.ERemote;
import ermi.RemoteException;

import java.util.Properties;
import java.util.Vector;

public interface ERegistry extends ERemote{
  public Properties lookup(String name) throws RemoteException;
  
  public void bind(String name, Properties ref) throws RemoteException;
  
  public void unbind(String name) throws RemoteException;

  public void rebind(String name, Properties ref) throws RemoteException;

  public Vector list() throws RemoteException; 
}
