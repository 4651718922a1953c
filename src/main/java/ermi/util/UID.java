package ermi.util;

import java.util.UUID;

/** Identifiers for remote objects and stubs, unique across processes. */
public class UID {
	public static String getUID(){
		return UUID.randomUUID().toString();
	}
}
