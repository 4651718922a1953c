/*
 * Checks that a server object sent to a teleport keeps its state and stays reachable through the
 * eRef written before it moved. A stub loaded from that eRef after send still reads "40" and
 * handles further calls.
 */
package ermi.samples;

import static org.junit.Assert.assertEquals;

import ermi.TestBus;
import ermi.registry.FileRegistry;
import ermi.samples.mobile.Teleport;
import ermi.samples.mobile.TeleportImpl;
import ermi.samples.simple.Simple;
import ermi.samples.simple.SimpleImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MobileSampleTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void anObjectSentToTheTeleportIsServedThere() throws Exception {
		TeleportImpl teleportServer = new TeleportImpl(TestBus.env());
		String port = dir.getRoot() + "/port.properties";
		teleportServer.writeERef(port);
		SimpleImpl simpl = new SimpleImpl(TestBus.env());
		String ior = dir.getRoot() + "/ior.properties";
		simpl.writeERef(ior);
		simpl.setEdad("40");

		Teleport teleport = (Teleport) FileRegistry.loadERef(port);
		// The local server is closed before it is sent, so the calls below can only be answered
		// where the teleport serves it.
		simpl.close();
		teleport.send(simpl);
		teleport.close();

		Simple simple = (Simple) FileRegistry.loadERef(ior);
		assertEquals("40", simple.getEdad());
		simple.setEdad("99");
		assertEquals("99543333", simple.concat(3, "543", 33));
		simple.close();
		teleportServer.close();
	}
}
