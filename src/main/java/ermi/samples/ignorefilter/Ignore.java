package ermi.samples.ignorefilter;

import ermi.EFilter;
import ermi.samples.simple.Simple;

/**
 * Remote type that joins the Simple methods with the EFilter operations.
 */
public interface Ignore extends Simple, EFilter {
}

//end of file
