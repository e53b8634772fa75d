/*
 * Holds one video detail as text: title, comment count, editor, source, time, cover and video
 * URLs, and a description. VideoServiceImpl fills one for each videoNewsDetail element from its
 * attribute values, so a missing attribute leaves its field null, and the description comes from
 * the element's text. Fields are public and also have getters and setters.
 */
package dbw.jixi.newsclient.video.entity;

/**
 * 功能：视频详细返回实体
 */
public class VideoDetailEntity {

	public String bianji;// 编辑

	public String title;// 标题

	public String dissussCount;// 评论数

	public String time;// 时间

	public String picUrl;// 视频截图路径

	public String videoUrl;// 视频播放路径
	
	public String cData; //视频描述
	
	public String laiyuan;//来源

	public String getLaiyuan() {
		return laiyuan;
	}

	public void setLaiyuan(String laiyuan) {
		this.laiyuan = laiyuan;
	}

	public String getBianji() {
		return bianji;
	}

	public void setBianji(String bianji) {
		this.bianji = bianji;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDissussCount() {
		return dissussCount;
	}

	public void setDissussCount(String dissussCount) {
		this.dissussCount = dissussCount;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getcData() {
		return cData;
	}

	public void setcData(String cData) {
		this.cData = cData;
	}
}
