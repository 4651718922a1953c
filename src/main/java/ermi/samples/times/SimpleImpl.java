/*
 * Supplies the server behaviour: sayMsg prints its argument to standard output and getMsg always
 * returns "HOLA".
 */
package ermi.samples.times;

import ermi.RemoteException;

import java.util.Properties;

public class SimpleImpl extends SimpleSkel {

    public SimpleImpl( Properties prop ) throws RemoteException {
        super(prop);
    }

    public void sayMsg ( String s ) {
    	System.out.println(s);
    }

    public String getMsg ( ) {
        return "HOLA";
    }

}
