/*
 * Stand-in for the Vitamio library's VideoView (io.vov.vitamio.widget), which no registry here
 * serves: only the members the app calls. It keeps the path and the position and decodes nothing.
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
	private int mVideoQuality;
	private int mBufferSize;
	private MediaController mMediaController;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** mode 0: embedded player, 1: full screen; the buttons are not used by the stand-in. */
	public void setVideoPath(String path, int mode, Button full, Button back, Button forward, Activity act) {
		mPath = path;
	}

	public void setVideoQuality(int quality) {
		mVideoQuality = quality;
	}

	public void setBufferSize(int size) {
		mBufferSize = size;
	}

	public void setMediaController(MediaController controller) {
		mMediaController = controller;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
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
