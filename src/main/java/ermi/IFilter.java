package ermi;

/** Interface definition for filters to be used in streams
 * in HOCs; allows to add and remove reconfigurable streams.*/
public interface IFilter{
	public String addFilter(String filter);
	public void removeFilter(String filter);
}
