package ermi;

import cbus.BusServer;

import java.io.IOException;
import java.util.Properties;

/** One bus stand-in on a free port for all the tests of this JVM. */
public class TestBus {
	private static BusServer server;

	/** The settings (env.properties) that point at the tests' bus. */
	public static synchronized Properties env() throws IOException {
		if (server == null) server = new BusServer(0);
		Properties env = new Properties();
		env.setProperty("PROVIDER_URL", "localhost");
		env.setProperty("PROVIDER_PORT", String.valueOf(server.getPort()));
		return env;
	}
}
