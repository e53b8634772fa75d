/*
 * Shows a toast with the given text for the given Toast duration.
 */
package dbw.jixi.newsclient.serverutils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具
 */
public class dialogutil {

	public static void dbwToast(Context ctx, String msg, int duration) {
		Toast.makeText(ctx, msg, duration).show();
	}
}
