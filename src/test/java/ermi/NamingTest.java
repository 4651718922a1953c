/*
 * Exercises Naming against the tests' shared registry: each test starts with the registry loaded
 * and ends by unloading it, and covers binding, lookup, listing, rebinding and unbinding a name,
 * plus refusal of a double load and of lookups without a registry.
 */
package ermi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ermi.samples.simple.Simple;
import ermi.samples.simple.SimpleImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NamingTest {
	@Before
	public void load() throws Exception {
		Naming.loadRegistry(TestBus.registry());
	}

	@After
	public void unload() throws Exception {
		Naming.unloadRegistry();
	}

	@Test
	public void bindLookupListRebindUnbind() throws Exception {
		SimpleImpl first = new SimpleImpl(TestBus.env());
		SimpleImpl second = new SimpleImpl(TestBus.env());
		second.setEdad("40");
		Naming.bind("/naming", first);

		Simple simple = (Simple) Naming.lookup("/naming");
		simple.setEdad("99");
		assertEquals("99544333", simple.concat(3, "544", 33));
		simple.close();
		assertTrue(Naming.list().contains("/naming"));

		// After rebind the name leads to second, whose edad was set to 40 before binding.
		Naming.rebind("/naming", second);
		simple = (Simple) Naming.lookup("/naming");
		assertEquals("40", simple.getEdad());
		simple.close();

		Naming.unbind("/naming");
		assertFalse(Naming.list().contains("/naming"));
		try {
			Naming.lookup("/naming");
			fail("a name not bound was found");
		} catch (NotBoundException expected) {
		}
		first.close();
		second.close();
	}

	@Test
	public void aSecondLoadAndAnUnloadedRegistryAreRefused() throws Exception {
		try {
			// The @Before method already loaded it, so this second load must fail.
			Naming.loadRegistry(TestBus.registry());
			fail("the registry was loaded twice");
		} catch (RegistryNotLoadedException expected) {
		}
		Naming.unloadRegistry();
		try {
			Naming.lookup("/naming");
			fail("lookup without a registry");
		} catch (RegistryNotLoadedException expected) {
		}
		// Loaded again so the @After unload has a registry to unload.
		Naming.loadRegistry(TestBus.registry());
	}
}
