package dbw.jixi.newsclient.picture.service;

import dbw.jixi.newsclient.picture.PicImageUtil;
import dbw.jixi.newsclient.picture.PicMoreUtil;

import java.util.List;

/**
 * 功能：图集接口
 */
public interface PictureService {

	/**
	 * 功能：得到XML字符串
	 */
	String executeHttpPost(String address, String[] strings) throws Exception;

	/**
	 * 功能：图集内容 (picNewsDetail elements)
	 */
	List<PicImageUtil> getWebServicePullXmlStringListPicImageUtil(String xml)
			throws Exception;

	/**
	 * 功能：相关图集 (picNews elements)
	 */
	List<PicMoreUtil> getWebServicePullXmlStringListPicMoreUtil(String xml)
			throws Exception;
}
