/*
 * Stand-in for the Vitamio library's MediaController (io.vov.vitamio.widget), which no registry
 * here serves: only the members the app calls. It shows no controls.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {
	public MediaController(Context context) {
		super(context);
	}
}
