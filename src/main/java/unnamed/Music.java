package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The one MIDI track of the game (MMAPI). Volume is 0-100; muting keeps the volume setting. A
 * phone without MIDI playback keeps the state and plays nothing.
 */
public final class Music {


	private static Player player;
	private static String path;
	private static int loopCount = 1;
	private static int volume = 100;
	private static boolean muted;


	/**
	 * Loads the track at path, or with null closes the loaded one.
	 */
	public static void load(String path) {
		// Only one player exists; the old one is closed before a new one is made.
		if (player != null) {
			player.close();
			player = null;
		}
		// The path is kept even when loading fails.
		Music.path = path;
		if (path != null) {
			try {
				InputStream in = Music.class.getResourceAsStream(path);
				player = Manager.createPlayer(in, "audio/midi");
				player.realize();
				applyVolume();
			} catch (Throwable e) {
				System.out.println("Music.load(" + path + "): " + e);
				player = null;
			}
		}
	}

	public static String getPath() {
		return path;
	}

	/**
	 * -1 loops forever.
	 */
	public static void setLoopCount(int count) {
		// MMAPI rejects a loop count of 0, so 0 is taken as 1.
		loopCount = count == 0 ? 1 : count;
	}

	public static void play() {
		// Muted, play does nothing; clearing the mute does not start the track again.
		if (player != null && !muted) {
			try {
				player.setLoopCount(loopCount);
				player.start();
			} catch (Throwable e) {
				System.out.println("Music.play(): " + e);
			}
		}
	}

	public static void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (Throwable e) {
				System.out.println("Music.stop(): " + e);
			}
		}
	}

	public static void setVolume(int volume) {
		Music.volume = volume;
		applyVolume();
	}

	public static int getVolume() {
		return volume;
	}

	public static void setMuted(boolean muted) {
		Music.muted = muted;
		applyVolume();
		if (muted)
			stop();
	}

	public static boolean isMuted() {
		return muted;
	}

	private static void applyVolume() {
		if (player != null) {
			VolumeControl control = (VolumeControl)player.getControl("VolumeControl");
			if (control != null)
				control.setLevel(muted ? 0 : volume);
		}
	}

}
