/*
 * Loads the reference the server wrote to ior.properties as a Simple, sets and reads a value,
 * calls concat, then closes its subscription.
 */
package ermi.samples.dynamic;

import ermi.registry.FileRegistry;

public class SimpleClient {

	public static void main(String a[]) throws Exception {

		Simple simple = (Simple) FileRegistry.loadERef("ior.properties");
				
		simple.setEdad("30");
		String r = simple.getEdad();  // returns "30"
		System.out.println(r);
		simple.setEdad("99");
		r = simple.concat(new Integer(3),"543",new Integer(33));    // returns "99543333"
		System.out.println(r);
		simple.close();
	}
}
