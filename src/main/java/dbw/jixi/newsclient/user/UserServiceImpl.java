/*
 * Implements UserService with Apache HttpClient and Android's XmlPullParser. executeHttpPost sends
 * "name_value" strings as a UTF-8 form body and joins the whole reply into one string. It turns
 * &lt; and &gt; back into angle brackets and swaps double quotes for single quotes, so the text
 * can go straight into one of the parsers. Each parser creates its result object on START_DOCUMENT
 * and fills it from the attributes or text of one named element. If that element is absent, the
 * object keeps its defaults. No state survives between calls, because each call builds its own
 * client and parser.
 */
package dbw.jixi.newsclient.user;

import android.util.Log;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;

public class UserServiceImpl implements UserService {

	
	public String executeHttpPost(String postURL, String[] canshu)
			throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		// HttpPost:通过HTTP的POST的方式来发送任意数据。主要用于和HTTPClient连接
		
		HttpPost request = new HttpPost(postURL);
		// 通过post发送的请求的参数，封装在List对象中
		List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		// Each entry is split at its first underscore only, so the value may contain underscores:
		// "password_a_b" gives name "password" and value "a_b". An entry with no underscore has no
		// index 1 and throws ArrayIndexOutOfBoundsException before anything is sent.
		for(int i = 0; i<canshu.length;i++)
		{
			
			// 每个参数按"_"拆分为名称和值
			postParameters.add(new BasicNameValuePair(canshu[i].split("_", 2)[0],
					canshu[i].split("_", 2)[1]));
		}
		
		// 添加请求参数到请求对象，以UTF-8编码
		UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
				postParameters, HTTP.UTF_8);
		request.setEntity(formEntity);
		
		// The finally block shuts the connection manager even when execute or reading throws; the
		// exception itself still propagates to the caller.
		try {
			// 发送请求
			HttpResponse httpResponse = httpClient.execute(request);

			// 获得返回的信息
			BufferedReader in = new BufferedReader(new InputStreamReader(
					httpResponse.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			Log.d("asd", in.toString());
			String line = "";

			// readLine drops line terminators, so the lines are joined with no separator between
			// them.
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}

			in.close();

			// 还原转义的尖括号，并把双引号换成单引号
			return sb.toString().replace("&lt;", "<").replace("&gt;", ">")
					.replace("\"", "'");
		} finally {
			// 关闭连接, 读取出错时也一样
			httpClient.getConnectionManager().shutdown();
		}

	}

	
	 /** 解析xml用户 */
	 public UserUtil getWebServicePullXmlStringUserUtil(String getXML) throws
	 Exception {
		 UserUtil entityXml = null;  
		//获得一个xmlPullParser解析器
			 XmlPullParser xmlPullParser = Xml.newPullParser();
		
			 xmlPullParser.setInput(new StringReader(getXML));
			//定义一个事件参数
			 int eventType = xmlPullParser.getEventType();
		
			 while (eventType != XmlPullParser.END_DOCUMENT) {
				 switch (eventType) {
				 // The parser's first event is always START_DOCUMENT, so entityXml exists before
				 // any START_TAG uses it, and the method never returns null.
				 case XmlPullParser.START_DOCUMENT:
		
					 entityXml = new UserUtil();//初始化
					 break;
				 case XmlPullParser.START_TAG:
					 if ("userlogin".equals(xmlPullParser.getName())) 
					 {
						 // Integer.valueOf throws NumberFormatException when the id attribute is
						 // missing or not numeric, and that ends the whole parse.
						 entityXml.setId(Integer.valueOf(xmlPullParser.getAttributeValue("", "id")));
						 entityXml.setNickname(xmlPullParser.getAttributeValue("", "nickname"));
		
						 entityXml.setHeadportrait(xmlPullParser.getAttributeValue("", "headportrait"));
		 			    }
	 		    break;
		
		             default:
	 			         break;
		
			 	   }
	 		    //xmlPullParser.next()当前的离开事件
			 	   eventType = xmlPullParser.next();
		}
		
		 return entityXml;
	 }
		
	
	 /** 上传图片 */
	 public UserZhuCeUtil getWebServicePullXmlPhotoUtil(String getXML) throws
	 Exception {
		 UserZhuCeUtil entityXml = null;
		 //获得一个xmlPullParser解析器
		 XmlPullParser xmlPullParser = Xml.newPullParser();
		
		 xmlPullParser.setInput(new StringReader(getXML));
		 //定义一个事件参数
		 int eventType = xmlPullParser.getEventType();
		
		 while (eventType != XmlPullParser.END_DOCUMENT) {
		 switch (eventType) {
		 case XmlPullParser.START_DOCUMENT:
			 entityXml = new UserZhuCeUtil();//初始化
			 break;
		 case XmlPullParser.START_TAG:
			 if ("Modify".equals(xmlPullParser.getName())) 
			 {
				 // The "suc" attribute is stored as the id, which callers read as a numeric status
				 // code.
				 entityXml.setId(Integer.valueOf(xmlPullParser.getAttributeValue("", "suc")));
				 entityXml.setPicUrl(xmlPullParser.getAttributeValue("", "Picurl"));
			 }
			 break;

		default:break;
		
		}
		//xmlPullParser.next()当前的离开事件
			eventType = xmlPullParser.next();
		}
		 return entityXml;
	 }
	
	/**注册*/
	public UserZhuCeUtil getWebServicePullXmlZhuCeUtil(String getXML) throws Exception {
		UserZhuCeUtil entityXml = null;
		//获得一个xmlPullParser解析器
		XmlPullParser xmlPullParser = Xml.newPullParser();
	
		xmlPullParser.setInput(new StringReader(getXML));
		//定义一个事件参数
		int eventType = xmlPullParser.getEventType();
	
		while (eventType != XmlPullParser.END_DOCUMENT) {
		switch (eventType) {
		case XmlPullParser.START_DOCUMENT:
		
			entityXml = new UserZhuCeUtil();//初始化
			break;
		case XmlPullParser.START_TAG:
			// Same scheme as the photo parser, but matching the Register element; a reply without
			// it yields an object with default fields.
			if ("Register".equals(xmlPullParser.getName())) 
			{
				entityXml.setId(Integer.valueOf(xmlPullParser.getAttributeValue("", "suc")));
				entityXml.setPicUrl(xmlPullParser.getAttributeValue("", "Picurl"));  
			}
			break;

		default:break;
	
		}
		//xmlPullParser.next()当前的离开事件
		eventType = xmlPullParser.next();
		}
		return entityXml;
	}
	
	
	/**修改密码*/
	public UserZhuCeUtil getWebServicePullXmlPassUtil(String getXML) throws Exception {
		UserZhuCeUtil entityXml = null;
		//获得一个xmlPullParser解析器
		XmlPullParser xmlPullParser = Xml.newPullParser();
	
		xmlPullParser.setInput(new StringReader(getXML));
		//定义一个事件参数
		int eventType = xmlPullParser.getEventType();
	
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:
		
				entityXml = new UserZhuCeUtil();//初始化
				break;
      
			case XmlPullParser.START_TAG:
				// For a result element, nextText reads its text and leaves the parser on END_TAG,
				// so the following next() moves past the element; any other tag falls through to
				// default.
				if ("result".equals(xmlPullParser.getName())) 
				{
					entityXml.setId(Integer.valueOf(xmlPullParser.nextText()));  
			
					break;
				}
			default:break;
	
			}
			//xmlPullParser.next()当前的离开事件
			eventType = xmlPullParser.next();
			}
		return entityXml;
		}
 
}
