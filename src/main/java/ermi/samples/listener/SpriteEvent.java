package ermi.samples.listener;

import java.io.Serializable;

// Evento que genera el objeto remoto en cada setX; lleva el nuevo
// valor de x a los listeners de los clientes.
public class SpriteEvent implements Serializable {

    private String x;

    public SpriteEvent(String x) {
	this.x = x;
    }

    public void setX(String x) {
	this.x = x;
    }

    public String getX() {
	return x;
    }
}
