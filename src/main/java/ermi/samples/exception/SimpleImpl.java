package ermi.samples.exception;

import ermi.RemoteException;

import java.util.Properties;

/**
 * Implementation of the Simple remote object; concat always fails with a ConcatException.
 */
public class SimpleImpl extends SimpleSkel {
 
 String edad="12";
 
 public SimpleImpl(Properties p) throws RemoteException{
	super(p);
}

public void setEdad(String e) throws RemoteException{
	this.edad=e;
}

public String getEdad()throws RemoteException{
	return this.edad;
}
public String concat(Integer i,String s,Integer i2) throws RemoteException,ConcatException{
	throw new ConcatException("FAIL");
}

}
