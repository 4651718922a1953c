/*
 * Tests listeners added through a remote stub. An event caused through one stub reaches a listener
 * registered through another stub of the same server. A listener removed and added again hears
 * each event once, and writing a stub to an object stream leaves it working.
 */
package ermi.samples;

import static org.junit.Assert.assertEquals;

import ermi.TestBus;
import ermi.registry.FileRegistry;
import ermi.samples.listener.Sprite;
import ermi.samples.listener.SpriteImpl;
import ermi.samples.listener.TestListener;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ListenerSampleTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void aListenerOfOneClientHearsTheSetXOfAnother() throws Exception {
		SpriteImpl server = new SpriteImpl("hola", TestBus.env());
		String ior = dir.getRoot() + "/ior.properties";
		server.writeERef(ior);

		Sprite listening = (Sprite) FileRegistry.loadERef(ior);
		TestListener listener = new TestListener();
		listening.addSpriteListener(listener);

		Sprite caller = (Sprite) FileRegistry.loadERef(ior);
		caller.setX("30");
		assertEquals("30", caller.getX());
		// Events arrive asynchronously, so the test polls up to 100 times at 20 ms, about 2
		// seconds, before checking the count.
		for (int i = 0; i < 100 && listener.getCnt() == 0; i++) Thread.sleep(20);
		assertEquals(1, listener.getCnt());
		assertEquals("30", listener.getValue());
		caller.close();
		server.close();
	}

	/** A listener removed and added again hears each event once; a stub written to a stream
	 * stays live. */
	@Test
	public void removingTheLastListenerUnsubscribesItAndWritingAStubKeepsItLive() throws Exception {
		SpriteImpl server = new SpriteImpl("hola", TestBus.env());
		String ior = dir.getRoot() + "/ior.properties";
		server.writeERef(ior);

		Sprite sprite = (Sprite) FileRegistry.loadERef(ior);
		// Serializes the stub into a discarded buffer; the listener and setX calls below must
		// still work afterwards.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(sprite);
		TestListener listener = new TestListener();
		sprite.addSpriteListener(listener);
		sprite.removeSpriteListener(listener);
		sprite.addSpriteListener(listener);
		sprite.setX("40");
		assertEquals("40", sprite.getX());
		for (int i = 0; i < 100 && listener.getCnt() == 0; i++) Thread.sleep(20);
		// The extra wait gives a second delivery of the same event time to arrive and raise the
		// count above 1.
		Thread.sleep(200);
		assertEquals(1, listener.getCnt());
		sprite.close();
		server.close();
	}
}
