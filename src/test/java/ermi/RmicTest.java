/*
 * Tests the Rmic generator end to end: it runs Rmic in a child JVM on an interface, compiles the
 * Skel and Stub sources it writes, with an optional hand-written Impl, using the system Java
 * compiler, and for the Thing interface loads the result and calls it over the test bus.
 */
package ermi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ermi.rmic.Thing;
import ermi.rmic.ThingEvent;
import ermi.rmic.ThingListener;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RmicTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Runs Rmic as a user does, in its own process, and compiles what it writes with the
	 * server class impl, if any; returns the folder of the classes. */
	private File generatesSourcesThatCompile(String iface, String name, String impl) throws Exception {
		File work = dir.newFolder();
		// The child inherits this JVM's class path and runs in work, where the generated sources
		// are then looked for.
		Process rmic = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "ermi.Rmic", iface).directory(work).inheritIO().start();
		assertEquals(0, rmic.waitFor());
		File classes = dir.newFolder();
		String[] args = { "-nowarn", "-cp", System.getProperty("java.class.path"), "-d", classes.getPath(),
				new File(work, name + "Skel.java").getPath(), new File(work, name + "Stub.java").getPath() };
		if (impl != null) {
			File source = new File(work, name + "Impl.java");
			Files.writeString(source.toPath(), impl);
			// Grows the argument array by one so the Impl source is compiled with the generated
			// ones.
			args = java.util.Arrays.copyOf(args, args.length + 1);
			args[args.length - 1] = source.getPath();
		}
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		// JavaCompiler.run returns 0 on success; diagnostics go to the standard streams since null
		// is passed for them.
		assertEquals(0, javac.run(null, null, null, args));
		return classes;
	}

	@Test
	public void primitiveArgumentsAndResultsAreBoxed() throws Exception {
		generatesSourcesThatCompile("ermi.samples.basictypes.Sprite", "Sprite", null);
	}

	@Test
	public void listenerMethodsGetSubscriptionsAndATrigger() throws Exception {
		generatesSourcesThatCompile("ermi.samples.listener.Sprite", "Sprite", null);
	}

	/** Listener methods first, an array argument and result, an event and a callback of other
	 * names than the listener sample's: the generated classes work over the bus. */
	@Test(timeout = 60000)
	public void generatedClassesCallAndTriggerOverTheBus() throws Exception {
		File classes = generatesSourcesThatCompile("ermi.rmic.Thing", "Thing",
				"package ermi.rmic;\n"
				+ "public class ThingImpl extends ThingSkel {\n"
				+ "  public ThingImpl(java.util.Properties env) throws ermi.RemoteException { super(env); }\n"
				+ "  public String getX() { return \"x\"; }\n"
				+ "  public int[] lengths(String[] words) {\n"
				+ "    int[] res = new int[words.length];\n"
				+ "    for (int i = 0; i < res.length; i++) res[i] = words[i].length();\n"
				+ "    return res;\n"
				+ "  }\n"
				+ "}\n");
		// The parent is the test's loader, so ermi.rmic.Thing and the ermi classes are shared with
		// the test code and the casts below hold.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, getClass().getClassLoader())) {
			Class<?> impl = loader.loadClass("ermi.rmic.ThingImpl");
			EventServer server = (EventServer) impl.getConstructor(Properties.class).newInstance(TestBus.env());
			Thing thing = (Thing) loader.loadClass("ermi.rmic.ThingStub").getConstructor(Properties.class)
					.newInstance(server.getERef());
			// The words "abc" and "d" have lengths 3 and 1, so the array must cross the bus both
			// ways intact.
			assertArrayEquals(new int[] { 3, 1 }, thing.lengths(new String[] { "abc", "d" }));

			AtomicInteger heard = new AtomicInteger();
			ThingListener listener = event -> heard.incrementAndGet();
			thing.addThingListener(listener);
			// Invoked by reflection because ThingImpl is only known through the URL class loader.
			impl.getMethod("triggerThingEvent", ThingEvent.class).invoke(server, new ThingEvent());
			// Polls up to 100 times at 20 ms, about 2 seconds, for the event to arrive.
			for (int i = 0; i < 100 && heard.get() == 0; i++) Thread.sleep(20);
			// Exactly one delivery: the listener must not hear the event twice.
			assertEquals(1, heard.get());
			thing.close();
			((ERemote) server).close();
		}
	}
}
