/*
 * Stand-in for the Vitamio library's CenterLayout (io.vov.vitamio.widget), which no registry here
 * serves: a plain container for the video view.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CenterLayout extends FrameLayout {
	public CenterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
