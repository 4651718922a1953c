/*
 * Creates a user named pedro and joins it to the place whose reference is in ior.properties. It
 * then reads standard input until a line equals quit, and at that point it leaves the place.
 */
package ermi.samples.reference;

import ermi.registry.FileRegistry;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Properties;

public class UserServer 
{
	public static void main(String[] args)
	{
		try{
			
			Place place = (Place)FileRegistry.loadERef("ior.properties");
			FileInputStream fis = new FileInputStream("env.properties");
			Properties env = new Properties();
			try{env.load(fis);}finally{fis.close();}
			UserImpl user = new UserImpl("pedro", env);
			place.join(user);
			String line = "";
			System.out.println("READY!");
			DataInputStream d =new DataInputStream(System.in);

			// readLine returns null at end of input, which ends the loop without calling leave.
			while((line = d.readLine())!=null){
				if (line.equals("quit"))
				{
					System.out.println(" OUT!!!");
					place.leave(user);
					break;
				}
			}
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
