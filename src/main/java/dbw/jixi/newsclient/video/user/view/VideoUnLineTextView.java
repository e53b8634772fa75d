/*
 * Custom View that paints its content through a VideoUnLineTextViewUnitl helper. Each onDraw call
 * builds a fresh Paint and a fresh helper from fixed constructor values, initialises the helper
 * and then draws onto the given canvas. The h, textsize and text properties are plain
 * getter/setter pairs.
 */
package dbw.jixi.newsclient.video.user.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import dbw.jixi.newsclient.video.user.unitl.VideoUnLineTextViewUnitl;

public class VideoUnLineTextView extends View {
	

	    public VideoUnLineTextView(Context context) {
	        super(context);
	        
	    }
	    public VideoUnLineTextView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        
	        
	    }
	    
	    private int h ;
	    
	    public int getH() {
			return h;
		}
		public void setH(int h) {
			this.h = h;
		}
		private int textsize ;
	    public int getTextsize() {
			return textsize;
		}
		public void setTextsize(int textsize) {
			this.textsize = textsize;
		}
		private String text ;
	    public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		/**
		 * Both fields are reassigned on every draw pass, not kept from construction.
		 */
		private Paint mPaint;
		private VideoUnLineTextViewUnitl mTextUtil;
	    // Draws a fixed sample text through the text utility
	    @Override
	    protected void onDraw(Canvas canvas) {    
	        mPaint = new Paint();
	        mTextUtil = new VideoUnLineTextViewUnitl(
	                "0000", 15, 60, 500, 100,
	                Color.TRANSPARENT, 0x00FF00FF, 255, 50);
	        // InitText runs before DrawText on each pass. Because both objects are recreated per
	        // frame, no helper state carries over between draws.
	        mTextUtil.InitText();
	        mPaint.setAntiAlias(true);    
	        mTextUtil.DrawText(canvas); 
	                                        
	    }  
	    private int mICount = 0;
	}
