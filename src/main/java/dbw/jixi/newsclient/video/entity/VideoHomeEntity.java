/*
 * One row of the video list as VideoHomeAdapter binds it: title, cover URL, publish time, id,
 * comment and view counts, rating and duration. The id and counts are ints, while the rating
 * pingFenCount is text from "1" to "5" that decides how many stars are lit. Neither constructor
 * sets pingFenCount or movieTime, so both stay null until their setters run.
 */
package dbw.jixi.newsclient.video.entity;

public class VideoHomeEntity {
	public int id;
	public String title ;
	public String guidImg;
	public String time;
	public int channelID ;
	public int discussCount; 
	public int viewCount; 
	public String pingFenCount;
	public String movieTime;
	/**
	 * Defaults are empty strings, zero counts and channel 1; an empty guidImg makes the adapter
	 * show no cover.
	 */
	public VideoHomeEntity() {
		id = 0;
		title = "";
		guidImg = "";
		time = "";
		channelID = 1;
		discussCount = 0;
		viewCount = 0;
	}
	/**
	 * Arguments are stored as given, so a null title or guidImg is kept.
	 */
	public VideoHomeEntity(int _id, String _title, String _guidImg, String _time, int _channelID, int _discussCount, int _viewCount) {
		this.id = _id;
		this.title = _title;
		this.guidImg = _guidImg;
		this.time = _time;
		this.channelID = _channelID;
		this.discussCount = _discussCount;
		this.viewCount = _viewCount;
	}
	public String getMovieTime() {
		return movieTime;
	}

	public void setMovieTime(String movieTime) {
		this.movieTime = movieTime;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getGuidImg() {
		return guidImg;
	}
	public void setGuidImg(String guidImg) {
		this.guidImg = guidImg;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getChannelID() {
		return channelID;
	}
	public void setChannelID(int channelID) {
		this.channelID = channelID;
	}
	public int getDiscussCount() {
		return discussCount;
	}
	public void setDiscussCount(int discussCount) {
		this.discussCount = discussCount;
	}
	public int getViewCount() {
		return viewCount;
	}
	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public String getPingFenCount() {
		return pingFenCount;
	}

	public void setPingFenCount(String pingFenCount) {
		this.pingFenCount = pingFenCount;
	}
}
