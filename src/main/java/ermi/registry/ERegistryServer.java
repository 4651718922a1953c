/*
 * Loads bus settings from env.properties, starts the registry on them, saves its reference to
 * registry.properties and then waits for one byte on standard input.
 */
package ermi.registry;

import java.io.FileInputStream;
import java.util.Properties;

/** Starts the naming registry and writes its reference to registry.properties. */
public class ERegistryServer{

	public static void main(String args[]){
		try{
			FileInputStream fs = new FileInputStream("env.properties");
			Properties props = new Properties();
			try{props.load(fs);}finally{fs.close();}
			ERegistryImpl registry = new ERegistryImpl(props);
			registry.writeERef("registry.properties");
			System.in.read();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
