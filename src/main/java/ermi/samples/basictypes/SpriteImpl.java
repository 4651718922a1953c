/*
 * Holds an int x, set at construction and by setX; the bus settings go to the SpriteSkel
 * superclass.
 */
package ermi.samples.basictypes;

import ermi.RemoteException;

import java.util.Properties;

public class SpriteImpl extends SpriteSkel {
	private int x;

	public SpriteImpl(int x, Properties props) throws RemoteException{
		super(props);
		this.x = x;
	}

	public int getX(){
		return x;
	}

	public void setX(int x){
		this.x = x;
	}
}
