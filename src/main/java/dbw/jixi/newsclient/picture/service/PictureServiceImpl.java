/*
 * Turns service responses into picture lists with a pull parser and hands the POST itself to the
 * video service. Each parse visits every event once and builds one entry per matching start tag,
 * ignoring everything else. A response with no matching element gives an empty list, and malformed
 * XML throws to the caller.
 */
package dbw.jixi.newsclient.picture.service;

import android.util.Xml;

import dbw.jixi.newsclient.picture.PicImageUtil;
import dbw.jixi.newsclient.picture.PicMoreUtil;
import dbw.jixi.newsclient.video.service.impl.VideoServiceImpl;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 功能：图集接口实现类
 */
public class PictureServiceImpl implements PictureService {

	// Same POST as the video service: full address, "key_value" params, body as one line.
	public String executeHttpPost(String address, String[] getValues)
			throws Exception {
		return new VideoServiceImpl().executeHttpPost(address, getValues);
	}

	// <picNewsDetail title= index= discussCount= picUrl= laiYuan= userName=>content</picNewsDetail>
	public List<PicImageUtil> getWebServicePullXmlStringListPicImageUtil(
			String xml) throws Exception {
		List<PicImageUtil> list = new ArrayList<PicImageUtil>();
		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(new StringReader(xml));
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG
					&& "picNewsDetail".equals(xmlPullParser.getName())) {
				PicImageUtil pu = new PicImageUtil();
				pu.setTitle(value(xmlPullParser, "title"));
				pu.setDiscussCount(value(xmlPullParser, "discussCount"));
				pu.setCurrentIndex(value(xmlPullParser, "index"));
				pu.setPicUrl(value(xmlPullParser, "picUrl"));
				pu.setLaiyuan(value(xmlPullParser, "laiYuan"));
				pu.setUserName(value(xmlPullParser, "userName"));
				// nextText reads the element's text and moves to its end tag, so the attributes
				// are read first, while the parser is still on the start tag.
				pu.setContent(xmlPullParser.nextText());
				list.add(pu);
			}
			eventType = xmlPullParser.next();
		}
		return list;
	}

	// <picNews newsID= title= picUrl= picCount=/>, the same element as the picture list
	public List<PicMoreUtil> getWebServicePullXmlStringListPicMoreUtil(String xml)
			throws Exception {
		List<PicMoreUtil> list = new ArrayList<PicMoreUtil>();
		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(new StringReader(xml));
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG
					&& "picNews".equals(xmlPullParser.getName())) {
				// Arguments go in the order title, picUrl, newsID, picCount, which differs from
				// the attribute order in the element.
				list.add(new PicMoreUtil(value(xmlPullParser, "title"), value(
						xmlPullParser, "picUrl"), value(xmlPullParser, "newsID"),
						value(xmlPullParser, "picCount")));
			}
			eventType = xmlPullParser.next();
		}
		return list;
	}

	// A missing attribute reads as "" (the viewer compares laiyuan and userName with "").
	private static String value(XmlPullParser p, String name) {
		// An empty namespace matches attributes that have no namespace.
		String v = p.getAttributeValue("", name);
		return v == null ? "" : v;
	}
}
