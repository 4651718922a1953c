/*
 * Prints each setEdad, getEdad and concat call with its arguments to standard output, then hands
 * the same arguments to the inherited stub call and returns that call's result, so any
 * RemoteException passes through unchanged.
 */
package ermi.samples.filter;

import ermi.RemoteException;

import java.util.Properties;

public class LogFilterImpl extends LogFilterStub{

	public LogFilterImpl(Properties properties) throws RemoteException {
		super(properties);
	}
	
	public void setEdad(String edad) throws RemoteException{
		System.out.println("SETEDAD "+edad);
		super.setEdad(edad);
	}
	
	public String getEdad() throws RemoteException{
		System.out.println("GETEDAD ");
		return super.getEdad();
	}
	
	public String concat(Integer entero, String cadena, Integer decimo) throws RemoteException {
		System.out.println("CONCAT "+entero+" "+cadena+" "+decimo);
		return super.concat(entero, cadena, decimo);
	}
}
