package dbw.jixi.newsclient.comment.entity;

/**
 * One comment: title is the user name, abstracts the publish date, neirong the text and guidImg
 * the avatar URL ("0" or "" for none). channelID 1 names the avatar folder of the comment list.
 */
public class Comment_Entity {
	/**
	 * Fields are public and start at 0 or "", so a field that is never set reads as empty rather
	 * than null.
	 */
	public int id=0;
	public String title="";
	public String abstracts="";
	public String guidImg="";
	public int channelID=1;
	public int type=0;
	public String neirong="";

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setAbstracts(String abstracts) {
		this.abstracts = abstracts;
	}
	public void setGuidImg(String guidImg) {
		this.guidImg = guidImg;
	}
	public String getNeirong() {
		return neirong;
	}
	public void setNeirong(String neirong) {
		this.neirong = neirong;
	}
}
