package dbw.jixi.newsclient.picture;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

/**
 * Applies the night or day background to a layout.
 */
public class PicInstall {

	//夜间模式
	public void Install(Context context,boolean night,LinearLayout pic_lay){
		// When night is true the background is black; otherwise it is white.
		if(night)
			pic_lay.setBackgroundColor(Color.BLACK);
		else
			pic_lay.setBackgroundColor(Color.WHITE);
	}
	
}
