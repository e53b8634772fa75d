/*
 * Shows the user agreement layout; its back control only closes the screen.
 */
package dbw.jixi.newsclient.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import dbw.jixi.newsclient.R;

/** 用户协议 */
public class UserAgreeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agree);
		findViewById(R.id.agree_Back).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				UserAgreeActivity.this.finish();
			}
		});
	}
}
