package ermi.samples.listener;

import ermi.registry.FileRegistry;

public class SpriteClient2 {

    public static void main (String [] args) throws Exception {

	
	
	Sprite shw = (Sprite) 
	    FileRegistry.loadERef("ior.properties");
	
	// Registering the first listener makes the stub subscribe to the event subject.
	shw.addSpriteListener(new MiListener());
	
        // Ahora debe aparecer el evento en el segundo cliente 
	
    }
    
}
