/*
 * Looks up "/replica", prints x, sets it to 20 and prints it again; getX is reached through the
 * SpriteImpl cast because Sprite declares only setX.
 */
package ermi.samples.replica;

import ermi.Naming;

public class SpriteClient2{

	public
	static void main(String args[]) throws Exception{
		int i;
		Naming.loadRegistry("registry.properties");
		SpriteImpl sprite = (SpriteImpl)Naming.lookup("/replica");
		
		i = sprite.getX();
		System.out.println("VALUE:"+i);

		// The next getX shows 20 only if a skeleton applied the update during setX's fixed wait.
		sprite.setX(20);

		i = sprite.getX();
		System.out.println("VALUE:"+i);

	}
}
