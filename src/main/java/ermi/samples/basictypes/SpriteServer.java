/*
 * Loads settings from env.properties, builds a SpriteImpl with them and the value 5, then writes
 * its reference to ior.properties for clients.
 */
package ermi.samples.basictypes;

import java.io.FileInputStream;
import java.util.Properties;

public class SpriteServer {

	public static void main(String args[]){
		try{
			FileInputStream inputFile = new FileInputStream("env.properties");
			Properties  props;
			props = new Properties();
			try{props.load(inputFile);}finally{inputFile.close();}
			SpriteImpl m = new SpriteImpl(5, props);
                        m.writeERef("ior.properties");
			// Waits for a byte on standard input so the server keeps running.
			System.in.read();
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}
}
