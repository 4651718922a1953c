package ermi.samples.listener;

import java.io.FileInputStream;
import java.util.Properties;

// Esta clase representa al servidor , la idea al incorporar el servidor 
// no es montar la infraestructura del servidor ermi sino enlazar el 
// objeto remoto  con el cliente , lo más cómodo es suponer que el objeto
// remoto está corriendo sobre un servidor ermi (haciendo uso de las variables 
// de entorno definidas en env.properties.
    
public class SpriteServer {
    
    public static void main (String[] args) {
	try {
	    // env.properties must exist in the working directory; any failure is printed and main
	    // returns.
	    FileInputStream f = new FileInputStream("env.properties");
	    Properties env = new Properties();
	    try{env.load(f);}finally{f.close();}
	    // Se crea la instancia de la implementación 
	    // del objeto remoto.
	    SpriteImpl shw = new SpriteImpl("hola",env);
   	    // Se crea la referencia remota
	    // y se escribe en un directorio determinado.
	    // En este caso la referencia remota se escribe en el
	    // archivo ior.properties.
	    shw.writeERef("ior.properties");
	    // Blocks on standard input so main does not return while clients are still using the
	    // object.
	    System.in.read();
	} catch (Exception  e) {
		e.printStackTrace();
	}
    }

}
