/*
 * Server-side Simple that keeps edad as a string, starting at "12"; SimpleSkel routes incoming bus
 * requests to these methods.
 */
package ermi.samples.simple;

import ermi.RemoteException;

import java.util.Properties;

public class SimpleImpl extends SimpleSkel{

	String edad;

	public SimpleImpl(Properties props) throws RemoteException{
		super(props);
		edad = "12";
	}

	public void setEdad(String param){
		this.edad = param;
	}
	
	public String getEdad(){
		return edad;
	}

	public String concat(Integer i1, String s1,Integer i2){
		// Left-to-right string concatenation turns the Integers into text, so edad "99", s1 "543",
		// i1 3 and i2 33 give "99543333".
		return edad + s1 + i1 + i2;		
	}
}
