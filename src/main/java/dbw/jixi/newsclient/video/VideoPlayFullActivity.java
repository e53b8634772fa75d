/*
 * Plays a video full screen from a start position passed by the caller and returns the position
 * reached when the user leaves. onCreate splits the "full1" extra at ";_;" into a position and a
 * URL, wires a return button and two 15-second jump buttons, then sets the path and seeks. The
 * return button, the back key and playback completion each put the current position as a string
 * under "spjdu" in a RESULT_OK intent, which VideoPlayActivity reads to seek its own player.
 */
package dbw.jixi.newsclient.video;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import dbw.jixi.newsclient.R;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VideoPlayFullActivity extends Activity {
	private VideoView mVideoView;
	private Button btn_ok ,btn_2 ,btn_3;
	private String path = "http://203.0.113.34:8005/video/1.mp4";
	private Intent intent;
	/**
	 * Last position saved by videoFinish, readable through getLl.
	 */
	public long ll;
	public long getLl() {
		return ll;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// Everything below depends on Vitamio. If the check fails, no layout is set and mVideoView
		// stays null.
		if (LibsChecker.checkVitamioLibs(this)){
	        // The extra has the form "<position>;_;<url>", for example "15300;_;" + url, so index
	        // 1 is the URL and index 0 is the start position read further down.
	        path = intent.getExtras().getString("full1").split(";_;")[1];
	        setContentView(R.layout.video_play_full_a);
	        mVideoView = (VideoView) findViewById(R.id.surface_view2);
	        btn_ok = (Button) findViewById(R.id.button1);
			btn_2 = (Button) findViewById(R.id.button2);
			btn_3 = (Button) findViewById(R.id.button3);
			
			
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returns the position directly, as videoFinish does, but without storing it
					// in ll.
					long l = mVideoView.getCurrentPosition();
					mVideoView.stopPlayback();
					intent = new Intent();
					String str = l+"";
					intent.putExtra("spjdu", str);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					videoFinish();
					Toast.makeText(VideoPlayFullActivity.this, "视频播放完毕!", 2000).show();
				}
			});
	        btn_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long l = mVideoView.getCurrentPosition();
					// Jumps back 15000 ms, for example from 40000 to 25000; btn_3 below jumps
					// forward by the same amount.
					mVideoView.seekTo(l-15000);
				}
			});
	        btn_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					long l = mVideoView.getCurrentPosition();
					mVideoView.seekTo(l+15000);
				}
			});
	        
	        mVideoView.setVideoPath(path,1, null,btn_2, btn_3,this);
	        
	        
	        // The seek comes after setVideoPath, so the start position applies to the newly set
	        // source.
	        long l = Long.parseLong(intent.getExtras().getString("full1").split(";_;")[0]);
	        mVideoView.seekTo(l);
	        mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
			mVideoView.setMediaController(new MediaController(this));
		}
	}


	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){  
			videoFinish();
			return true;
		}
		return false;  
	}  
	/**
	 * Shared by the back key and completion. It stops playback and returns the position as a
	 * string, e.g. 25000 becomes "25000".
	 */
	public void videoFinish() {
		long l = mVideoView.getCurrentPosition();
		ll = l;
        mVideoView.stopPlayback();
        Intent _Intent = new Intent();
        Bundle _Bundle = new Bundle();
        _Bundle.putString("spjdu",String.valueOf(ll));
        _Intent.putExtras(_Bundle);
        setResult(RESULT_OK, _Intent);
        finish();
	}
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // mVideoView is null when the Vitamio check failed, and in that case the relayout is
        // skipped.
        if (mVideoView != null)
            mVideoView.setVideoLayout(1, 0);
        super.onConfigurationChanged(newConfig);
    }
}
