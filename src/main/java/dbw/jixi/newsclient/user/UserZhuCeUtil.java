package dbw.jixi.newsclient.user;

/** 注册、修改的返回结果; id starts as 0 (failure), since callers unbox it into an int. */
public class UserZhuCeUtil {
	/**
	 * Callers treat only a value above 0 as success; picUrl stays null unless set.
	 */
	private Integer id = 0;
	private String picUrl;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
