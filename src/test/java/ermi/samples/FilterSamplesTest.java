/*
 * Tests filters placed between a bound name and its server, and tests that late replies are not
 * matched to later calls. Before each test the registry is loaded and the server is bound at
 * /filtered; after each test the registry is unloaded and the server closed. loadFilter puts the
 * named filter in front of that binding and returns its skeleton, whose removeFilter restores
 * direct calls.
 */
package ermi.samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import cbus.Session;

import ermi.Context;
import ermi.Naming;
import ermi.TestBus;
import ermi.TimeoutException;
import ermi.registry.FileRegistry;
import ermi.samples.filter.LogFilterSkel;
import ermi.samples.filter.LogFilterStub;
import ermi.samples.ignorefilter.IgnoreSkel;
import ermi.samples.simple.Simple;
import ermi.samples.simple.SimpleImpl;

import java.util.Hashtable;
import java.util.Properties;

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
		// While the log filter is in place, the server reports a UID other than the one it had
		// before; removeFilter gives the old one back.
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
		// The server never saw setEdad("30"), because the ignore filter answered every call
		// itself.
		assertEquals("12", server.getEdad());

		filter.removeFilter();
		assertEquals("12", simple.getEdad());
		simple.close();
	}

	/** A server that answers its first call late: the late reply doesn't answer the next call. */
	@Test(timeout = 60000)
	public void aReplyAfterItsCallTimedOutDoesntAnswerTheNextCall() throws Exception {
		Properties env = TestBus.env();
		Session slow = new Session("localhost", Integer.parseInt(env.getProperty("PROVIDER_PORT")));
		String[] answers = { "first", "second" };
		// The one-element arrays let the listener lambda advance the count. Session runs each
		// listener's events in order on one thread, so the second request is handled only after
		// the first reply has been published.
		int[] next = { 0 };
		slow.subscribe(evt -> {
			try {
				// The first reply is held back 300 ms so that it arrives after the first call has
				// given up; later replies wait 100 ms.
				Thread.sleep(next[0] == 0 ? 300 : 100);
				Hashtable reply = new Hashtable();
				// The reply subject is built from the caller's STUBID so that the reply reaches
				// the stub that made the call.
				reply.put("subject", "slow:RESULT:" + evt.get("STUBID"));
				reply.put("TYPE", "DISPATCH");
				reply.put("METHOD", "getEdad");
				slow.publish(reply, answers[next[0]++]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, "slow");
		Thread.sleep(200); // the bus takes the subscription in
		env.setProperty("UIDF", "slow");
		LogFilterStub stub = new LogFilterStub(env);
		int timeout = Context.TIMEOUT;
		try {
			Context.TIMEOUT = 5;
			try {
				stub.getEdad();
			} catch (TimeoutException e) {
			}
			// Context.TIMEOUT is static and shared. It is restored before the second call, which
			// must wait for its reply, and again in finally in case the first call throws
			// something other than a TimeoutException.
			Context.TIMEOUT = timeout;
			assertEquals("second", stub.getEdad());
		} finally {
			Context.TIMEOUT = timeout;
			stub.close();
			slow.close();
		}
	}
}
