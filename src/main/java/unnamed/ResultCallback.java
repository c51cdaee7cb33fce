/*
 * Callback receiving an int tag and an untyped detail object.
 */
package unnamed;

public interface ResultCallback {
	public void onResult(int resultTag, Object detail);
}
