/*
 * Exports a SimpleImpl configured from env.properties by writing its reference to ior.properties,
 * waits for a line on standard input, then loads a Teleport from port.properties and sends the
 * SimpleImpl through it.
 */
package ermi.samples.mobile;

import ermi.registry.FileRegistry;
import ermi.samples.simple.SimpleImpl;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Properties;

public class TeleportClient {
    
    public static void main(String[] args) {
        try {
            
            FileInputStream fip = new FileInputStream("env.properties");
            Properties eref = new Properties();
            try{eref.load(fip);}finally{fip.close();}
            SimpleImpl simpl=new SimpleImpl(eref);
            simpl.writeERef("ior.properties");
            DataInputStream in=new DataInputStream(System.in);
            System.out.println("ready...");
            in.readLine();
            
            Teleport teleport;
            
            teleport=(Teleport)FileRegistry.loadERef("port.properties");
            // Closing before the send drops this side's bus subscription, and the receiving
            // TeleportImpl calls init on the object it gets.
            simpl.close();
            teleport.send(simpl);
            teleport.close();
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
