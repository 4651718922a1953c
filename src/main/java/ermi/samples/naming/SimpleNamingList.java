/*
 * Loads the registry, prints each name that Naming.list returns on its own line, and then unloads
 * the registry.
 */
package ermi.samples.naming;

import ermi.Naming;

import java.util.Vector;

public class SimpleNamingList 
{
	public static void main(String[] args) throws Exception 
	{
		Naming.loadRegistry("registry.properties");
		Vector<String> listado = (Vector<String>)Naming.list();
		for(String nombre : listado)
			System.out.println(nombre);
		Naming.unloadRegistry();
	}
}
