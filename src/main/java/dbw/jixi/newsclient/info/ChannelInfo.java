/*
 * Holds one news channel's id, name, refresh flag, page index and last refresh time, which is
 * stamped when the object is built.
 */
package dbw.jixi.newsclient.info;

import android.text.format.DateFormat;

/**
 * 封装栏目信息
 */
public class ChannelInfo {
	/**
	 * 栏目ID
	 */
	public int id;
	/**
	 * 栏目标题
	 */
	public String name;
	/**
	 * 是否刷新
	 */
	public int isRefresh=0;
	/**
	 * 上次刷新时间
	 */
	public String time="";
	/**
	 * 页数
	 */
	public int pageIndex=1;

	public ChannelInfo(int id,String name) {
		super();
		this.id = id;
		this.name = name;
		// Records the current device time as a year-month-day hour:minute:second string.
		this.time =(String)DateFormat.format("yyyy-MM-dd kk:mm:ss",System.currentTimeMillis());
	}
}
