package ermi.rmic;

public interface ThingListener {

	public void onEvent(ThingEvent event);
}
