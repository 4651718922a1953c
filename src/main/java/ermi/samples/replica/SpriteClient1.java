/*
 * Starts a sprite replica with x set to 3, binds it as "/replica" and then blocks on standard
 * input so the process stays up.
 */
package ermi.samples.replica;

import ermi.Naming;

import java.io.FileInputStream;
import java.util.Properties;

public class SpriteClient1{

	public
	static void main(String args[]) throws Exception{
		FileInputStream fs = new FileInputStream("env.properties");
		Properties props1 = new Properties();
		try{props1.load(fs);}finally{fs.close();}
		
		
		// The value 3 is assigned after the superclass constructor has run, so it replaces any x
		// loaded from a peer there.
		SpriteImpl si = new SpriteImpl(props1,3);		
		Naming.loadRegistry("registry.properties");
		Naming.bind("/replica",si);

		System.in.read();
	}
}
