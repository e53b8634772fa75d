/*
 * Shows three guide pages in a PageView; the second and third get their own backgrounds, and
 * tapping the third leaves the guide. The "ly" extra decides where it goes: "more" just finishes,
 * and "main" records the guide as seen and opens ChannelTab.
 */
package dbw.jixi.newsclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.more.More_GetParam;
import dbw.jixi.newsclient.serverutils.XmlRead;
import dbw.jixi.newsclient.view.PageView;

public class GuideActivity extends Activity{

	private	String from = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		
		Intent intent = getIntent();
		// Without "ly", from is null and the equals calls below then throw.
		from = intent.getStringExtra("ly") ;
		PageView pv = (PageView) findViewById(R.id.guide_list_body);
		// The first page keeps the background from its layout.
		View v1 = View.inflate(this, R.layout.guid_item, null) ;
		pv.addView(v1);
		
		View v2 = View.inflate(this, R.layout.guid_item, null) ;
		v2.setBackgroundResource(R.drawable.dbwapp_index2);
		pv.addView(v2);
		
		View v3 = View.inflate(this, R.layout.guid_item, null) ;
		v3.setBackgroundResource(R.drawable.dbwapp_index3);
		v3.setOnClickListener(new View.OnClickListener(){   
    		public void onClick(View view) {	
    			if(from.equals("more")){
            		finish();        			
    			}else if(from.equals("main")){
    				// Saves the guide flag so it is recorded as seen; any "ly" value other than
    				// "more" or "main" makes the tap do nothing.
    				More_GetParam.setGuide(1,new XmlRead(BaseConfig.more_set_xml));
                    Intent intent = new Intent(); 
                    intent.setClass(GuideActivity.this, ChannelTab.class); 
                    startActivity(intent);
                    finish();
    			}
    	 	} }); 
		pv.addView(v3);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		
		case KeyEvent.KEYCODE_BACK:
			// Only a guide opened from "main" reopens MainActivity on Back; from anywhere else it
			// just finishes.
			if(from.equals("main")){
				Intent resultIntent = new Intent(this, MainActivity.class ); 
				startActivity(resultIntent);
			}
			finish();
			break;
			
		}
		return super.onKeyDown(keyCode, event); 
	}

}
