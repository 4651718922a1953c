/*
 * Supplies the filter's answers: getEdad returns "NO", concat returns "NO!!!" for any arguments,
 * and setEdad ignores its input; other calls use the inherited stub.
 */
package ermi.samples.ignorefilter;

import ermi.RemoteException;

import java.util.Properties;

public class IgnoreImpl extends IgnoreStub
{

    public IgnoreImpl(Properties props) throws RemoteException
    {
        super(props);
    }

    public void setEdad(String str)
    {
    }

    public String getEdad()
    {
        return "NO";
    }

    public String concat(Integer i, String s, Integer j)
    {
        return "NO!!!";
    }
}

//end of file
