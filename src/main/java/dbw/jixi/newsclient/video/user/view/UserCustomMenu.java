/*
 * Popup that shows UserCustomMenuEntity items as a full-width grid of icon-and-title cells, as
 * tall as its content. The adapter reads the menus list on every call, so a caller that changes
 * that list must call dataUpdate for the grid to redraw. Taps go to the listener given to
 * setMenuItemListener.
 */
package dbw.jixi.newsclient.video.user.view;

import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import dbw.jixi.newsclient.R;

/*
 * des:自定义弹出菜单(底部网格)
 * */
public class UserCustomMenu extends PopupWindow {

	private List<UserCustomMenuEntity> menus;
	private GridView grid;
	private BaseAdapter adapter;

	public UserCustomMenu(final Context ctx, List<UserCustomMenuEntity> menus) {
		super(ctx);
		this.menus = menus;
		View view = View.inflate(ctx, R.layout.user_menu, null);
		grid = (GridView) view.findViewById(R.id.gv_menu);
		adapter = new BaseAdapter() {
			public int getCount() {
				return UserCustomMenu.this.menus.size();
			}

			public Object getItem(int position) {
				return UserCustomMenu.this.menus.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused, and only its icon and title are bound again.
				if (convertView == null) convertView = View.inflate(ctx, R.layout.user_item_menu, null);
				UserCustomMenuEntity e = UserCustomMenu.this.menus.get(position);
				((ImageView) convertView.findViewById(R.id.iv_menu_item_icon)).setImageResource(e.getIconID());
				((TextView) convertView.findViewById(R.id.tv_menu_item_title)).setText(e.getTitle());
				return convertView;
			}
		};
		grid.setAdapter(adapter);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// With a background drawable set, setOutsideTouchable lets a touch outside the popup close
		// it; the transparent colour keeps the layout's own look.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}

	public void dataUpdate() {
		adapter.notifyDataSetChanged();
	}

	public void setMenuItemListener(AdapterView.OnItemClickListener listener) {
		grid.setOnItemClickListener(listener);
	}
}
