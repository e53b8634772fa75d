/*
 * Keeps the app settings (font size, picture display, day or night mode, messaging, guide flag,
 * last news id) in static ints shared by all callers, backed by an XML settings document. Each
 * getter looks up its /more/<name>[1] element through XmlRead and, when that element exists,
 * reloads the static field from the element's text. Each setter writes the static field, edits the
 * element and saves the whole document to xr.filepath.
 */
package dbw.jixi.newsclient.more;

import dbw.jixi.newsclient.serverutils.XmlRead;

import org.w3c.dom.Element;

/**
 * 配置参数
 */
public class More_GetParam {
	/**
	 * 是否初始化
	 */
	public static int ifinit=0;
	/**
	 * 字体大小
	 */
	public static int font_size=2;
	/**
	 * 是否显示图片
	 */
	public static int nopic=0;
	/**
	 * 白天、夜晚模式
	 */
	public static int dayornight=0;
	/**
	 * 是否发送消息
	 */
	public static int sendmessage=1;
	/**
	 * 是否显示新手指导
	 */
	public static int guide=0;
	public static int ifoo=0;
	public static int newsID=0;
	/**
	 * No XML element backs this value, so it stays 20 unless code assigns it directly.
	 */
	public static int pageSize=20;
	
	/**
	 * If the element is missing, the last cached value is returned unchanged. Non-numeric text
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	public static int getFont_size(XmlRead xr) {
		Element el=xr.read("/more/fontsize[1]");
		if (el!=null) {
			font_size = Integer.valueOf(el.getTextContent());
		}
		return font_size;
	}

	/**
	 * The static cache is updated first, so the in-memory value changes even when the element is
	 * missing. The file is rewritten only when the element exists.
	 */
	public static void setFont_size(int font_size,XmlRead xr) {
		More_GetParam.font_size = font_size;
		Element el=xr.read("/more/fontsize[1]");
		if (el!=null) {
			el.setTextContent(String.valueOf(font_size));
			xr.save(xr.filepath);
		}
	}

	public static int getNopic(XmlRead xr) {
		Element el=xr.read("/more/nopic[1]");
		if (el!=null) {
			nopic = Integer.valueOf(el.getTextContent());
		}
		return nopic;
	}

	public static void setNopic(int nopic,XmlRead xr) {
		More_GetParam.nopic = nopic;
		Element el=xr.read("/more/nopic[1]");
		if (el!=null) {
			el.setTextContent(String.valueOf(nopic));
			xr.save(xr.filepath);
		}
	}

	public static int getDayornight(XmlRead xr) {
		Element el=xr.read("/more/dayornight[1]");
		if (el!=null) {
			dayornight = Integer.valueOf(el.getTextContent());
		}
		return dayornight;
	}

	public static void setDayornight(int dayornight,XmlRead xr) {
		More_GetParam.dayornight = dayornight;
		Element el=xr.read("/more/dayornight[1]");
		if (el!=null) {
			el.setTextContent(String.valueOf(dayornight));
			xr.save(xr.filepath);
		}
	}

	public static int getSendmessage(XmlRead xr) {
		Element el=xr.read("/more/sendmessage[1]");
		if (el!=null) {
			sendmessage = Integer.valueOf(el.getTextContent());
		}
		return sendmessage;
	}

	public static void setSendmessage(int sendmessage,XmlRead xr) {
		More_GetParam.sendmessage = sendmessage;
		Element el=xr.read("/more/sendmessage[1]");
		if (el!=null) {
			el.setTextContent(String.valueOf(sendmessage));
			xr.save(xr.filepath);
		}
	}

	public static int getGuide(XmlRead xr) {
		Element el=xr.read("/more/guide[1]");
		if (el!=null) {
			guide = Integer.valueOf(el.getTextContent());
		}
		return guide;
	}

	public static void setGuide(int guide,XmlRead xr) {
		More_GetParam.guide = guide;
		Element el=xr.read("/more/guide[1]");
		if (el!=null) {
			el.setTextContent(String.valueOf(guide));
			xr.save(xr.filepath);
		}
	}
	public static int getNewsID(XmlRead xr) {
		Element el=xr.read("/more/newsid[1]");
		if (el!=null) {
			newsID = Integer.valueOf(el.getTextContent());
		}
		return newsID;
	}

	/**
	 * Same pattern applied to /more/newsid: cache first, then save to the file only if the element
	 * is found.
	 */
	public static void setNewsID(int newsid,XmlRead xr) {
		More_GetParam.newsID = newsid;
		Element el=xr.read("/more/newsid[1]");
		if (el!=null) {
			el.setTextContent(String.valueOf(newsid));
			xr.save(xr.filepath);
		}
	}
}
