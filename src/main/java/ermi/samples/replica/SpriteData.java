/*
 * Serializable snapshot of a sprite's state, carried in getData replies to seed new replicas.
 */
package ermi.samples.replica;

import java.io.Serializable;

public
interface SpriteData extends Serializable {
	public int getX();
}
