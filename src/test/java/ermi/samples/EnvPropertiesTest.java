package ermi.samples;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The programs that load env.properties (and UserServer its ior.properties) close it when it can't be loaded. */
public class EnvPropertiesTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private static final String[] PROGRAMS = { "ermi.registry.ERegistryServer", "ermi.samples.simple.SimpleServer",
			"ermi.samples.basictypes.SpriteServer", "ermi.samples.exception.SimpleServer",
			"ermi.samples.listener.SpriteServer", "ermi.samples.reference.PlaceServer",
			"ermi.samples.reference.UserServer", "ermi.samples.mobile.TeleportServer",
			"ermi.samples.mobile.TeleportClient", "ermi.samples.dynamic.SimpleServer",
			"ermi.samples.naming.SimpleNamingServer", "ermi.samples.times.SimpleServer",
			"ermi.samples.replica.SpriteClient1" };

	/** Runs every program in this JVM, then prints how many .properties files it still holds open. */
	public static void main(String[] args) throws Exception {
		for (String program : PROGRAMS) {
			try {
				Class.forName(program).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
			} catch (InvocationTargetException thrownByMain) {
			}
		}
		int open = 0;
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			for (Path fd : fds) {
				try {
					if (Files.readSymbolicLink(fd).toString().endsWith(".properties")) open++;
				} catch (IOException closedMeanwhile) {
				}
			}
		}
		System.out.println("OPEN " + open);
	}

	@Test
	public void aPropertiesFileThatCantBeLoadedIsClosed() throws Exception {
		byte[] malformed = "PROVIDER_URL=\\u00".getBytes(StandardCharsets.ISO_8859_1);
		Files.write(dir.getRoot().toPath().resolve("env.properties"), malformed);
		Files.write(dir.getRoot().toPath().resolve("ior.properties"), malformed);
		Process programs = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), EnvPropertiesTest.class.getName()).directory(dir.getRoot())
				.redirectErrorStream(true).start();
		String output = new String(programs.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		programs.waitFor();
		assertTrue(output, output.contains("OPEN 0"));
	}
}
