package ermi.samples.listener;

// Definición de una interfaz java que será utilizada por 
// el objeto remoto para generar el evento SpriteEvent.
// Esta interface no es remota y optamos por definirla así 
// para que sea más fácil la definción de la implementación
// del listener por parte de los clientes.
public interface SpriteListener {

    /**
     * The stub calls this locally for each SpriteEvent received from the bus.
     */
    public void onEvent(SpriteEvent event);
}
