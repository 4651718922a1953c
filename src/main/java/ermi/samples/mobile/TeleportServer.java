/*
 * Starts a TeleportImpl configured from env.properties and writes its reference to
 * port.properties, where the client loads it, then blocks on one byte of standard input before
 * main returns.
 */
package ermi.samples.mobile;

import java.io.FileInputStream;
import java.util.Properties;

public class TeleportServer {
    
    public static void main(String[] args) {
        try {
            FileInputStream fip = new FileInputStream("env.properties");
            Properties eref = new Properties();
            try{eref.load(fip);}finally{fip.close();}
            
            TeleportImpl teleportImpl = new TeleportImpl(eref);
            teleportImpl.writeERef("port.properties");
            System.in.read();
               
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
