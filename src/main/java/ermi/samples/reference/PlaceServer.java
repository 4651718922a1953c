/*
 * Creates the "chat" place from env.properties and writes its reference to ior.properties, where
 * UserClient and UserServer load it. It then waits on standard input so the process stays up.
 */
package ermi.samples.reference;

import java.io.FileInputStream;
import java.util.Properties;

public class PlaceServer
{
	public static void main(String[] args)
	{
		try{
			FileInputStream fis = new FileInputStream("env.properties");
			Properties env = new Properties();
			try{env.load(fis);}finally{fis.close();}
			PlaceImpl place = new PlaceImpl("chat", env);
			place.writeERef("ior.properties");
			System.out.println("READY!");
			System.in.read();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
