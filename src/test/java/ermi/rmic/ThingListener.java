/*
 * A listener interface with a single callback that receives a ThingEvent.
 */
package ermi.rmic;

public interface ThingListener {

	public void thingChanged(ThingEvent event);
}
