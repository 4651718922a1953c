package ermi;

import cbus.Session;
import cbus.SessionException;

import ermi.util.Bus;
import ermi.util.ByteWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Properties;

/** Base class for the classes servers. */
public class EventServer implements Serializable{
	/** Bus connection. */
  protected transient Session conn=null;
  /** Remote object identifier (in case of use filters must 
   * contain the identifier of the final filter for reply.*/
  protected String uid;
  /** Directory where the stub are located
   * (CLASSPATH directory where the stub are). */
  protected String class_store="";
  protected String className;
  private String provider_url;
  private String provider_port;
  private String provider_class;
  /** Remote reference */
  protected Properties eref;
    
  public EventServer(Properties env) throws RemoteException{
	    this.eref=env;
	  
	  String val;
    if((val=env.getProperty(Context.CLASS_STORE))!=null) this.class_store=val;
    
  	this.conn=Bus.getBus(env);
      
    }
	  
	  public void dispatchEvent(Hashtable tag, byte[] lobj) throws RemoteException{
        try{
		      ByteWrapper data=new ByteWrapper(lobj);
    		  conn.publish(tag, data);
    	}catch(SessionException e){throw new ConnectionException(e.getMessage());}
	  }
	  
	  public void dispatchEvent(Hashtable tag, Serializable obj) throws RemoteException{
        try{
    		conn.publish(tag, obj);
    	}catch(SessionException e){throw new ConnectionException(e.getMessage());}
	  }
	  
	  public void dispatchEvent(Hashtable tag) throws RemoteException{
        try{
    		conn.publish(tag);
    	}catch(SessionException e){throw new ConnectionException(e.getMessage());}
	  }
	   
	  public String getUID(){
		  return(this.uid);
	    }
	  
	  // Write the ERef in the file with class_name
	  public void writeERef(String class_name){
  		try{
  			eref.setProperty(Context.CLASS_ID,uid);
			  eref.setProperty(Context.CLASS_NAME,className+"Stub");		
			  try(FileOutputStream fos=new FileOutputStream(class_name)){
				  eref.store(fos,"Object Reference");
			  }
		  }catch(IOException e){ e.printStackTrace(); }
	    }
	    
	  public Properties getERef(){
		eref.setProperty(Context.CLASS_ID,uid);
		eref.setProperty(Context.CLASS_NAME,className+"Stub");		
		return eref;
	  }
	  
	  /** This function reads from a file and return the bytes
      */
  	protected byte[] getBytes(String nameclass) throws IOException {
		File f = new File(nameclass);
		long length = f.length();
		byte[] result = new byte[(int)length];
		FileInputStream in  = new FileInputStream(f);	
		int i=in.read(result);
		in.close();
		if (i!=length){
		      throw new IOException("Can't read all, "+i+" != " + length);
        }
    	return result;
	}			 		
}
