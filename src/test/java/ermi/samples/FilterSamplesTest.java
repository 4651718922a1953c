package ermi.samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import ermi.Naming;
import ermi.TestBus;
import ermi.registry.FileRegistry;
import ermi.samples.filter.LogFilterSkel;
import ermi.samples.ignorefilter.IgnoreSkel;
import ermi.samples.simple.Simple;
import ermi.samples.simple.SimpleImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FilterSamplesTest {
	private SimpleImpl server;
	private String uid;

	@Before
	public void bind() throws Exception {
		Naming.loadRegistry(TestBus.registry());
		server = new SimpleImpl(TestBus.env());
		uid = server.getUID();
		Naming.bind("/filtered", server);
	}

	@After
	public void unload() throws Exception {
		Naming.unloadRegistry();
		server.close();
	}

	@Test
	public void logFilterForwardsCallsToTheTargetUntilRemoved() throws Exception {
		LogFilterSkel filter = (LogFilterSkel) FileRegistry.loadFilter("/filtered", "ermi.samples.filter.LogFilter");
		Simple simple = (Simple) Naming.lookup("/filtered");
		simple.setEdad("30");
		assertEquals("30", simple.getEdad());
		assertEquals("30", server.getEdad());
		assertNotEquals(uid, server.getUID());

		filter.removeFilter();
		assertEquals(uid, server.getUID());
		simple.setEdad("99");
		assertEquals("99544333", simple.concat(3, "544", 33));
		simple.close();
	}

	@Test
	public void ignoreFilterAnswersInsteadOfTheTargetUntilRemoved() throws Exception {
		IgnoreSkel filter = (IgnoreSkel) FileRegistry.loadFilter("/filtered", "ermi.samples.ignorefilter.Ignore");
		Simple simple = (Simple) Naming.lookup("/filtered");
		simple.setEdad("30");
		assertEquals("NO", simple.getEdad());
		assertEquals("NO!!!", simple.concat(3, "544", 33));
		assertEquals("12", server.getEdad());

		filter.removeFilter();
		assertEquals("12", simple.getEdad());
		simple.close();
	}
}
