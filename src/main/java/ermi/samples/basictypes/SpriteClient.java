/*
 * Looks up a Sprite from ior.properties, sets X to 50, prints the value read back, then closes.
 */
package ermi.samples.basictypes;

import ermi.RemoteException;
import ermi.registry.FileRegistry;

public class SpriteClient {
	public static void main(String args[]) throws RemoteException{	
		Sprite s = (Sprite)FileRegistry.loadERef("ior.properties");
		s.setX(50);
		int x = s.getX();
	        System.out.println(x);
		s.close();
	}
}
