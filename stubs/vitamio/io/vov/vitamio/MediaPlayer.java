/*
 * Stand-in for the Vitamio library (io.vov.vitamio), which no registry here serves: only the
 * members the app calls. It decodes nothing.
 */
package io.vov.vitamio;

public class MediaPlayer {
	public static final int VIDEOQUALITY_LOW = -16;
	public static final int VIDEOQUALITY_HIGH = 16;

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}
}
