/*
 * Keeps one parsed document for a file under PATH. It reloads the document whenever the file's
 * modification time no longer matches the one recorded at load or save, so read sees changes
 * written elsewhere.
 */
package dbw.jixi.newsclient.serverutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import dbw.jixi.newsclient.config.BaseConfig;

/**
 * 读写PATH下的xml文件(DOM). read支持"/root[1]"与"/root/child[1]"这类路径.
 */
public class XmlRead {

	public String filepath;
	private Document doc;
	/** 载入或保存时文件的修改时间; 文件被别处改过时read重新载入 */
	private long stamp;

	public XmlRead(String rel) {
		ReRead(rel);
	}

	public void ReRead(String rel) {
		filepath = rel;
		File f = new File(BaseConfig.PATH + rel);
		// A missing file has time 0, so creating it later also forces a reload.
		stamp = f.lastModified();
		try {
			DocumentBuilder b = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			try {
				doc = b.parse(f);
			} catch (Exception e) {
				// A missing or unparsable file gives an empty document, on which every read
				// returns null.
				doc = b.newDocument();
			}
		} catch (Exception e) {
			doc = null;
		}
	}

	public Element read(String path) {
		if (new File(BaseConfig.PATH + filepath).lastModified() != stamp) ReRead(filepath);
		if (doc == null) return null;
		Node node = doc;
		// e.g. "/root/child[2]" takes the first root element, then its second child element; a
		// step without brackets means index 1.
		for (String part : path.substring(1).split("/")) {
			int n = 1;
			int i = part.indexOf('[');
			if (i >= 0) {
				n = Integer.parseInt(part.substring(i + 1, part.indexOf(']')));
				part = part.substring(0, i);
			}
			Node found = null;
			for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
				// n counts down only on elements with the right name, so the nth match is taken.
				if (c.getNodeType() == Node.ELEMENT_NODE && c.getNodeName().equals(part) && --n == 0) {
					found = c;
					break;
				}
			}
			if (found == null) return null;
			node = found;
		}
		return (Element) node;
	}

	public void save(String rel) {
		try {
			File f = new File(BaseConfig.PATH + rel);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			OutputStream out = new FileOutputStream(f);
			try {
				t.transform(new DOMSource(doc), new StreamResult(out));
			} finally {
				out.close();
			}
			// Recording the new time keeps the next read from reloading what was just written.
			if (rel.equals(filepath)) stamp = f.lastModified();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clear() {
		doc = null;
	}
}
