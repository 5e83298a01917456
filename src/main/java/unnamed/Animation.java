/*
 * Steps through an array of frames on the timer inherited from Ticker: each frame's duration is
 * loaded into the ticker, and update() advances once the ticker is unpaused and remaining() is
 * zero. loopCount controls wrap-around: -1 repeats forever, a positive value is decremented at
 * each pass over the last frame, and reaching 0 there sends onComplete to the listener and pauses
 * on the last frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation extends Ticker {


	public final Frame[] frames;
	public final String name;
	public String label;
	private Condition[] conditions;
	public AnimationListener listener;
	private int frameIndex;
	private int loopCount;
	

	
	public Animation(Frame[] frames, String name, String label, int loopCount, int frameIndex, Condition[] conditions, AnimationListener listener) {
		super(0L);
		this.frames = frames;
		this.name = name;
		this.label = label;
		this.loopCount = loopCount;
		this.frameIndex = frameIndex;
		this.conditions = conditions;
		this.listener = listener;
		// frameIndex must be a valid index when frames is non-empty; an empty animation keeps the
		// duration it got from the superclass.
		if (frames.length > 0)
			duration = frames[frameIndex].duration;
	}
	
	/**
	 * -1 means loop forever; 0 makes advance() return at once, holding the current frame.
	 */
	public final void setLoopCount(int loopCount) throws IllegalArgumentException {
		if (loopCount < -1)
			throw new IllegalArgumentException();
		this.loopCount = loopCount;
	}
	
	public final void update() {
		if (!paused && remaining() == 0L)
			advance();
	}
	
	public final Frame currentAction() {
		return frames.length > 0 ? frames[frameIndex] : null;
	}
	
	public final void setFrame(int index) throws IllegalArgumentException {
		if (index < 0 || index >= frames.length)
			throw new IllegalArgumentException();
		if (frames.length > 0) {
			// paused is read before super.reset() so the ticker is restarted only if it was
			// running before the jump.
			boolean pause = paused;
			frameIndex = index;
			duration = frames[frameIndex].duration;
			super.reset();
			if (!pause)
				start();
		}
	}
	
	/**
	 * Example with 3 frames and loopCount 2: at index 2 the count drops to 1 and the index wraps
	 * to 0; the next time at index 2 it drops to 0, the index stays at 2, onLoop and onComplete
	 * fire and the animation pauses on its last frame.
	 */
	private void advance() {
		if (frames.length > 0 && loopCount != 0) {
			boolean pause = paused;
			if (frameIndex < frames.length - 1)
				frameIndex++;
			else {
				if (loopCount == -1)
					frameIndex = 0; // repeat forever
				else {
					loopCount--;
					if (loopCount > 0)
						frameIndex = 0; // repeat
				}
				if (listener != null)
					listener.onLoop(this);
				if (loopCount == 0) { // checked after onLoop, which may change loopCount
					if (listener != null)
						listener.onComplete();
					pause();
					return;
				}
			}
			duration = frames[frameIndex].duration;
			super.reset();
			if (!pause)
				start();
		}
	}
	
	public final int getFrameIndex() {
		return frames.length > 0 ? frameIndex : -1;
	}
	
	public final void drawFrame(Graphics g, Image[] images, int ox, int oy, int minX, int minY, int maxX, int maxY, DrawFilter filter) {
		if (frames.length > 0)
			frames[frameIndex].currentFrame().draw(g, images, ox + frames[frameIndex].offsetX, oy + frames[frameIndex].offsetY, minX, minY, maxX, maxY, frames[frameIndex].transform, filter);
	}
	
	public final boolean equals(Object obj) {
		if (obj instanceof Animation) {
			Animation anim = (Animation)obj;
			if (conditions.length == anim.conditions.length && frames.length == anim.frames.length) {
				for (int i = 0; i < conditions.length; i++)
					if (!conditions[i].equals(anim.conditions[i]))
						return false;
				for (int i = 0; i < frames.length; i++)
					if (!frames[i].equals(anim.frames[i]))
						return false;
				return true;
			} else
				return false;
		} else
			return false;
	}
	
	public final boolean matchesFrames(Animation anim) {
		if (frames.length != anim.frames.length)
			return false;
		for (int i = 0; i < frames.length; i++)
			if (!frames[i].matches(anim.frames[i]))
				return false;
		return true;
	}
	
	public final Animation copy() {
		Frame[] frames = new Frame[this.frames.length];
		for (int i = 0; i < frames.length; i++)
			frames[i] = this.frames[i].copy();
		// The copy gets new frame objects but shares the conditions array and the listener with
		// this animation.
		return new Animation(frames, name, label, loopCount, frameIndex, conditions, listener);
	}
	
}
