/*
 * Measures remote-call timing: it looks up the bound object, then prints elapsed milliseconds for
 * the lookup, one sayMsg, one getMsg and a run of 100 sayMsg calls.
 */
package ermi.samples.times;

import ermi.Naming;
import ermi.NotBoundException;
import ermi.RemoteException;

public class SimpleClient {
  
  public static void main ( String[] args )  {
    
    try {
      long t1,t2,t3, t4,t5,t6;

      //First time
      t1=System.currentTimeMillis();
      // The registry must be loaded before lookup, and "/simple" must match the name SimpleServer
      // binds.
      Naming.loadRegistry("registry.properties");
      Simple robj = (Simple) Naming.lookup("/simple");
      t2=System.currentTimeMillis();
      System.out.println("TIME 1:"+(t2-t1));

      //Second time
      t1=System.currentTimeMillis();
      robj.sayMsg("salu2");
      t2=System.currentTimeMillis();
      System.out.println("TIME 2:"+(t2-t1));

      //Third time
      t3=System.currentTimeMillis();
      String msg = robj.getMsg();
      System.out.println(msg);
      // TIME 3 includes printing the returned message, since t4 is read after println.
      t4=System.currentTimeMillis();
      System.out.println("TIME 3:"+(t4-t3));

      // LOOP
      t5=System.currentTimeMillis();
      // TIME 4 is the total for all 100 calls, not a per-call average.
      for (int i=0; i<100; i++) {
	 robj.sayMsg("salu2"+i);
      }
      t6=System.currentTimeMillis();
      System.out.println("TIME 4:"+(t6-t5));

    } catch (NotBoundException e) {
      e.printStackTrace();
    } catch (RemoteException re) {
      // Any RemoteException prints only its message and ends the run.
      System.out.println(re.getMessage());
    }
  }
}
