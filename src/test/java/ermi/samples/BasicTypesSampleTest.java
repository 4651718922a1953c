/*
 * Checks that an int travels both ways in a remote call. A server is published through an eRef
 * file, and a client stub loaded from that file sets x and reads it back.
 */
package ermi.samples;

import static org.junit.Assert.assertEquals;

import ermi.TestBus;
import ermi.registry.FileRegistry;
import ermi.samples.basictypes.Sprite;
import ermi.samples.basictypes.SpriteImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BasicTypesSampleTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void anIntTravelsBothWays() throws Exception {
		SpriteImpl server = new SpriteImpl(5, TestBus.env());
		String ior = dir.getRoot() + "/ior.properties";
		server.writeERef(ior);

		Sprite sprite = (Sprite) FileRegistry.loadERef(ior);
		sprite.setX(50);
		assertEquals(50, sprite.getX());
		// The client stub is closed before the server it calls.
		sprite.close();
		server.close();
	}
}
