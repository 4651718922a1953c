package ermi.samples.reference;

import cbus.RemoteEventListener;
import cbus.SessionException;

import ermi.ConnectionException;
import ermi.Context;
import ermi.EFilter;
import ermi.ERemote;
import ermi.EventServer;
import ermi.RemoteException;
import ermi.TimeoutException;
import ermi.registry.FileRegistry;
import ermi.util.Bus;
import ermi.util.UID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
*
* The class UserStub implements User and is a EFilter, EventServer and
* RemoteEventListener. Every call is sent as an event to the servant and
* the stub waits until the result arrives or the timeout is reached.
* <br><br>
*/
public class UserStub
  extends EventServer
  implements RemoteEventListener,User,EFilter
{

private String subs;

private Vector listeners = new Vector();

private volatile boolean resultArrived = false;
private volatile boolean exception = false;

private volatile Object result;

//stub identification
private String stubId;

//method to invoke in the servant
  private String method;

private int timeout;
private int listener_cnt = 0;

/**
 * Normal Constructor.
 */
public UserStub(Properties eref)  throws RemoteException
{
  //call super method
  super(eref);

  //set the ouid of the servant and a uid for this stub
  uid = eref.getProperty("CLASS_ID");
  className = "ermi.samples.reference.User";
  stubId = UID.getUID();

  //set the subscription
  subs = uid + ":RESULT:" + stubId;

  try
  {
    //subscribe
    conn.subscribe(this, subs);
  }
  catch(SessionException se)
  {
    throw new ConnectionException(se.getMessage());
  }
}

/**
 * Copy constructor.
 */
public UserStub(Properties eref, String cpy)  throws RemoteException
{
  //call super method
  super(eref);

  //set the ouid of the servant and a uid for this stub
  uid = eref.getProperty("CLASS_ID");
  className = "ermi.samples.reference.User";
  stubId = UID.getUID();

  //set the subscription
  subs = uid + ":RESULT:" + stubId;

  //don't suscribe when copy the stub.
  conn = null;
}


/**
* This method notify that an event is arrive.
*/
public void eventArrived(Hashtable msg)
{

    method = (String)msg.get("METHOD");

    if(method.equals("getName"))
    {
      result = msg.get("object");

      String type = (String)msg.get("TYPE");
      if(type.equals("EXCEPTION"))
        exception = true;
      resultArrived = true;
    }
    else if(method.equals("setName"))
    {
      result = msg.get("object");

      String type = (String)msg.get("TYPE");
      if(type.equals("EXCEPTION"))
        exception = true;

      resultArrived = true;
    }
    else if(method.equals("addFilter"))
    {
      result = msg.get("object");

      String type = (String)msg.get("TYPE");
      if(type.equals("EXCEPTION"))
        exception = true;

      resultArrived = true;
    }
    else if(method.equals("removeFilter"))
    {
      result = msg.get("object");

      String type = (String)msg.get("TYPE");
      if(type.equals("EXCEPTION"))
        exception = true;

      resultArrived = true;
    }

}

/**
* This methos return the result send by the servant.
*/
public synchronized String getName() throws RemoteException
{
  //Hashtable to keep the message
  Hashtable msg = new Hashtable();
  msg.put("subject", uid);
  msg.put("TYPE",    "DISPATCH");
  msg.put("STUBID",  stubId);

  msg.put("METHOD", "getName");

  resultArrived = false;

  //dispatch the event
  dispatchEvent(msg);
  timeout = 0;

  while((!resultArrived) && (timeout < Context.TIMEOUT))
  {
    try
    {
      //wait until result arrives
      Thread.currentThread().sleep(Context.DELAY);
    }
    catch(InterruptedException ere)
    {
      ere.printStackTrace();
    }

    timeout++;
  }//while

  if(exception)
  {
    //if exception thrown by the servant,
    exception = false;
    throw (RemoteException)result;
  }
  else if(!resultArrived)
  {
    //time out
    newSubject();
    throw new TimeoutException("Server is not alive");
  }
  return (String)result;
}

/**
* This method send a message in the bus to the appopiate server.
*/
public synchronized void setName(String obj) throws RemoteException
{
  //Hashtable to keep the message
  Hashtable msg = new Hashtable();
  msg.put("subject", uid);
  msg.put("TYPE",    "DISPATCH");
  msg.put("STUBID",  stubId);

  msg.put("METHOD", "setName");

  resultArrived = false;

    //Vector for keep parameters of the method
    Vector v = new Vector();
    v.add(obj);

  //dispatch the event
  dispatchEvent(msg, v);
  timeout = 0;

  while((!resultArrived) && (timeout < Context.TIMEOUT))
  {
    try
    {
      //wait until result arrives
      Thread.currentThread().sleep(Context.DELAY);
    }
    catch(InterruptedException ere)
    {
      ere.printStackTrace();
    }

    timeout++;
  }//while

  if(exception)
  {
    //if exception thrown by the servant,
    exception = false;
    throw (RemoteException)result;
  }
  else if(!resultArrived)
  {
    //time out
    newSubject();
    throw new TimeoutException("Server is not alive");
  }
}

/**
* Asks the servant to move its subscription to the given
* session; the servant's uid is changed and its old uid
* is returned.
*/
public synchronized String addFilter(String session) throws RemoteException
{
  //Hashtable to keep the message
  Hashtable msg = new Hashtable();
  msg.put("subject", uid);
  msg.put("TYPE",    "DISPATCH");
  msg.put("STUBID",  stubId);

  msg.put("METHOD", "addFilter");

  resultArrived = false;

    //Vector for keep parameters of the method
    Vector v = new Vector();
    v.add(session);

  //dispatch the event
  dispatchEvent(msg, v);
  timeout = 0;

  while((!resultArrived) && (timeout < Context.TIMEOUT))
  {
    try
    {
      //wait until result arrives
      Thread.currentThread().sleep(Context.DELAY);
    }
    catch(InterruptedException ere)
    {
      ere.printStackTrace();
    }

    timeout++;
  }//while

  if(exception)
  {
    //if exception thrown by the servant,
    exception = false;
    throw (RemoteException)result;
  }
  else if(!resultArrived)
  {
    //time out
    newSubject();
    throw new TimeoutException("Server is not alive");
  }

  return (String)result;
}

/**
 * Change the uid of the servant, and finish the subscription
 * of the old uid.
*/
public synchronized void removeFilter(String session) throws RemoteException
{
  //Hashtable to keep the message
  Hashtable msg = new Hashtable();
  msg.put("subject", uid);
  msg.put("TYPE",    "DISPATCH");
  msg.put("STUBID",  stubId);

  msg.put("METHOD", "removeFilter");

  resultArrived = false;

    //Vector for keep parameters of the method
    Vector v = new Vector();
    v.add(session);

  //dispatch the event
  dispatchEvent(msg, v);
  timeout = 0;

  while((!resultArrived) && (timeout < Context.TIMEOUT))
  {
    try
    {
      //wait until result arrives
      Thread.currentThread().sleep(Context.DELAY);
    }
    catch(InterruptedException ere)
    {
      ere.printStackTrace();
    }

    timeout++;
  }//while

  if(exception)
  {
    //if exception thrown by the servant,
    exception = false;
    throw (RemoteException)result;
  }
  else if(!resultArrived)
  {
    //time out
    newSubject();
    throw new TimeoutException("Server is not alive");
  }
}


/**
 * Just implements to have the end filter in the stub.
 */
public void removeFilter() throws RemoteException
{
}

/**
* This method close the event server.
*/
public void close() throws RemoteException
{
  if(conn != null)
  {
    try
    {
      conn.removeSubscription(this, subs);

      Bus.close();

      conn = null;
    }
    catch(SessionException se)
    {
      throw new ConnectionException(se.getMessage());
    }
  }//if
}

// After a timeout the stub listens on a new subject, so a late reply can't answer the next call.
private void newSubject() throws RemoteException{
	stubId=UID.getUID();
	try{
		conn.removeSubscription(this,subs);
		subs=uid+":RESULT:"+stubId;
		conn.subscribe(this,subs);
	}catch(SessionException e){throw new ConnectionException(e.getMessage());}
}

/**
* This method make the initialization of the event
* service.
*/
public void init()  throws RemoteException
{

  conn = Bus.getBus(eref);

  try
  {
    conn.subscribe(this, subs);
  }
  catch(SessionException se)
  {
    throw new ConnectionException(se.getMessage());
  }
}

/**
* This method constrols the serialization process
*/
private void writeObject(ObjectOutputStream out)  throws IOException
{
  // conn is transient: the stub written keeps its own subscription.
  out.defaultWriteObject();
}

/**
* This method constrols the de-serialization process
*/
private void readObject(ObjectInputStream  in) throws IOException,ClassNotFoundException
{
  try
  {
    //initilize the object
    in.defaultReadObject();
    init();
  }
  catch(RemoteException ere)
  {
    throw new IOException(ere.getMessage());
  }
}

/**
* This method implements a real equals
*/
public boolean equals(Object ere)
{
	if (!(ere instanceof ERemote)) return false;
  return ( ((ERemote)ere).getERef().equals(getERef()));
}

public int hashCode(){
	return getERef().hashCode();
}

public ERemote copy()throws RemoteException
{
  //literal copy of the stubby
  return FileRegistry.loadStub(getERef());
}
}
