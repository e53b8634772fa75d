/*
 * Holds one picture of a set: its title, text, picture URL, position, comment count, source and
 * editor, all as strings. The activity fills it through the setters from parsed maps, and the
 * adapter and selection listener read it back; nothing is checked or converted here.
 */
package dbw.jixi.newsclient.picture;

public class PicImageUtil {

	private String title, discussCount, currentIndex, content, picUrl,laiyuan,userName;

	/**
	 * Argument order differs from field order, with discussCount second and content fourth, so
	 * positional calls must follow this list.
	 */
	public PicImageUtil(String title, String discussCount, String currentIndex,
			String content, String picUrl, String laiyuan, String userName) {
		super();
		this.title = title;
		this.discussCount = discussCount;
		this.currentIndex = currentIndex;
		this.content = content;
		this.picUrl = picUrl;
		this.laiyuan = laiyuan;
		this.userName = userName;
	}

	public PicImageUtil() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDiscussCount() {
		return discussCount;
	}

	public void setDiscussCount(String discussCount) {
		this.discussCount = discussCount;
	}

	public String getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(String currentIndex) {
		this.currentIndex = currentIndex;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getLaiyuan() {
		return laiyuan;
	}

	public void setLaiyuan(String laiyuan) {
		this.laiyuan = laiyuan;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
