/*
 * Builds a SimpleImpl from env.properties and binds it under "/simple" in the registry read from
 * registry.properties. It then keeps the process running until a byte arrives on standard input.
 */
package ermi.samples.naming;

import ermi.Naming;
import ermi.samples.simple.SimpleImpl;

import java.io.FileInputStream;
import java.util.Properties;

public class SimpleNamingServer
{
	public static void main(String[] args)
	{
		try{
			FileInputStream fis = new FileInputStream("env.properties");
			Properties env = new Properties();
			try{env.load(fis);}finally{fis.close();}
			SimpleImpl simple = new SimpleImpl(env);
			Naming.loadRegistry("registry.properties");
			Naming.bind("/simple", simple);
			System.in.read();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
