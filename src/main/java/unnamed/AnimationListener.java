/*
 * Callbacks an Animation fires after its last frame and when looping ends.
 */
package unnamed;

public interface AnimationListener {


	public void onLoop(Animation animation);
	
	public void onComplete();
	
}
