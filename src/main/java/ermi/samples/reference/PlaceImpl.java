/*
 * Keeps a place's users in a Vector. join appends without checking for duplicates, leave removes
 * one matching entry or throws, and getUsers hands out a copy of the list.
 */
package ermi.samples.reference;

import ermi.RemoteException;

import java.util.Properties;
import java.util.Vector;

public class PlaceImpl extends PlaceSkel
{
	String name;
	Vector users;     //ermi.samples.reference.User
	
	public PlaceImpl(String name, Properties env) throws RemoteException
	{
		super(env);
		users = new Vector();
		this.name = name;
	}

	public void join(User user) throws RemoteException  
	{
		users.add(user);	
	}	

	public void leave(User user) throws RemoteException
	{
		if (users.contains(user)){
			users.remove(user);
		}
		else
			throw new RemoteException("Not Found");
	}

	public Vector getUsers() throws RemoteException 
	{
		// The shallow clone keeps callers from changing the server's list, but the User entries
		// themselves are shared.
		return (Vector)users.clone();
	}	
}
