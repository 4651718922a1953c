package ermi.samples.exception;

import ermi.registry.FileRegistry;

public class SimpleClient {

/**
 * Simple client that use the Simple service.
 * Obtains the service reference from the Registry.
 * Calls methods on the remote object.
 *
 * @param args Services parameters (Not used)
 */
public static void main(String args[]) throws Exception {
    Simple cSimp = (Simple) FileRegistry.loadERef("ior.properties");
	cSimp.setEdad("30");
	String st = cSimp.getEdad();
	System.out.println(st);
	cSimp.setEdad("99");
	st = cSimp.concat(new Integer(3),"543",new Integer(33));
	System.out.println(st);
	cSimp.close();
}
}
