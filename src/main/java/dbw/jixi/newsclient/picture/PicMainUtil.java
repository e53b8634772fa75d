package dbw.jixi.newsclient.picture;

//图集列表 实体类 (one grid item of the picture list)
public class PicMainUtil {
	public int id;// 图集新闻ID
	public String title = "";// 标题
	public String guidImg = "";// 缩略图地址
	public int count;// 图片数量
	public String textcount;// 评论数量
	public int viewCount;// 浏览次数

	public PicMainUtil() {
	}

	/**
	 * The setters take Integer and unbox into int fields, so passing null throws.
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setGuidImg(String guidImg) {
		this.guidImg = guidImg;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public void setTextcount(String textcount) {
		this.textcount = textcount;
	}

	public void setViewCount(Integer viewCount) {
		this.viewCount = viewCount;
	}
}
