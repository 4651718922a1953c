package ermi.samples;

import static org.junit.Assert.assertEquals;

import ermi.TestBus;
import ermi.registry.FileRegistry;
import ermi.samples.listener.Sprite;
import ermi.samples.listener.SpriteImpl;
import ermi.samples.listener.TestListener;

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
		for (int i = 0; i < 100 && listener.getCnt() == 0; i++) Thread.sleep(20);
		assertEquals(1, listener.getCnt());
		assertEquals("30", listener.getValue());
		caller.close();
		server.close();
	}
}
