package ermi.samples.ignorefilter;

import ermi.Naming;
import ermi.registry.FileRegistry;

import java.io.DataInputStream;

public class IgnoreServer
{

    public static void main(String[] args)
    {

        try
        {
            //cargo el registry
            Naming.loadRegistry("registry.properties");

            //cargo en el registry el filtro
            IgnoreSkel obj = (IgnoreSkel) FileRegistry.loadFilter("/simple", "ermi.samples.ignorefilter.Ignore");

            //esperar un mensaje para salir
            DataInputStream dis = new DataInputStream(System.in);
            String input = "";

            // "quit", or the end of the input, ends the loop and reaches unloadRegistry.
            while ((input = dis.readLine()) != null && !input.equals("quit"))
            {
                System.out.println(input + " entrada");

                if (input.equals("exit"))
                {
                    System.out.println(" OUT!!!");

                    // Detaches the filter but keeps reading until "quit".
                    obj.removeFilter();
                }
            }

            Naming.unloadRegistry();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}

//end of file
