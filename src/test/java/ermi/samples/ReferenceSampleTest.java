/*
 * Checks that a server object passed as an argument travels as a remote reference. The user the
 * place returns is a stub whose setName changes the local UserImpl, and leaving a place the user
 * is no longer in fails with a RemoteException.
 */
package ermi.samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import ermi.RemoteException;
import ermi.TestBus;
import ermi.registry.FileRegistry;
import ermi.samples.reference.Place;
import ermi.samples.reference.PlaceImpl;
import ermi.samples.reference.User;
import ermi.samples.reference.UserImpl;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReferenceSampleTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void aUserJoinsAsAReferenceThatOthersCallAndLeaves() throws Exception {
		PlaceImpl server = new PlaceImpl("chat", TestBus.env());
		String ior = dir.getRoot() + "/ior.properties";
		server.writeERef(ior);
		UserImpl pedro = new UserImpl("pedro", TestBus.env());

		Place place = (Place) FileRegistry.loadERef(ior);
		place.join(pedro);
		Vector users = place.getUsers();
		assertEquals(1, users.size());
		User user = (User) users.elementAt(0);
		assertEquals("pedro", user.getName());
		user.setName("juan");
		// The rename made through the returned stub shows up on the local object.
		assertEquals("juan", pedro.getName());
		user.close();

		place.leave(pedro);
		assertEquals(0, place.getUsers().size());
		try {
			// A second leave by the same user must fail with the message "Not Found".
			place.leave(pedro);
			fail("a user left twice");
		} catch (RemoteException expected) {
			assertEquals("Not Found", expected.getMessage());
		}
		place.close();
		server.close();
	}
}
