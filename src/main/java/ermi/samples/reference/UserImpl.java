/*
 * Keeps a name given at construction, replaced by setName and read by getName; env goes on to the
 * UserSkel superclass.
 */
package ermi.samples.reference;

import ermi.RemoteException;

import java.util.Properties;

public class UserImpl extends UserSkel
{
	String name;

	public UserImpl(String name, Properties env) throws RemoteException
	{
		super(env);
		this.name = name;
	}

	public String getName() throws RemoteException
	{
		return name;
	}

	public void setName(String name) throws RemoteException
	{
		this.name = name;
	}
}
