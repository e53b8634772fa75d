/*
 * Stand-in for the Vitamio library's VideoView (io.vov.vitamio.widget), which no registry here
 * serves: only the members the app calls. It keeps the path and the position, ignores the other settings and
 * decodes nothing.
 */
package io.vov.vitamio.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {
	private String mPath;
	private long mPosition;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** mode 0: embedded player, 1: full screen; the buttons are not used by the stand-in. */
	public void setVideoPath(String path, int mode, Button full, Button back, Button forward, Activity act) {
		mPath = path;
	}

	public void setVideoQuality(int quality) {
	}

	public void setBufferSize(int size) {
	}

	public void setMediaController(MediaController controller) {
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
	}

	/**
	 * The listener is dropped, so completion never fires, unlike Vitamio at the end of playback.
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
	}

	public long getCurrentPosition() {
		return mPosition;
	}

	public void seekTo(long msec) {
		mPosition = msec;
	}

	/** Nothing plays; the position is kept. */
	public void stopPlayback() {
	}

	public void setVideoLayout(int layout, float aspectRatio) {
		requestLayout();
	}
}
