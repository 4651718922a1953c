/*
 * Checks that FileRegistry reports a missing reference file and an unloadable class as
 * RemoteException.
 */
package ermi.registry;

import static org.junit.Assert.fail;

import ermi.Context;
import ermi.RemoteException;
import ermi.TestBus;

import java.util.Properties;

import org.junit.Test;

public class FileRegistryTest {
	@Test
	public void aMissingReferenceOrClassIsARemoteException() throws Exception {
		try {
			// The folder does not exist, so reading the file fails with an IOException that
			// loadERef wraps.
			FileRegistry.loadERef("no-such-dir/ior.properties");
			fail("a missing reference file was loaded");
		} catch (RemoteException expected) {
		}
		// Not on the class path, and no skeleton on the bus to send it.
		Properties ref = TestBus.env();
		ref.setProperty(Context.CLASS_ID, "nobody");
		ref.setProperty(Context.CLASS_NAME, "ermi.samples.nowhere.NoStub");
		try {
			FileRegistry.loadERef(ref);
			fail("a class that exists nowhere was loaded");
		} catch (RemoteException expected) {
		}
	}
}
