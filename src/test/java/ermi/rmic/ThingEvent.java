/*
 * An empty serializable event type for the listener interface declared beside it.
 */
package ermi.rmic;

import java.io.Serializable;

public class ThingEvent implements Serializable {
}
