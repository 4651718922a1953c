package ermi.samples.reference;

import cbus.RemoteEventListener;
import cbus.SessionException;

import ermi.ConnectionException;
import ermi.ERemote;
import ermi.EventServer;
import ermi.RemoteException;
import ermi.Rmic;
import ermi.registry.FileRegistry;
import ermi.util.Bus;
import ermi.util.UID;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
*
* Skeleton of the class User that implements User and is EventServer and
* RemoteEventListener.
*
* <br><br>
*
*/
public abstract class UserSkel
  extends EventServer
  implements RemoteEventListener,User
{


String method;
String stubId;

Hashtable msg = new Hashtable();
String subs;

/**
 *
 * Constructor.
*/
public UserSkel(Properties eref) throws RemoteException
{
  super(eref);

  //Identify your server
  uid = UID.getUID();
  //set the class name
  className = "ermi.samples.reference.User";

  subs = uid;
  try
  {
    //subscribe to your events
    conn.subscribe(this, subs);
  }
  catch(SessionException se)
  {
    throw new ConnectionException(se.getMessage());
  }

}

/**
* This method notify that an event is arrive.
*/
public void eventArrived(Hashtable msg)
{
  //get the method to invoke
  method = (String)msg.get("METHOD");
  //get the id of the stub that made this
  stubId = (String)msg.get("STUBID");

  if(method.equals("getName"))
  {
    try
    {
      //invoke the methos
        String result = getName();

        Hashtable m = new Hashtable();
        m.put("subject", uid + ":RESULT:" + stubId);
        m.put("TYPE",    "DISPATCH");
        m.put("METHOD",  "getName");

        try
        {
          //send the result
          dispatchEvent(m, result);
        }
        catch(RemoteException ere)
        {
          //just for now
          ere.printStackTrace();
        }
    }
    catch(RemoteException ere)
    {
        Hashtable m = new Hashtable();
        m.put("subject",  uid + ":RESULT:" + stubId);
        m.put("TYPE",     "EXCEPTION");
        m.put("METHOD",   "getName");

        try
        {
          //send the exception
          dispatchEvent(m, ere);
        }
        catch(RemoteException e)
        {
          //for now
          e.printStackTrace();
        }
    }//try

  }//if
  else if(method.equals("setName"))
  {
    try
    {
      //get the parameters
      Vector v = (Vector)msg.get("object");

      //invoke the method
        setName((String)v.elementAt(0));

        Hashtable m = new Hashtable();
        m.put("subject",  uid + ":RESULT:" + stubId);
        m.put("TYPE",     "DISPATCH");
        m.put("METHOD",   "setName");
        m.put("RESULT",   "VOID");

        try
        {
          dispatchEvent(m);
        }
        catch(RemoteException ere)
        {
          //just for now
          ere.printStackTrace();
        }
    }
    catch(RemoteException ere)
    {
        Hashtable m = new Hashtable();
        m.put("subject",  uid + ":RESULT:" + stubId);
        m.put("TYPE",     "EXCEPTION");
        m.put("METHOD",   "setName");

        try
        {
          dispatchEvent(m, ere);
        }
        catch(RemoteException e)
        {
          //for now
          e.printStackTrace();
        }
    }//try

  }//if
  else if(method.equals("getBytes"))
  {
    try
    {
      //get the class name of the stub
      String stubName = Rmic.getClassName(this.className);
      //get the Stub class from the repository
      byte[] result = getBytes(class_store+stubName+"Stub.class");

      Hashtable m = new Hashtable();
      m.put("subject",  uid + ":RESULTDYNAMIC:" + stubId);
      m.put("TYPE",     "DYSPATCH");
      m.put("METHOD",   "getBytes");

      //dispatch the event
      dispatchEvent(m, result);
    }
    catch(IOException ioe)
    {
        Hashtable m = new Hashtable();
        m.put("subject",  uid + ":RESULTDYNAMIC:" + stubId);
        m.put("TYPE",     "EXCEPTION");
        m.put("METHOD",   "getBytes");

        try
        {
          dispatchEvent(m, ioe);
        }
        catch(RemoteException ere)
        {
          //for now
          ere.printStackTrace();
        }
    }
    catch(RemoteException ere)
    {
      //for now
      ere.printStackTrace();
    }
  }//if
  else if(method.equals("addFilter"))
  {
    ConnectionException ce = null;
    String session;
    //get the vector of parameter
    Vector v = (Vector)msg.get("object");
    //extract the parameter
    session = (String)v.elementAt(0);

    //close the subscription
    try
    {
      conn.removeSubscription(this, subs);
    }
    catch(SessionException se)
    {
      ce = new ConnectionException(se.getMessage());
    }

    String tmp = uid;
    uid = session;

    subs = uid;
    try
    {
      //subscribe again
      conn.subscribe(this, subs);
    }
    catch(SessionException se)
    {
      ce = new ConnectionException(se.getMessage());
    }

    Hashtable m = new Hashtable();
    m.put("subject", tmp + ":RESULT:" + stubId);
    m.put("METHOD",  "addFilter");

    if(ce != null)
    {
      m.put("TYPE", "EXCEPTION");
      try
      {
        dispatchEvent(m, ce);
      }
      catch(RemoteException e)
      {
        e.printStackTrace();
      }
    }//if
    else
    {
      m.put("TYPE", "DYSPATCH");
      try
      {
        dispatchEvent(m, tmp);
      }
      catch(RemoteException e)
      {
        e.printStackTrace();
      }
    }//else
  }//if
  else if(method.equals("removeFilter"))
  {
    ConnectionException ce = null;
    String session;
    //get the vector of parameter
    Vector v = (Vector)msg.get("object");
    //extract the parameter
    session = (String)v.elementAt(0);

    //close the subscription
    try
    {
      conn.removeSubscription(this, subs);
    }
    catch(SessionException se)
    {
      ce = new ConnectionException(se.getMessage());
    }

    String tmp = uid;
    uid = session;

    subs = uid;
    try
    {
      //subscribe again
      conn.subscribe(this, subs);
    }
    catch(SessionException se)
    {
      ce = new ConnectionException(se.getMessage());
    }

    Hashtable m = new Hashtable();
    m.put("subject", tmp + ":RESULT:" + stubId);
    m.put("METHOD", "removeFilter");

    if(ce != null)
    {
      m.put("TYPE", "EXCEPTION");
      try
      {
        dispatchEvent(m, ce);
      }
      catch(RemoteException e)
      {
        e.printStackTrace();
      }

    }
    else
    {
      m.put("TYPE", "DYSPATCH");
      m.put("RESULT", "VOID");
      try
      {
        dispatchEvent(m);
      }
      catch(RemoteException e)
      {
        e.printStackTrace();
      }
    }//else
  }//if

}

/**
* This method close the event server.
*/
public void close() throws RemoteException
{
  try
  {
    conn.removeSubscription(this, subs);

    Bus.close();
  }
  catch(SessionException se)
  {
    throw new ConnectionException(se.getMessage());
  }

}

/**
* This methos make the initialization of the event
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

public ERemote copy()throws RemoteException
{
  //literal copy of the stubby
  return FileRegistry.loadStub(getERef());
}

}
