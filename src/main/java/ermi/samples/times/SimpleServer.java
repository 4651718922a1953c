/*
 * Starts the server: it loads env.properties into the implementation's constructor, then binds
 * that object as "/simple" in the registry.
 */
package ermi.samples.times;

import ermi.Naming;
import ermi.RemoteException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class SimpleServer {

    public static void main (String[] args) {
        
        try {
            FileInputStream f = new FileInputStream("env.properties");
            Properties p = new Properties();
            // The stream is closed even when load fails; the IOException still reaches the outer
            // catch.
            try{p.load(f);}finally{f.close();}
            SimpleImpl simple = new SimpleImpl(p);

            Naming.loadRegistry("registry.properties");
            Naming.bind("/simple",simple);
            
	    // Blocks on standard input so the bound server keeps running until input arrives.
	    System.in.read();
            
        } catch (RemoteException re) {
            re.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();  	
        }
        
    }
    
}
