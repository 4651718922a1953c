package ermi;

import cbus.BusServer;

import ermi.registry.ERegistryImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/** One bus stand-in on a free port for all the tests of this JVM. */
public class TestBus {
	private static BusServer server;
	private static String registry;

	/** The settings (env.properties) that point at the tests' bus. */
	public static synchronized Properties env() throws IOException {
		if (server == null) server = new BusServer(0);
		Properties env = new Properties();
		env.setProperty("PROVIDER_URL", "localhost");
		env.setProperty("PROVIDER_PORT", String.valueOf(server.getPort()));
		return env;
	}

	/** Starts the naming registry on the tests' bus once; returns its reference file. */
	public static synchronized String registry() throws Exception {
		if (registry == null) {
			File file = File.createTempFile("registry", ".properties");
			file.deleteOnExit();
			new ERegistryImpl(env()).writeERef(file.getPath());
			registry = file.getPath();
		}
		return registry;
	}

	/** Starts a program in its own JVM in dir, as a user does from a folder holding
	 * env.properties (for the tests' bus) and registry.properties. */
	public static Process start(File dir, String classpath, String mainClass) throws Exception {
		try (OutputStream out = new FileOutputStream(new File(dir, "env.properties"))) {
			env().store(out, null);
		}
		Files.copy(Paths.get(registry()), dir.toPath().resolve("registry.properties"), StandardCopyOption.REPLACE_EXISTING);
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classpath, mainClass)
				.directory(dir).redirectErrorStream(true).start();
	}
}
