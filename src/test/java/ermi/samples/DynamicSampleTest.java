/*
 * Runs a client in a separate process whose class path lacks SimpleStub. The test passes only if
 * that client gets the stub from the server's class store over the bus, then makes its calls and
 * exits cleanly.
 */
package ermi.samples;

import static org.junit.Assert.assertEquals;

import ermi.Context;
import ermi.TestBus;
import ermi.samples.dynamic.SimpleImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DynamicSampleTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test(timeout = 60000)
	public void aClientWithoutTheStubFetchesItOverTheBus() throws Exception {
		// This is the location SimpleImpl was loaded from. The walk below treats it as a directory
		// tree of compiled classes.
		Path classes = Paths.get(SimpleImpl.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Properties env = TestBus.env();
		// The class store is the folder of the dynamic sample package, given with a trailing
		// separator.
		env.setProperty(Context.CLASS_STORE, classes.resolve("ermi/samples/dynamic") + File.separator);
		SimpleImpl server = new SimpleImpl(env);
		server.writeERef(dir.getRoot() + "/ior.properties");

		// The client's class path: the project's classes less the dynamic SimpleStub.
		Path client = dir.newFolder("client").toPath();
		try (Stream<Path> files = Files.walk(classes)) {
			// Files.walk yields a directory before its contents, so createDirectories always runs
			// before any copy into that directory.
			for (Path f : (Iterable<Path>) files::iterator) {
				// The relative path is resolved as a string, so the copy keeps the same layout
				// under the client folder.
				Path to = client.resolve(classes.relativize(f).toString());
				if (Files.isDirectory(f)) Files.createDirectories(to);
				else if (!f.endsWith(Paths.get("dynamic", "SimpleStub.class"))) Files.copy(f, to);
			}
		}
		// Starts SimpleClient as a separate process on the pruned class path, and its standard
		// output is read line by line below.
		Process process = TestBus.start(dir.getRoot(), client.toString(), "ermi.samples.dynamic.SimpleClient");
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
			assertEquals("REMOTE", out.readLine());
			assertEquals("30", out.readLine());
			assertEquals("99543333", out.readLine());
			assertEquals(0, process.waitFor());
		} finally {
			// Destroying the process in finally keeps a failed assertion from leaving the client
			// running.
			process.destroy();
			server.close();
		}
	}
}
