/*
 * Client-side proxy for Ignore. Each call puts METHOD, STUBID and its arguments in a message to
 * the uid subject, then polls until eventArrived, running on the bus's thread, records the reply.
 * The calls are synchronized and share args, result and the flags, so a stub has one request in
 * flight at a time. Replies come back on uid:RESULT:stubId; after a timeout, newSubject moves to a
 * new stubId and TimeoutException is thrown. A reply of TYPE EXCEPTION makes the call throw its
 * payload as a RemoteException.
 */
package ermi.samples.ignorefilter;

import cbus.RemoteEventListener;
import cbus.SessionException;

import ermi.ConnectionException;
import ermi.Context;
import ermi.ERemote;
import ermi.EventServer;
import ermi.RemoteException;
import ermi.TimeoutException;
import ermi.registry.FileRegistry;
import ermi.util.Bus;
import ermi.util.UID;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class IgnoreStub extends EventServer implements RemoteEventListener, Ignore
{

    private Hashtable evt = new Hashtable();
    private String subs;
    /**
     * Reused by every call: cleared, refilled, then sent as the request payload.
     */
    private Vector args = new Vector();
    private Vector listeners = new Vector();
    /**
     * One call at a time (the calls are synchronized): these flags, result and args are shared by all methods.
     */
    private volatile boolean resultArrived = false;
    private volatile boolean exception = false;
    /**
     * Return value of the last reply, or the RemoteException to throw when exception is set.
     */
    private volatile Object result;
    private String method;
    /**
     * Sent as STUBID so the server answers on this stub's own subject.
     */
    private String stubId;
    /**
     * Counts the polling steps of the call in progress.
     */
    private int timeout;

    public IgnoreStub(Properties props) throws RemoteException
    {
        super(props);

        // UIDF is the subject requests are sent to.
        uid = props.getProperty("UIDF");
        className = "ermi.samples.ignorefilter.Ignore";
        stubId = UID.getUID();
        // For uid svc and stubId 42 this stub listens on svc:RESULT:42, the subject IgnoreSkel
        // builds from the STUBID it receives.
        subs = uid + ":RESULT:" + stubId;

        try
        {
            conn.subscribe(this, subs);
        }

        catch (SessionException e)
        {
            throw new ConnectionException(e.getMessage());
        }
    }

    /**
     * Every METHOD branch does the same thing. A METHOD with no branch is ignored and the waiting
     * call times out, and a message without METHOD or TYPE throws NullPointerException.
     */
    public void eventArrived(Hashtable msg)
    {

        method = (String) msg.get("METHOD");

        if (method.equals("concat"))
        {
            // result and exception are written before the volatile resultArrived, so a call that
            // sees the flag set also sees them.
            result = msg.get("object");

            String type = (String) msg.get("TYPE");

            // Only EXCEPTION marks a failure; any other TYPE is taken as success.
            if (type.equals("EXCEPTION"))
            {
                exception = true;
            }

            resultArrived = true;
        }

        else if (method.equals("setEdad"))
        {
            result = msg.get("object");

            String type = (String) msg.get("TYPE");

            if (type.equals("EXCEPTION"))
            {
                exception = true;
            }

            resultArrived = true;
        }

        else if (method.equals("getEdad"))
        {
            result = msg.get("object");

            String type = (String) msg.get("TYPE");

            if (type.equals("EXCEPTION"))
            {
                exception = true;
            }

            resultArrived = true;
        }

        else if (method.equals("addFilter"))
        {
            result = msg.get("object");

            String type = (String) msg.get("TYPE");

            if (type.equals("EXCEPTION"))
            {
                exception = true;
            }

            resultArrived = true;
        }

        else if (method.equals("removeFilter"))
        {
            result = msg.get("object");

            String type = (String) msg.get("TYPE");

            if (type.equals("EXCEPTION"))
            {
                exception = true;
            }

            resultArrived = true;
        }
    }

    /**
     * Sends the three arguments in order, matching the elements IgnoreSkel reads at positions 0, 1
     * and 2.
     */
    public synchronized java.lang.String concat(java.lang.Integer value1, java.lang.String value2, java.lang.Integer value3) throws RemoteException
    {
        Hashtable msg = new Hashtable();

        msg.put("subject", uid);
        msg.put("STUBID", stubId);
        msg.put("TYPE", "DISPATCH");
        msg.put("METHOD", "concat");
        // Cleared before sending, so a reply that arrives at once is not wiped out afterward.
        resultArrived = false;

        args.clear();
        args.add(value1);
        args.add(value2);
        args.add(value3);
        dispatchEvent(msg, args);

        timeout = 0;

        // Waits at most TIMEOUT steps of DELAY milliseconds; with TIMEOUT 50 and DELAY 100 that is
        // about 5 seconds.
        while ((!resultArrived) && (timeout < Context.TIMEOUT))
        {
            try
            {
                Thread.currentThread().sleep(Context.DELAY);
            }

            catch (InterruptedException e)
            {
                // An interrupt is printed and still counts as one step, so it never lengthens the
                // wait.
                e.printStackTrace();
            }

            timeout = timeout + 1;
        }

        // Checked before the timeout test and reset so the next call starts clean; a payload that
        // is not a RemoteException throws ClassCastException.
        if (exception)
        {
            exception = false;
            throw (RemoteException) result;
        }

        if (!resultArrived)
        {
            // Moves to a new reply subject before throwing.
            newSubject();
            throw new TimeoutException("Server is not alive");
        }

        // A reply without a payload returns null.
        return (java.lang.String) result;
    }

    /**
     * Returns nothing, so the payload of a successful reply is ignored.
     */
    public synchronized void setEdad(java.lang.String value1) throws RemoteException
    {
        Hashtable msg = new Hashtable();

        msg.put("subject", uid);
        msg.put("STUBID", stubId);
        msg.put("TYPE", "DISPATCH");
        msg.put("METHOD", "setEdad");
        resultArrived = false;

        args.clear();
        args.add(value1);
        dispatchEvent(msg, args);

        timeout = 0;

        while ((!resultArrived) && (timeout < Context.TIMEOUT))
        {
            try
            {
                Thread.currentThread().sleep(Context.DELAY);
            }

            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            timeout = timeout + 1;
        }

        if (exception)
        {
            exception = false;
            throw (RemoteException) result;
        }

        if (!resultArrived)
        {
            newSubject();
            throw new TimeoutException("Server is not alive");
        }
    }

    public synchronized java.lang.String getEdad() throws RemoteException
    {
        Hashtable msg = new Hashtable();

        msg.put("subject", uid);
        msg.put("STUBID", stubId);
        msg.put("TYPE", "DISPATCH");
        msg.put("METHOD", "getEdad");
        resultArrived = false;

        // Sends no arguments, matching IgnoreSkel, which reads none for getEdad.
        dispatchEvent(msg);

        timeout = 0;

        while ((!resultArrived) && (timeout < Context.TIMEOUT))
        {
            try
            {
                Thread.currentThread().sleep(Context.DELAY);
            }

            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            timeout = timeout + 1;
        }

        if (exception)
        {
            exception = false;
            throw (RemoteException) result;
        }

        if (!resultArrived)
        {
            newSubject();
            throw new TimeoutException("Server is not alive");
        }

        return (java.lang.String) result;
    }

    /**
     * IgnoreSkel answers this by calling addFilter on its own IgnoreImpl, so the reply waits on a
     * second bus round trip.
     */
    public synchronized java.lang.String addFilter(java.lang.String value1) throws RemoteException
    {
        Hashtable msg = new Hashtable();

        msg.put("subject", uid);
        msg.put("STUBID", stubId);
        msg.put("TYPE", "DISPATCH");
        msg.put("METHOD", "addFilter");
        resultArrived = false;

        args.clear();
        args.add(value1);
        dispatchEvent(msg, args);

        timeout = 0;

        while ((!resultArrived) && (timeout < Context.TIMEOUT))
        {
            try
            {
                Thread.currentThread().sleep(Context.DELAY);
            }

            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            timeout = timeout + 1;
        }

        if (exception)
        {
            exception = false;
            throw (RemoteException) result;
        }

        if (!resultArrived)
        {
            newSubject();
            throw new TimeoutException("Server is not alive");
        }

        return (java.lang.String) result;
    }

    /**
     * value1 is the uid the receiving IgnoreSkel moves to; that skeleton still replies on the old
     * subject, so this stub's subs stays valid.
     */
    public synchronized void removeFilter(java.lang.String value1) throws RemoteException
    {
        Hashtable msg = new Hashtable();

        msg.put("subject", uid);
        msg.put("STUBID", stubId);
        msg.put("TYPE", "DISPATCH");
        msg.put("METHOD", "removeFilter");
        resultArrived = false;

        args.clear();
        args.add(value1);
        dispatchEvent(msg, args);

        timeout = 0;

        while ((!resultArrived) && (timeout < Context.TIMEOUT))
        {
            try
            {
                Thread.currentThread().sleep(Context.DELAY);
            }

            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            timeout = timeout + 1;
        }

        if (exception)
        {
            exception = false;
            throw (RemoteException) result;
        }

        if (!resultArrived)
        {
            newSubject();
            throw new TimeoutException("Server is not alive");
        }
    }

    /**
     * Does nothing on the stub side.
     */
    public void removeFilter()
    {
    }

    /**
     * Drops the reply subscription and closes the bus; a SessionException is rethrown as
     * ConnectionException and Bus.close is skipped.
     */
    public void close() throws RemoteException
    {
        try
        {
            conn.removeSubscription(this, subs);
            Bus.close();
        }

        catch (SessionException e)
        {
            throw new ConnectionException(e.getMessage());
        }
    }

    // After a timeout the stub listens on a new subject, so a late reply can't answer the next call.
    private void newSubject() throws RemoteException{
        // Later requests carry the new stubId as STUBID, so their replies arrive on the new
        // subject.
        stubId=UID.getUID();
        try{
            conn.removeSubscription(this,subs);
            subs=uid+":RESULT:"+stubId;
            conn.subscribe(this,subs);
        }catch(SessionException e){throw new ConnectionException(e.getMessage());}
    }

    /**
     * Replaces conn with the bus for eref and subscribes under subs again.
     */
    public void init() throws RemoteException
    {
        conn = Bus.getBus(eref);

        try
        {
            conn.subscribe(this, subs);
        }

        catch (SessionException e)
        {
            throw new ConnectionException(e.getMessage());
        }
    }

    /**
     * Loads another stub from the registry for the same ERef.
     */
    public ERemote copy() throws RemoteException
    {
        return FileRegistry.loadStub(this.getERef());
    }
}

//end of file
