package ermi.samples.listener;

import ermi.registry.FileRegistry;

public class SpriteClient1 {

    public static void main (String [] args) throws Exception {

	
	
	// Reads the reference the server wrote to ior.properties, so the server must already be
	// running.
	Sprite shw = (Sprite) 
	    FileRegistry.loadERef("ior.properties");
	
	// Besides updating x, this fires a SpriteEvent to listeners such as the one in SpriteClient2.
	shw.setX("30"); // Invocación del método setX()
	

	String dato = shw.getX(); //  Invocacion de getX()
	System.out.println (dato);  // Imprimir el resultado devuelto
	
        // Ahora debe aparecer el evento en el cliente SpriteClient2.
	
	shw.close();
	
    }
    
}
