/*
 * Immutable menu item: a title and an image resource id that UserCustomMenu binds into a grid
 * cell.
 */
package dbw.jixi.newsclient.video.user.view;

/*
 * des:自定义菜单项
 * */
public class UserCustomMenuEntity {

	private String title;
	private int iconID;

	public UserCustomMenuEntity(String title, int iconID) {
		this.title = title;
		this.iconID = iconID;
	}

	public String getTitle() {
		return title;
	}

	public int getIconID() {
		return iconID;
	}
}
