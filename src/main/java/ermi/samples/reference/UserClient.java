/*
 * Loads the place reference from ior.properties and prints the name of each listed user. It closes
 * each user stub and then the place.
 */
package ermi.samples.reference;

import ermi.registry.FileRegistry;

import java.util.Vector;

public class UserClient
{
	public static void main(String[] args) throws Exception
	{
		Place place = (Place)FileRegistry.loadERef("ior.properties");
		Vector users = place.getUsers();
		for(User user : (Vector<User>)users){
			System.out.println(user.getName());
			user.close();
		}
		place.close();
	}
}
