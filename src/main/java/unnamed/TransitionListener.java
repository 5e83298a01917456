package unnamed;

/**
 * Told by the Hud when a transition started with a listener has run to its end.
 */
public interface TransitionListener {


	/**
	 * Called after the transition's last step, once for each transition that was started with this
	 * listener.
	 */
	public void onTransitionEnd();

}
