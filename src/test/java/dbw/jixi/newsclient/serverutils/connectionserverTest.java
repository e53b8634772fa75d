/*
 * Checks the failure rule of sendPostRequest. A request to a path the server does not serve
 * returns "er" and leaves the file given as the local copy unchanged. Passing "er" to ReadXml then
 * reports no start tags.
 */
package dbw.jixi.newsclient.serverutils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;

import dbw.jixi.newsclient.AppTestBase;
import dbw.jixi.newsclient.config.BaseConfig;

/** The failure rule every caller relies on: "er", and a local copy left as it was. */
public class connectionserverTest extends AppTestBase {

	@Test
	public void failedRequestAnswersErKeepsTheLocalFileAndParsesToNothing() {
		String list = BaseConfig.news_list_head_txts_xml;
		fileutil.CopyAssetsFile(context(), BaseConfig.news_list_head_txts_xml_assets_name, list);
		String before = fileutil.GetFileContent(list);

		String b = connectionserver.sendPostRequest(context(), null, "/noSuchService/1", list);
		assertEquals("er", b);
		assertEquals(before, fileutil.GetFileContent(list));

		// A one-element array lets the anonymous callback count tags, since a local int cannot be
		// changed from inside it.
		final int[] tags = { 0 };
		fileutil.ReadXml(b, new fileutil.XmlCallback() {
			public void XmlStartDocument() {
			}

			public void XmlStartTag(XmlPullParser pullParser) {
				tags[0]++;
			}

			public void XmlEndTag() {
			}

			public void XmlEndDocument() {
			}
		});
		assertEquals(0, tags[0]);
	}
}
