/*
 * Checks that BusClassLoader makes one bus request per class: a session standing in for the remote
 * object listens on its uid and answers each request, in order, with the bytes of ThingEvent and
 * then ThingListener.
 */
package ermi;

import static org.junit.Assert.assertEquals;

import cbus.Session;

import ermi.rmic.ThingEvent;
import ermi.rmic.ThingListener;
import ermi.util.ByteWrapper;

import java.util.Hashtable;
import java.util.Properties;

import org.junit.Test;

public class BusClassLoaderTest {

	private static byte[] bytes(Class<?> c) throws Exception {
		return c.getResourceAsStream(c.getSimpleName() + ".class").readAllBytes();
	}

	/** A remote object that answers each getBytes with the next class of its list. */
	@Test(timeout = 60000)
	public void eachClassIsTheAnswerToItsOwnRequest() throws Exception {
		Properties env = TestBus.env();
		Session remote = new Session("localhost", Integer.parseInt(env.getProperty("PROVIDER_PORT")));
		byte[][] answers = { bytes(ThingEvent.class), bytes(ThingListener.class) };
		// A one-element array lets the listener lambda advance the answer index.
		int[] next = { 0 };
		remote.subscribe(evt -> {
			Hashtable reply = new Hashtable();
			// Addressed with the request's STUBID, so the answer reaches the loader that asked.
			reply.put("subject", "remote:RESULTDYNAMIC:" + evt.get("STUBID"));
			reply.put("TYPE", "DISPATCH");
			try {
				remote.publish(reply, new ByteWrapper(answers[next[0]++]));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}, "remote");
		Thread.sleep(200); // the bus takes the subscription in
		env.setProperty(Context.CLASS_ID, "remote");
		BusClassLoader loader = new BusClassLoader(env);
		try {
			// The requested names are arbitrary; the asserts expect the class named in the
			// answered bytes, so the first request must get the first answer.
			assertEquals(ThingEvent.class.getName(), loader.loadClass("remote.First").getName());
			assertEquals(ThingListener.class.getName(), loader.loadClass("remote.Second").getName());
		} finally {
			loader.close();
			remote.close();
		}
	}
}
