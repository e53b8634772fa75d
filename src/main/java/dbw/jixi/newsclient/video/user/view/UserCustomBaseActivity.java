/*
 * Wraps an ActivityGroup with a popup menu that takes the place of the system options menu.
 * Subclasses bind an anchor view id and add entries. Each entry goes into a list that is shared
 * with the UserCustomMenu built in onCreate, and the popup is refreshed after every insert. The
 * menu key reaches onMenuOpened through one placeholder options item, and onMenuOpened then shows
 * or hides the popup at the bottom of the anchor view.
 */
package dbw.jixi.newsclient.video.user.view;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

/*
 * des:自定义菜单封装
 * */
public class UserCustomBaseActivity extends ActivityGroup {

	private UserCustomMenu customMenu;
	private List<UserCustomMenuEntity> menus;
	private int parentViewID;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menus = new ArrayList<UserCustomMenuEntity>();
		customMenu = new UserCustomMenu(this, menus);
	}

	
	public  UserCustomMenu getMenu(){
		return customMenu;
		
	}
	/**
	 * Set this before the menu key is pressed, because onMenuOpened looks up this id as the
	 * popup's anchor view.
	 */
	protected void bindParentView(int parentViewID){
		this.parentViewID = parentViewID;
}
	protected void addMenu(String title, int iconID, int id){
		// id is a list index, not a key, and must lie between 0 and the current size. Adding ids
		// 0, 1, 2 in order works, but adding id 2 first throws IndexOutOfBoundsException, and
		// reusing an index shifts later entries down.
		menus.add(id, new UserCustomMenuEntity(title, iconID));
		customMenu.dataUpdate();
	}
	protected String getMenuTitle(int position){
		return menus.get(position).getTitle();
	}

	protected void setMenuItemListener(AdapterView.OnItemClickListener listener){
		customMenu.setMenuItemListener(listener);

	}

	protected void menuDismiss(){
		customMenu.dismiss();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single placeholder item keeps the options menu non-empty, so the framework still calls
		// onMenuOpened.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
		
	}

	// Toggles the custom popup menu instead of showing the system options menu
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		Log.v("onMenuOpened", getMenu().isShowing()+"");
		if(customMenu!=null){
			if(customMenu.isShowing()){
				customMenu.dismiss();
		}else{
			customMenu.showAtLocation((android.view.View) findViewById(parentViewID), Gravity.BOTTOM, 0, 0);
		}
		}
		// Returning false stops the system menu panel from opening, so only the popup appears.
		return false;
	}
}
