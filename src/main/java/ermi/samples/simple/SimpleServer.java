/*
 * Loads env.properties, creates a SimpleImpl, and writes its reference to ior.properties for
 * SimpleClient. It then blocks on standard input so the server keeps running; any error is
 * printed.
 */
package ermi.samples.simple;

import java.io.FileInputStream;
import java.util.Properties;

public class SimpleServer{

	public
	SimpleServer(){
	}

	public
	static void main(String args[]){
		try{
			FileInputStream fs = new FileInputStream("env.properties");
			Properties props1 = new Properties();
			try{props1.load(fs);}finally{fs.close();}
			SimpleImpl simp = new SimpleImpl(props1);
			simp.writeERef("ior.properties");
				
			System.in.read();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
