/*
 * Shows the about layout and does nothing more than let the back image finish the activity,
 * closing this screen.
 */
package dbw.jixi.newsclient.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import dbw.jixi.newsclient.R;

/**
 * 关于产品信息
 */
public class More_About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findViewById(R.id.imageViewBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
