package ermi;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RmicTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Runs Rmic as a user does, in its own process, and compiles what it writes. */
	private void generatesSourcesThatCompile(String iface, String name) throws Exception {
		File work = dir.newFolder();
		String classpath = System.getProperty("java.class.path");
		Process rmic = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classpath,
				"ermi.Rmic", iface).directory(work).inheritIO().start();
		assertEquals(0, rmic.waitFor());

		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		int rc = javac.run(null, null, null, "-nowarn", "-cp", classpath, "-d", dir.newFolder().getPath(),
				new File(work, name + "Skel.java").getPath(), new File(work, name + "Stub.java").getPath());
		assertEquals(0, rc);
	}

	@Test
	public void primitiveArgumentsAndResultsAreBoxed() throws Exception {
		generatesSourcesThatCompile("ermi.samples.basictypes.Sprite", "Sprite");
	}

	@Test
	public void listenerMethodsGetSubscriptionsAndATrigger() throws Exception {
		generatesSourcesThatCompile("ermi.samples.listener.Sprite", "Sprite");
	}

	@Test
	public void listenerMethodsMayComeFirst() throws Exception {
		generatesSourcesThatCompile("ermi.rmic.Thing", "Thing");
	}
}
