/*
 * Looks up the object bound at "/simple" in the registry read from registry.properties, calls its
 * get, set and concat methods, then closes it and unloads the registry.
 */
package ermi.samples.naming;

import ermi.Naming;
import ermi.samples.simple.Simple;

// Simple Naming

public class SimpleNamingClient 
{
	public static void main(String[] args) throws Exception 
	{
		Naming.loadRegistry("registry.properties");
		Simple simple2=(Simple)Naming.lookup("/simple");
		simple2.setEdad("30");
		String edad = simple2.getEdad();	//Get method
		System.out.println(edad);
		simple2.setEdad("99"); 		//Set method
		String valor = simple2.concat(new Integer(3), "544", new Integer(33));
		System.out.println(valor);
		simple2.close();  
		Naming.unloadRegistry();
	}
}
