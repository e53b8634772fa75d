package dbw.jixi.newsclient.video.service;

import android.content.Context;
import android.net.Uri;

import dbw.jixi.newsclient.comment.entity.Comment_Entity;
import dbw.jixi.newsclient.video.entity.VideoDetailEntity;

import java.io.File;
import java.util.List;

/**
 * 功能： 对外接口
 */
public interface VideoService {

	/**
	 * 功能：转换视频内容实体类
	 * 
	 * @param xml
	 * @return 视频实体
	 */
	List<VideoDetailEntity> getWebServicePullXmlStringListVideoDetailEntity(
			String xml) throws Exception;
	
	/**
	 * 功能：得到评论内容
	 * 
	 * @param xml
	 * @return 评论实体
	 */
	List<Comment_Entity> getWebServicePullXmlStringListCommentDetailEntity(
			String xml) throws Exception;

	/**
	 * 功能：得到XML字符串
	 * 
	 * @param address
	 * @param strings
	 * @return XML字符串
	 */
	String executeHttpPost(String address, String[] strings) throws Exception;

	/**
	 * 功能：判断有无网络
	 * 
	 * @param context
	 * @return 判断结果
	 */
	boolean isNetworkConnected(Context context) throws Exception;

	/**
	 * 功能：得到图片
	 * 
	 * @param path
	 * @param cache
	 * @return uri
	 */
	Uri getImage(String path, File cache) throws Exception;

	/**
	 * 功能：得到设备标识
	 * 
	 * @param context
	 * @return 设备标识
	 */
	String androidIdentityCard(Context context) throws Exception;

	/**
	 * 功能：只得到指定标签的字段
	 * 
	 * @param sXML
	 * @param pintName
	 * @return String
	 */
	String getOnlyPointXML(String sXML, String pintName) throws Exception;

	/**
	 * 功能：得到关于视频新闻信息
	 * 
	 * @param sXML
	 * @return String
	 */
	String getAbout_text(String sXML) throws Exception;

	/**
	 * 功能：日夜间设置值
	 * 
	 * @param context
	 * @param name
	 * @param textColor
	 * @param beijingColor
	 */
	void addsunmoon(Context context, int name, String textColor, String beijingColor);

	/**
	 * 功能：得到Sharedpreferences的值
	 * 
	 * @param context
	 * @return int
	 */
	int selectsunmon(Context context);

	/**
	 * 功能：得到设置字体颜色
	 * 
	 * @param context
	 * @return String
	 */
	String selectTestColor(Context context);

	/**
	 * 功能：得到设置背景颜色
	 * 
	 * @param context
	 * @return String
	 */
	String selecBeijingColor(Context context);
}
