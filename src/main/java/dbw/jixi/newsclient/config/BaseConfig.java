/*
 * Holds the app's shared string settings as static fields: a server base URL, endpoint paths that
 * each start with '/', cache directories and file names under external storage, asset names paired
 * with cache paths for XML files, and two proxy addresses. Derived fields are computed once when
 * the class loads, so reassigning a base field later does not update them. Every field except the
 * two proxy addresses is non-final and can be changed at run time.
 */
package dbw.jixi.newsclient.config;

import android.os.Environment;

public class BaseConfig {
	// 网络地址
	public static String serverUrl = "http://news-server.example";
	
	public static String channelListUrl = "/getLanMuList";//获取栏目
	public static String yybh="/104";
	public static String channelListVersionUrl = "/getLanMuVersion";
	/**
	 * This is evaluated once at class load: "/getPlateformVersion/" + "/104" gives
	 * "/getPlateformVersion//104", and later changes to yybh do not reach it.
	 */
	public static String appVersionUrl = "/getPlateformVersion/"+yybh;
	
	/**
	 * The external storage path is read once at class load. The adapter stores news images under
	 * PATH + news_pic_Dic + "/" + channelID. The leading dot marks a hidden directory under Unix
	 * naming.
	 */
	public static String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.dbwNewsCache";// 图片等缓存地址
	public static String PATH1 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.jixiNewsCache";// 图片等缓存地址
	
	
	public static String xmlDic = "/xml";
	/**
	 * Gives "/xml/videos"; xmlDicPictures likewise gives "/xml/pictures".
	 */
	public static String xmlDicVideo = xmlDic+"/videos";
	public static String xmlDicPictures = xmlDic+"/pictures";
	
	
	public static String picDic = "/pic";
	
	public static String ApplicationsID="/3";
	public static String FileName="/JIXI";
	
	
	/**
	 * Holds two full-width (U+3000) spaces.
	 */
	public static String indentation = "　　";
	// %################################评论系统Url ##############################/
	
	public static String comment_iod="/insertOneDiscuss";
	public static String comment_Android="/104";
	
	public static String comment_list_head_txts_xml_assets_name="comment_xml.xml";
	/**
	 * Gives the cache path "/xml/comment_xml.xml"; the asset copy of this file is named by the
	 * field above.
	 */
	public static String comment_list_head_txts_xml=xmlDic+"/comment_xml.xml";
	public static String comment_of_count_url="/commentOfCount";
	public static String comment_BodyListUrl="/getNewsList";
	public static String comment_list_body_newslist_xml_assets_name="news_list_body_newslist.xml";
	/**
	 * Contains a {0} placeholder, so this is a template and not a usable path until a value is
	 * substituted. The news, video and picture list paths follow the same pattern.
	 */
	public static String comment_list_body_newslist_xml=xmlDic+"/comment_list_body_newslist_{0}.xml";
	public static String comment_pic_Dic = "/pic/news";
	public static String comment_pushUrl="/getPushNews";
	public static String comment_detailUrl = "/getNewsDetail";
	
	
	
	/**
	 * These two are the only final fields; both are plain IP strings with no port.
	 */
	public static final String PROXY_CTWAP = "10.0.0.200"; // 代理ip
	public static final String PROXY_OTHER = "10.0.0.172"; // 代理ip
	
	// %################################封面广告Url ##############################/ 
	public static String coverUrl="/getFengMian";
	//封面广告保存的xml
	public static String coverXml=xmlDic+"/cover.xml";
	//封面广告保存路径
	public static String coverDic = "/pic/cover";
	//封面广告名称
	public static String coverPath = "/pic/cover/cover.jpg";
	//封面广告保存
	public static String coverXml_assets_name="cover.xml";
	
	
	
	// %################################新闻系统Url ##############################/
	public static String news_list_head_txts_xml_assets_name="news_list_head_txts_xml.xml";
	public static String news_list_head_txts_xml=xmlDic+"/news_list_head_txts_xml.xml"; 
	
	/**
	 * Same endpoint as comment_BodyListUrl; news_detailUrl likewise matches comment_detailUrl.
	 */
	public static String news_BodyListUrl="/getNewsList";
	
	public static String news_list_body_newslist_xml_assets_name="news_list_body_newslist.xml";
	public static String news_list_body_newslist_xml=xmlDic+"/news_list_body_newslist_{0}.xml";
	/**
	 * Same value as comment_pic_Dic; the comment adapter reads this field when it builds image
	 * paths.
	 */
	public static String news_pic_Dic = "/pic/news";
	public static String news_pushUrl="/getPushNews";
	public static String news_detailUrl = "/getNewsDetail";//新闻详情
	
	
	
	// %################################系统设置Url ##############################/
	public static String more_set_xml_assets_name="set.xml";
	/**
	 * Gives the cache path "/xml/set.xml"; its asset copy is set.xml.
	 */
	public static String more_set_xml=xmlDic+"/set.xml";
	
	
	public static String user_login="/login";
	public static String user_zhuce="/register";
	public static String user_updatePass="/modifyPassword";
	public static String user_updateNiCheng="/modifyNickname";
	// %################################视频新闻系统Url
	// ##############################/
	public static String videos_list_head_txts_xml_assets_name="videos_list_head_txts_xml.xml";
	/**
	 * Nested under xmlDicVideo, this gives "/xml/videos/videos_list_head_txts_xml.xml".
	 */
	public static String videos_list_head_txts_xml=xmlDicVideo+"/videos_list_head_txts_xml.xml";
	public static String videos_BodyListUrl="/getVideoNewsList";
	public static String videos_DetailUrl="/getVideoNewsDetail";
	public static String videos_list_body_newslist_xml_assets_name="videos_list_body_videoslist.xml";
	public static String videos_list_body_newslist_xml=xmlDicVideo+"/videos_list_body_newslist_{0}.xml";
	/**
	 * Differs from videos_pic_Dic_lm only by the trailing s; the picture pair below is split the
	 * same way.
	 */
	public static String videos_pic_Dic = "/Videos";
	public static String videos_pic_Dic_lm = "/Video";
	
	
	
	// %################################幕享新闻系统Url
	// ##############################/
	public static String pictures_list_head_txts_xml_assets_name="pictures_list_head_txts_xml.xml";
	/**
	 * Gives "/xml/pictures/pictures_list_head_txts_xml.xml".
	 */
	public static String pictures_list_head_txts_xml=xmlDicPictures+"/pictures_list_head_txts_xml.xml";
	public static String pictures_BodyListUrl="/getPicNewsList";
	public static String pictures_DetailUrl="/getPicNewsDetail";
	public static String pictures_RelateUrl="/getPicNewsRelationNews";
	public static String pictures_list_body_newslist_xml_assets_name="pictures_list_body_newslist.xml";
	public static String pictures_list_body_newslist_xml=xmlDicPictures+"/pictures_list_body_newslist_{0}.xml";
	public static String pictures_pic_Dic = "/Pictures";
	public static String pictures_pic_Dic_lm = "/Picture";
}
