package ermi;

/**
 * Defines some constants required to use the Remote Method Invocation (ERMI).
 */

public class Context{
	public static int TIMEOUT=50;
	public static int DELAY=10;
	public static final String CLASS_STORE="CLASS_STORE";
	public static final String CLASS_NAME="CLASS_NAME";
	public static final String CLASS_ID="CLASS_ID";

}
