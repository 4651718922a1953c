/*
 * Reads the server's reference from ior.properties, calls setEdad, getEdad and concat, prints the
 * results and closes the stub; SimpleServer must have written that file first.
 */
package ermi.samples.simple;

import ermi.registry.FileRegistry;

public class SimpleClient{
	public
	static void main(String args[]) throws Exception{
		Simple simpl = (Simple)FileRegistry.loadERef("ior.properties");
		simpl.setEdad("30");
		String str = simpl.getEdad();
		System.out.println(str);
			
		simpl.setEdad("99");
		// With edad "99" this prints 99543333.
		String cadena = simpl.concat(new Integer(3),"543",new Integer(33));
		System.out.println(cadena);
		simpl.close();
	}
}
