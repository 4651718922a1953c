package ermi;

import cbus.RemoteEventListener;
import cbus.Session;
import cbus.SessionException;

import ermi.util.Bus;
import ermi.util.ByteWrapper;
import ermi.util.UID;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Properties;

/** Class loading mechanism, which as base uses the event bus. This
 * class loader can be used to dynamically load the stub
 * of an object.
 */
public class BusClassLoader extends ClassLoader implements RemoteEventListener{
	String baseUrl;
	String subs;
	Hashtable cache=new Hashtable();
	Hashtable evt=new Hashtable();

	Session conn=null;
	/** Retrieved data. */
	volatile byte[] data;
	volatile boolean resultArrived=false;
	volatile boolean exception=false;
	/** Environment properties */
    Properties env;
     
      public BusClassLoader(Properties env){
		this.env=env;
        // put the task definitions and init parameters
		String id=env.getProperty(Context.CLASS_ID);
		String stubid=UID.getUID();
		this.subs=id+":RESULTDYNAMIC:"+stubid;
		evt.put("OBJECT",id);
		evt.put("TYPE","DISPATCH");
		evt.put("METHOD","getBytes");
		evt.put("STUBID",stubid);
	  }
      
    /** Handles event arrivals.
     * @param e The event.
     */
      public void eventArrived(Hashtable e){
		if(((String)e.get("TYPE")).equals("EXCEPTION")) this.exception=true;
		else this.data=((ByteWrapper)e.get("object")).getBytes();
		this.resultArrived=true;
	    }
	    
    /** Closes connection to the bus. 
     */
      public void close(){
		  if(conn!=null){
			Bus.close();
			conn=null;
		  }
	    }
      
    /** Loads class data from the base URL.
     * @param name Class name.
     * @return An array of bytes with the class definition.
     * @throws ClassNotFoundException Thrown if the class data cannot be read.
     */
    private byte[] loadClassData(String name) throws ClassNotFoundException {
		String classURL =  baseUrl+
      				   (baseUrl.endsWith("/") ? "" : "/")+
      				   (name.replace('.','/'))+
      				   ".class";
    	try{
	    	URL urlClass=new URL(classURL);
	    	URLConnection con=urlClass.openConnection();
	    	con.connect();
	    	
	    	int len=con.getContentLength();
	    	if (len == -1){
	    		throw new ClassNotFoundException();	
	    	}
	    	
	    	byte[] contenido=new byte[len];
	    	InputStream is = con.getInputStream();
	    	int bytes_read=0;
	    	int offset=0;
	    	while (len>0 && (bytes_read=is.read(contenido,offset,len))!=-1) {
	    		offset+=bytes_read;
	    		len-=bytes_read;
	    	}
	    	is.close();
	    	return contenido;
	    	
    	} catch(Exception e) {
    		throw new ClassNotFoundException();
    	}
    }

    /** Loads a class from the system class loader or, failing that,
     * requests its bytes from the remote object over the bus.
     */
      public synchronized Class loadClass(String className, boolean resolveIt) throws ClassNotFoundException{
	  // First check if the class is a system class
	  Class result;
	  try{
	    return findSystemClass(className);
	  }catch (Exception exc2){}
				  
	  result = (Class)cache.get(className);
	  if (result == null){
	      System.out.println("REMOTE");
	      try{
       			conn=Bus.getBus(env);
		  		conn.subscribe(this,subs);
		  		evt.put("subject",env.getProperty(Context.CLASS_ID));
		  		resultArrived=false;
       			conn.publish(evt);
       		
		  		int count=0;
		  		while(resultArrived==false && count<10){
					try {Thread.currentThread().sleep(50);} catch(InterruptedException e){e.printStackTrace();}
					count++;
		  		}
		  		if(exception==true){
					exception=false;
					throw new ClassNotFoundException("Remote class is not available");
		  		}else if(!resultArrived) throw new ClassNotFoundException("Remote class is not available");
				
				result = defineClass(data,0,data.length);
				
				cache.put(className, result);
			}catch(SessionException e){throw new ClassNotFoundException("Problems with the Event service ");}
			catch(RemoteException e){throw new ClassNotFoundException("Problems with the Event service ");}
		}
		if (resolveIt)
		    resolveClass(result);

		return result;
	    }
	
}
