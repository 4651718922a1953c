/*
 * Loads the registry, installs the log filter under the name /simple and then echoes console lines
 * until end of input or a "quit" line, after which the registry is unloaded; an "exit" line tears
 * down the filter.
 */
package ermi.samples.filter;

import ermi.Naming;
import ermi.registry.FileRegistry;

import java.io.DataInputStream;

public class LogFilterServer {
	
	@SuppressWarnings("deprecation")
	public static void main(String[] args) {
		String st;
		String anterior="";
		
		try {
			Naming.loadRegistry("registry.properties");
			LogFilterSkel logFilterSkel = (LogFilterSkel) FileRegistry.loadFilter("/simple", "ermi.samples.filter.LogFilter");
			DataInputStream d = new DataInputStream(System.in);
			while ( (st = d.readLine())!=null && ! st.equals("quit")) {
				System.out.println(st+" entrada");
				if(st.equals("exit")){
					System.out.println(" OUT!!!");
					// This does not leave the loop: the filter is removed, but reading continues
					// until "quit" or end of input.
					logFilterSkel.removeFilter();
				}
			}
			Naming.unloadRegistry();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
