/*
 * Server side of the Ignore filter. It listens on the bus subject held in uid, runs each request
 * named by METHOD on an IgnoreImpl, and publishes the answer to uid:RESULT:stubId, the subject a
 * matching IgnoreStub waits on. concat, getEdad and setEdad get IgnoreImpl's fixed answers, while
 * addFilter passes through IgnoreImpl's inherited stub and so makes a second bus round trip. A
 * removeFilter message moves the subscription to a new uid, and every later reply and close
 * depends on that uid and subs. The constructor subscribes at once; init rebinds conn from eref
 * and subscribes again.
 */
package ermi.samples.ignorefilter;

import cbus.RemoteEventListener;
import cbus.SessionException;

import ermi.ConnectionException;
import ermi.EFilter;
import ermi.ERemote;
import ermi.EventServer;
import ermi.RemoteException;
import ermi.registry.FileRegistry;
import ermi.util.Bus;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class IgnoreSkel extends EventServer implements RemoteEventListener, EFilter
{

    /**
     * Copied from the message being handled; stubId picks the reply subject, so only the calling
     * stub's wait is satisfied.
     */
    String method;
    String stubId;
    /**
     * An IgnoreImpl, which answers some methods itself and sends addFilter and removeFilter onward
     * over the bus.
     */
    Ignore intercept;
    Hashtable msg = new Hashtable();
    /**
     * The subject this listener is subscribed to; it is kept equal to uid so that close and
     * removeFilter unsubscribe exactly what was subscribed.
     */
    String subs;

    public IgnoreSkel(Properties props) throws RemoteException
    {
        super(props);

        // CLASS_ID is the subject requests arrive on; a stub's requests reach this skeleton when
        // its UIDF has the same value.
        uid = props.getProperty("CLASS_ID");
        subs = uid;

        System.out.println("READY!");

        className = "ermi.samples.ignorefilter.Ignore";

        try
        {
            // A bus failure is rethrown as ConnectionException, so a skeleton that cannot
            // subscribe is never built.
            conn.subscribe(this, subs);
        }

        catch (SessionException e)
        {
            throw new ConnectionException(e.getMessage());
        }

        // Built from the same properties, so its inherited stub reads UIDF and listens for its own
        // replies on UIDF:RESULT: plus a fresh stub id.
        intercept = new IgnoreImpl(props);
    }

    /**
     * Runs on each delivered message. A message without METHOD throws NullPointerException, and a
     * METHOD that matches no branch gets no reply, so the calling stub waits out its timeout.
     */
    public void eventArrived(Hashtable msg)
    {

        method = (String) msg.get("METHOD");
        stubId = (String) msg.get("STUBID");

        if (method.equals("concat"))
        {
            try
            {
                // Arguments come in a Vector in parameter order. A wrong type or count throws
                // ClassCastException or ArrayIndexOutOfBoundsException, which the RemoteException
                // catch does not handle, so no reply is sent.
                Vector objectTemp = (Vector) msg.get("object");
                java.lang.String result = intercept.concat((java.lang.Integer) objectTemp.elementAt(0), (java.lang.String) objectTemp.elementAt(1), (java.lang.Integer) objectTemp.elementAt(2));
                Hashtable msgResult = new Hashtable();

                // For uid svc and stubId 42 the reply goes to svc:RESULT:42, the subject that stub
                // subscribed to.
                msgResult.put("subject", uid + ":" + "RESULT:" + stubId);
                msgResult.put("TYPE", "DISPATCH");
                msgResult.put("METHOD", "concat");

                try
                {
                    // A send failure is only printed; the caller then sees a timeout rather than
                    // an error.
                    dispatchEvent(msgResult, result);
                }

                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }

            catch (RemoteException e)
            {
                // A failure of the call itself goes back with TYPE EXCEPTION and the exception as
                // payload, and the stub throws that object from its own call.
                Hashtable msgResult = new Hashtable();

                msgResult.put("subject", uid + ":" + "RESULT:" + stubId);
                msgResult.put("TYPE", "EXCEPTION");
                msgResult.put("METHOD", "concat");

                try
                {
                    dispatchEvent(msgResult, e);
                }

                catch (RemoteException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        else if (method.equals("setEdad"))
        {
            try
            {
                Vector objectTemp = (Vector) msg.get("object");

                intercept.setEdad((java.lang.String) objectTemp.elementAt(0));

                Hashtable msgResult = new Hashtable();

                msgResult.put("subject", uid + ":" + "RESULT:" + stubId);
                msgResult.put("TYPE", "DISPATCH");
                msgResult.put("METHOD", "setEdad");
                // setEdad has no return value, so the reply carries RESULT VOID and no payload.
                msgResult.put("RESULT", "VOID");

                try
                {
                    dispatchEvent(msgResult);
                }

                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }

            catch (RemoteException e)
            {
                Hashtable msgResult = new Hashtable();

                msgResult.put("subject", uid + ":" + "RESULT:" + stubId);
                msgResult.put("TYPE", "EXCEPTION");
                msgResult.put("METHOD", "setEdad");

                try
                {
                    dispatchEvent(msgResult, e);
                }

                catch (RemoteException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        else if (method.equals("getEdad"))
        {
            try
            {
                // getEdad takes no arguments, so the message's object entry is not read.
                java.lang.String result = intercept.getEdad();
                Hashtable msgResult = new Hashtable();

                msgResult.put("subject", uid + ":" + "RESULT:" + stubId);
                msgResult.put("TYPE", "DISPATCH");
                msgResult.put("METHOD", "getEdad");

                try
                {
                    dispatchEvent(msgResult, result);
                }

                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }

            catch (RemoteException e)
            {
                Hashtable msgResult = new Hashtable();

                msgResult.put("subject", uid + ":" + "RESULT:" + stubId);
                msgResult.put("TYPE", "EXCEPTION");
                msgResult.put("METHOD", "getEdad");

                try
                {
                    dispatchEvent(msgResult, e);
                }

                catch (RemoteException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        else if (method.equals("addFilter"))
        {
            try
            {
                Vector objectTemp = (Vector) msg.get("object");
                // This call goes back out on the bus through IgnoreImpl's stub and blocks this
                // handler until that reply arrives or its wait runs out; a RemoteException from it
                // is reported to the caller as EXCEPTION.
                java.lang.String result = intercept.addFilter((java.lang.String) objectTemp.elementAt(0));
                Hashtable msgResult = new Hashtable();

                msgResult.put("subject", uid + ":" + "RESULT:" + stubId);
                msgResult.put("TYPE", "DISPATCH");
                msgResult.put("METHOD", "addFilter");

                try
                {
                    dispatchEvent(msgResult, result);
                }

                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }

            catch (RemoteException e)
            {
                Hashtable msgResult = new Hashtable();

                msgResult.put("subject", uid + ":" + "RESULT:" + stubId);
                msgResult.put("TYPE", "EXCEPTION");
                msgResult.put("METHOD", "addFilter");

                try
                {
                    dispatchEvent(msgResult, e);
                }

                catch (RemoteException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        else if (method.equals("removeFilter"))
        {
            // Holds a failure from either bus step; if both fail, the second one is reported.
            ConnectionException toSend = null;
            Vector objectTemp = (Vector) msg.get("object");
            // The first argument is the uid this skeleton moves to.
            String newUid = (String) objectTemp.elementAt(0);

            try
            {
                conn.removeSubscription(this, subs);
            }

            catch (SessionException e)
            {
                toSend = new ConnectionException(e.getMessage());
            }

            // uid changes even when unsubscribing failed.
            String old = uid;
            uid = newUid;
            subs = uid;

            try
            {
                // From here on, requests sent to the new uid reach this skeleton and those sent to
                // the old one do not.
                conn.subscribe(this, subs);
            }

            catch (SessionException e)
            {
                toSend = new ConnectionException(e.getMessage());
            }

            Hashtable msgResult = new Hashtable();

            // The reply uses the old uid, because the caller's stub subscribed to
            // old:RESULT:stubId before the change.
            msgResult.put("subject", old + ":" + "RESULT:" + stubId);
            msgResult.put("METHOD", "removeFilter");

            if (toSend != null)
            {
                msgResult.put("TYPE", "EXCEPTION");

                try
                {
                    dispatchEvent(msgResult, toSend);
                }

                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }

            else
            {
                // IgnoreStub counts any TYPE other than EXCEPTION as success.
                msgResult.put("TYPE", "DYSPATCH");
                msgResult.put("RESULT", "VOID");

                try
                {
                    dispatchEvent(msgResult);
                }

                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Local calls pass straight to intercept, which sends them over the bus.
     */
    public java.lang.String addFilter(java.lang.String class_id) throws RemoteException
    {
        return intercept.addFilter(class_id);
    }

    public void removeFilter(java.lang.String class_id) throws RemoteException
    {
        intercept.removeFilter(class_id);
    }

    /**
     * Sends this skeleton's own uid as removeFilter's argument through intercept, then closes; the
     * request goes out before close calls Bus.close.
     */
    public void removeFilter() throws RemoteException
    {
        intercept.removeFilter(uid);
        close();
    }

    /**
     * Unsubscribes subs and closes the bus. If unsubscribing throws, the error is rethrown as
     * ConnectionException and Bus.close and intercept.close are skipped.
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

        intercept.close();
    }

    /**
     * Replaces conn with the bus for eref and subscribes under the current subs, which after a
     * removeFilter message holds the new uid.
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
     * Returns a stub loaded from the registry for this ERef rather than this skeleton, so a copy
     * makes its calls over the bus.
     */
    public ermi.ERemote copy() throws RemoteException
    {
        return FileRegistry.loadStub(this.getERef());
    }
}

//end of file
