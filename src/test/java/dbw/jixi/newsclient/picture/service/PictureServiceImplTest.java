package dbw.jixi.newsclient.picture.service;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import dbw.jixi.newsclient.AppTestBase;
import dbw.jixi.newsclient.picture.PicImageUtil;
import dbw.jixi.newsclient.picture.PicMoreUtil;

/** The two parsers read what executeHttpPost hands them: single quotes, other elements mixed in, attributes left out. */
public class PictureServiceImplTest extends AppTestBase {
	private final PictureService ps = new PictureServiceImpl();

	@Test
	public void detailParserReadsItemsInOrderAndMissingTextBecomesEmpty() throws Exception {
		List<PicImageUtil> l = ps.getWebServicePullXmlStringListPicImageUtil("<?xml version='1.0' encoding='utf-8'?><result>"
				+ "<picNewsDetail title='A' index='1' discussCount='2' picUrl='http://h/img/a.png' laiYuan='S' userName='U'>x</picNewsDetail>"
				+ "<other/><picNewsDetail title='B' index='2' picUrl='http://h/img/b.png'/></result>");
		assertEquals(2, l.size());
		PicImageUtil a = l.get(0), b = l.get(1);
		assertEquals("A|1|2|http://h/img/a.png|S|U|x", a.getTitle() + "|" + a.getCurrentIndex() + "|" + a.getDiscussCount()
				+ "|" + a.getPicUrl() + "|" + a.getLaiyuan() + "|" + a.getUserName() + "|" + a.getContent());
		// the viewer compares laiyuan and userName with "": never null
		assertEquals("B|||", b.getTitle() + "|" + b.getLaiyuan() + "|" + b.getUserName() + "|" + b.getContent());
		assertEquals(0, ps.getWebServicePullXmlStringListPicImageUtil("<result/>").size());
	}

	@Test
	public void relatedParserMapsListElementToIdAndPictureCount() throws Exception {
		List<PicMoreUtil> l = ps.getWebServicePullXmlStringListPicMoreUtil("<result><picNews newsID='43' title='T' "
				+ "picUrl='http://h/img/p43.png' picCount='4' discussCount='0' viewCount='9'/><news newsID='1'/></result>");
		assertEquals(1, l.size());
		PicMoreUtil m = l.get(0);
		assertEquals("43|T|http://h/img/p43.png|4", m.getNewsId() + "|" + m.getTitle() + "|" + m.getPicUrl() + "|" + m.getPicSum());
	}
}
