/*
 * Base activity giving subclasses the current screen width and height in pixels from the window's
 * default display. Each getter reads the display again and stores the value in its field before
 * returning it.
 */
package dbw.jixi.newsclient.video.parents;

import android.app.Activity;

/**
 * 功能：父祖级公共类
 */
public class VideoParentsActivity extends Activity {
	private int screenWidth;// 屏幕宽度
	private int screenHeight;// 屏幕高度

	/**
	 * 功能：获取屏幕的宽度
	 * 
	 * @return screenWidth
	 */
	public int getDistinguishabilityScreenWidth() {
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		return screenWidth;
	}

	/**
	 * 功能：获取屏幕的高度
	 * 
	 * @return screenHeight
	 */
	public int getDistinguishabilityScreenHeight() {
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		return screenHeight;
	}

}
