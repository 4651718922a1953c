/*
 * Counts received SpriteEvents and keeps the latest value, which the two getters expose.
 */
package ermi.samples.listener;

public class TestListener implements SpriteListener {


    /**
     * Stays "NO" until the first event arrives.
     */
    String value = "NO";
    int cnt = 0;
    public void onEvent(SpriteEvent event) {
        	value =  event.getX();
		cnt++;
    }

    public int getCnt () { return cnt;}

    public String getValue () { return value;}
}
