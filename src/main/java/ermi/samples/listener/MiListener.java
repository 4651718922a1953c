package ermi.samples.listener;

// Implementación de la interface SpriteListener
// como se puede apreciar el implementar la interface
// no presenta  diferencia que cualquier otra implementación de 
// una interface java .
class MiListener implements SpriteListener {

    /**
     * Runs on the registering client and prints the x carried by the event.
     */
    public void onEvent(SpriteEvent event) {
        System.out.println (event.getX());
    }
}
