/*
 * Runs the basic round trip. A server writes its eRef to a file, and a client stub loaded from
 * that file sets and reads edad, then checks the result of concat.
 */
package ermi.samples;

import static org.junit.Assert.assertEquals;

import ermi.TestBus;
import ermi.registry.FileRegistry;
import ermi.samples.simple.Simple;
import ermi.samples.simple.SimpleImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimpleSampleTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void clientCallsTheServerThroughItsERef() throws Exception {
		SimpleImpl server = new SimpleImpl(TestBus.env());
		String ior = dir.getRoot() + "/ior.properties";
		server.writeERef(ior);

		Simple simple = (Simple) FileRegistry.loadERef(ior);
		simple.setEdad("30");
		assertEquals("30", simple.getEdad());
		simple.setEdad("99");
		assertEquals("99543333", simple.concat(3, "543", 33));
		simple.close();
		server.close();
	}
}
