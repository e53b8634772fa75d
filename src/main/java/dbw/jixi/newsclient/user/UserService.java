/*
 * Contract for posting form parameters to a URL and getting back the reply text, plus four parsers
 * that turn such XML replies into UserUtil or UserZhuCeUtil objects.
 */
package dbw.jixi.newsclient.user;

public interface UserService {

	public String executeHttpPost(String postURL, String[] canshu)
			throws Exception;

	/***
	 * 普通登陆解析器
	 * */
	public UserUtil getWebServicePullXmlStringUserUtil(String getXML)
			throws Exception;

	/***
	 * 上传图片解析器
	 * */
	public UserZhuCeUtil getWebServicePullXmlPhotoUtil(String getXML)
			throws Exception;
	
	//注册解析器
	public UserZhuCeUtil getWebServicePullXmlZhuCeUtil(String getXML)
		throws Exception;
	
	//修改密码解析器
	public UserZhuCeUtil getWebServicePullXmlPassUtil(String getXML)
		throws Exception;
}
