/*
 * Combines the Simple operations with the EFilter ones into one type, which LogFilterStub
 * implements.
 */
package ermi.samples.filter;

import ermi.EFilter;
import ermi.samples.simple.Simple;

public interface LogFilter extends Simple, EFilter{

}
