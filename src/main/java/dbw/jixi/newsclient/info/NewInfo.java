/*
 * Holds one news item: its id, title, image, summary, channel id, type and view count.
 */
package dbw.jixi.newsclient.info;

/**
 * 封装新闻信息
 */
public class NewInfo {
	/**
	 * 新闻ID
	 */
	public int id=0;
	/**
	 * 新闻标题
	 */
	public String title="";
	/**
	 * 新闻图片
	 */
	public String guidImg="";
	/**
	 * 新闻文摘
	 */
	public String abstracts="";
	/**
	 * 栏目ID
	 */
	public int channelID=1;
	/**
	 * 新闻类型
	 */
	public int type=0;
	/**
	 * 浏览次数
	 */
	public int viewCount=0;
	
	/**
	 * The field defaults above are always replaced here, because this is the only constructor and
	 * it assigns all seven fields.
	 */
	public NewInfo(int id, String title, String guidImg, String abstracts,
			int channelID, int type, int viewCount) {
		super();
		this.id = id;
		this.title = title;
		this.guidImg = guidImg;
		this.abstracts = abstracts;
		this.channelID = channelID;
		this.type = type;
		this.viewCount = viewCount;
	}
}
