/*
 * Feeds the set parser a hand-written result and checks that each picNewsDetail element becomes
 * one PicImageUtil, in document order. Other elements are skipped, and missing attributes or text
 * are read as empty strings.
 */
package dbw.jixi.newsclient.picture.service;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import dbw.jixi.newsclient.AppTestBase;
import dbw.jixi.newsclient.picture.PicImageUtil;

/** The set parser reads what executeHttpPost hands it: single quotes, other elements mixed in, attributes left out. */
public class PictureServiceImplTest extends AppTestBase {
	private final PictureService ps = new PictureServiceImpl();

	@Test
	public void detailParserReadsItemsInOrderAndMissingTextBecomesEmpty() throws Exception {
		// The first detail has every attribute and the text x. The second leaves out discussCount,
		// laiYuan, userName and the text, and an <other/> element sits between the two.
		List<PicImageUtil> l = ps.getWebServicePullXmlStringListPicImageUtil("<?xml version='1.0' encoding='utf-8'?><result>"
				+ "<picNewsDetail title='A' index='1' discussCount='2' picUrl='http://h/img/a.png' laiYuan='S' userName='U'>x</picNewsDetail>"
				+ "<other/><picNewsDetail title='B' index='2' picUrl='http://h/img/b.png'/></result>");
		assertEquals(2, l.size());
		PicImageUtil a = l.get(0), b = l.get(1);
		assertEquals("A|1|2|http://h/img/a.png|S|U|x", a.getTitle() + "|" + a.getCurrentIndex() + "|" + a.getDiscussCount()
				+ "|" + a.getPicUrl() + "|" + a.getLaiyuan() + "|" + a.getUserName() + "|" + a.getContent());
		// the viewer compares laiyuan and userName with "": never null
		assertEquals("B|||", b.getTitle() + "|" + b.getLaiyuan() + "|" + b.getUserName() + "|" + b.getContent());
		// A result with no detail elements yields an empty list.
		assertEquals(0, ps.getWebServicePullXmlStringListPicImageUtil("<result/>").size());
	}
}
