/*
 * Checks replication across JVMs. One process binds a replica, and a second process joins and
 * prints the value it loaded and then the updated value. A replica looked up in this JVM must show
 * the latest value.
 */
package ermi.samples;

import static org.junit.Assert.assertEquals;

import ermi.Naming;
import ermi.TestBus;
import ermi.samples.replica.SpriteImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReplicaSampleTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test(timeout = 60000)
	public void aNewReplicaLoadsTheStateOfAnotherAndSetXReachesAll() throws Exception {
		String classpath = System.getProperty("java.class.path");
		// SpriteClient1 binds /replica with x=3, SpriteClient2 joins from a JVM of its own.
		Process client1 = TestBus.start(dir.getRoot(), classpath, "ermi.samples.replica.SpriteClient1");
		Process client2 = null;
		Naming.loadRegistry(TestBus.registry());
		try {
			// Waits up to 100 × 100 ms, about 10 seconds, for the first process to bind /replica
			// before starting the second.
			for (int i = 0; i < 100 && !Naming.list().contains("/replica"); i++) Thread.sleep(100);
			client2 = TestBus.start(dir.getRoot(), classpath, "ermi.samples.replica.SpriteClient2");
			BufferedReader out = new BufferedReader(new InputStreamReader(client2.getInputStream()));
			assertEquals("VALUE:3", out.readLine());
			assertEquals("VALUE:20", out.readLine());

			// The lookup yields a SpriteImpl, a local replica, which already holds the 20 set from
			// the other JVM.
			SpriteImpl third = (SpriteImpl) Naming.lookup("/replica");
			assertEquals(20, third.getX());
		} finally {
			Naming.unloadRegistry();
			client1.destroy();
			// client2 stays null if the wait or its start threw, so it is destroyed only when it
			// was started.
			if (client2 != null) client2.destroy();
		}
	}
}
