/*
 * Single-method callback interface that takes one integer argument.
 */
package dbw.jixi.newsclient.user;

public interface UserMenuItem {
	public void ItemClickListener(int i);

}
