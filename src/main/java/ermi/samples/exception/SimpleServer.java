package ermi.samples.exception;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * Server program that creates a Simple remote object and writes its reference
 * to "ior.properties".
 * 
 * @see     ermi.samples.exception.Simple
 */

public class SimpleServer {
public static void main(String args[]){
	try{
		// Create an instance of the remote object
	 	FileInputStream fIn = new FileInputStream("env.properties");
	 	Properties p = new Properties();
	 	try{p.load(fIn);}finally{fIn.close();}
		SimpleImpl cSimp = new SimpleImpl(p);
		cSimp.writeERef("ior.properties");
		System.in.read();
	}catch (Exception e){
		e.printStackTrace();
	}
}
}
