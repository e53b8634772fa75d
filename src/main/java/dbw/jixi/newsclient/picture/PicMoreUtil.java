/*
 * A plain bean for one picture set in the "more" grid, holding title, image URL, news id and
 * picture count as strings just as parsed. It has public fields as well as getters and setters.
 */
package dbw.jixi.newsclient.picture;

//图集 util实体类
public class PicMoreUtil {
	public String title;//标题  描述
	public String picUrl;//url
	public String newsId;//id
	/**
	 * Kept as a string and set straight into a TextView by the adapter.
	 */
	public String picSum;//图集总数
	public PicMoreUtil(){};
	public PicMoreUtil(String title, String picUrl, String newsId, String picSum) {
		super();
		this.title=title;
		this.picUrl=picUrl;
		this.newsId=newsId;
		this.picSum=picSum;
	}
	public String getPicSum() {
		return picSum;
	}
	public void setPicSum(String picSum) {
		this.picSum = picSum;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getNewsId() {
		return newsId;
	}
	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}
}
