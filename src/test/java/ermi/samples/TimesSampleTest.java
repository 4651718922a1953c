/*
 * Binds a server under /simple in the registry, calls it through the looked-up stub and checks the
 * message it returns. The finally block unloads the registry and closes the server even when an
 * assertion fails.
 */
package ermi.samples;

import static org.junit.Assert.assertEquals;

import ermi.Naming;
import ermi.TestBus;
import ermi.samples.times.Simple;
import ermi.samples.times.SimpleImpl;

import org.junit.Test;

public class TimesSampleTest {
	@Test
	public void callsThroughTheRegistry() throws Exception {
		SimpleImpl server = new SimpleImpl(TestBus.env());
		Naming.loadRegistry(TestBus.registry());
		try {
			Naming.bind("/simple", server);
			Simple simple = (Simple) Naming.lookup("/simple");
			simple.sayMsg("salu2");
			assertEquals("HOLA", simple.getMsg());
			simple.close();
		} finally {
			Naming.unloadRegistry();
			server.close();
		}
	}
}
