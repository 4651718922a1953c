/*
 * Holds a replica's x. setX only broadcasts the change, and x is written by update_setX when the
 * skeleton relays it, or by loadData from a peer's snapshot; getData packs x into a SpriteValues.
 */
package ermi.samples.replica;

import ermi.RemoteException;

import java.util.Properties;

public class SpriteImpl extends SpriteStub{
	/**
	 * Has no initializer, so an x loaded by loadData during super(props) survives the rest of
	 * construction; with no peer it stays 0.
	 */
	private int x;

	public SpriteImpl(Properties props,int xi) throws RemoteException{
		super(props);
		x = xi;		
	}
	public SpriteImpl(Properties props) throws RemoteException{
		super(props);
	}
	public
	void setX(int xi) throws RemoteException{
		super.setX(xi);
	}
	
	public
	int getX(){
		return x;
	}
	
	public
	void update_setX(int xi){
		x = xi;
	}

	public void loadData(SpriteData sd){
		x = sd.getX();
	}
	
	public
	SpriteData getData(){
		return new SpriteValues(x);
	}

}
