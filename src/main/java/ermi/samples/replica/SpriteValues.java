/*
 * Immutable SpriteData that holds a single x value for transfer.
 */
package ermi.samples.replica;

public 
class SpriteValues implements SpriteData{
	private int x;

	public SpriteValues(int xi){
		x = xi;
	}

	public int getX(){
		return x;
	}
}
