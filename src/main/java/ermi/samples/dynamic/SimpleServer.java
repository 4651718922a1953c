/*
 * Builds the implementation from env.properties, writes its reference to ior.properties for
 * clients, then blocks on standard input so the process keeps serving.
 */
package ermi.samples.dynamic;

import java.io.FileInputStream;
import java.util.Properties;

public class SimpleServer {

	public static void main(String args[]) {
		try {
			FileInputStream file = new FileInputStream("env.properties");
			Properties p = new Properties();
			// The finally block closes the file even when load fails.
			try{p.load(file);}finally{file.close();}
			SimpleImpl a = new SimpleImpl(p);
			a.writeERef("ior.properties");
			System.in.read();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
