/*
 * Checks that an exception thrown by the server's concat reaches the client as a ConcatException
 * with the server's message. It also checks that the stub keeps working after that failure.
 */
package ermi.samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import ermi.TestBus;
import ermi.registry.FileRegistry;
import ermi.samples.exception.ConcatException;
import ermi.samples.exception.Simple;
import ermi.samples.exception.SimpleImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExceptionSampleTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void theServersExceptionIsThrownAtTheClient() throws Exception {
		SimpleImpl server = new SimpleImpl(TestBus.env());
		String ior = dir.getRoot() + "/ior.properties";
		server.writeERef(ior);

		Simple simple = (Simple) FileRegistry.loadERef(ior);
		simple.setEdad("30");
		assertEquals("30", simple.getEdad());
		try {
			simple.concat(3, "543", 33);
			fail("concat did not fail");
		} catch (ConcatException expected) {
			assertEquals("FAIL", expected.getMessage());
		}
		// The failed call leaves the stub usable and leaves the stored value unchanged.
		assertEquals("30", simple.getEdad());
		simple.close();
		server.close();
	}
}
