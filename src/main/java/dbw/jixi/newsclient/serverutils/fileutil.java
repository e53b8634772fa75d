/*
 * Collects file helpers around the cache root: folder and existence checks, UTF-8 text reads and
 * writes, asset copying, XML event dispatch, cache deletion and size formatting. The text helpers
 * go through read and write, and readAll holds a whole stream in memory. The device-number file
 * sits under PATH1, not PATH.
 */
package dbw.jixi.newsclient.serverutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import android.content.Context;
import android.util.Xml;

import dbw.jixi.newsclient.config.BaseConfig;

/**
 * 文件工具: paths are relative to BaseConfig.PATH unless a base folder is given.
 */
public class fileutil {

	/** 设备编号文件 */
	private static final String SheBeiFile = "/sfdsgdgfsdfds";

	/**
	 * XmlStartTag receives the parser itself so the handler can read attributes while the parser
	 * is on the tag.
	 */
	public static interface XmlCallback {
		void XmlStartDocument();
		void XmlStartTag(XmlPullParser pullParser);
		void XmlEndTag();
		void XmlEndDocument();
	}

	public static boolean MakeDic(String rel) {
		return MakeDic(rel, BaseConfig.PATH);
	}

	public static boolean MakeDic(String rel, String baseDir) {
		File f = new File(baseDir + rel);
		f.mkdirs();
		// Also true when the folder already existed, since isDirectory is checked instead of the
		// result of mkdirs.
		return f.isDirectory();
	}

	public static boolean IsExitXml(String rel) {
		return IsExitXml(rel, BaseConfig.PATH);
	}

	public static boolean IsExitXml(String rel, String baseDir) {
		return new File(baseDir + rel).exists();
	}

	public static void DeleteFile(String rel) {
		new File(BaseConfig.PATH + rel).delete();
	}

	/** 保存设备编号 */
	public static void SaveFile(String content) throws IOException {
		write(new File(BaseConfig.PATH1 + SheBeiFile), content);
	}

	/** 读取设备编号 */
	public static String ReadSheBeiFile() {
		// A missing device file reads as "".
		return read(new File(BaseConfig.PATH1 + SheBeiFile)).trim();
	}

	public static String ReadTextFile(FileInputStream in) throws IOException {
		try {
			return new String(readAll(in), "UTF-8").trim();
		} finally {
			in.close();
		}
	}

	public static String ReadFile(String rel) {
		return read(new File(BaseConfig.PATH + rel)).trim();
	}

	/**
	 * Unlike ReadFile, keeps surrounding whitespace.
	 */
	public static String GetFileContent(String rel) {
		return read(new File(BaseConfig.PATH + rel));
	}

	public static void CopyAssetsFile(Context ctx, String assetName, String rel) {
		try {
			InputStream in = ctx.getAssets().open(assetName);
			File f = new File(BaseConfig.PATH + rel);
			// Missing parent folders are created first; any IOException is only printed, so
			// callers cannot tell the copy failed.
			f.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(f);
			out.write(readAll(in));
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 解析xml字符串; 出错时(如"er")静默结束 */
	public static void ReadXml(String xml, XmlCallback cb) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_DOCUMENT) cb.XmlStartDocument();
				else if (type == XmlPullParser.START_TAG) cb.XmlStartTag(parser);
				else if (type == XmlPullParser.END_TAG) cb.XmlEndTag();
				type = parser.next();
			}
			// Reached only when parsing ends normally; after an error no further callback runs.
			cb.XmlEndDocument();
		} catch (Exception e) {
		}
	}

	/** 删除目录下不在keep中的文件 */
	public static void DeleteDicAllFiles(String rel, List<String> keep) {
		File[] files = new File(BaseConfig.PATH + rel).listFiles();
		if (files == null) return;
		for (File f : files) {
			// Only plain files directly inside the folder are deleted; subfolders stay, and a null
			// keep deletes every file.
			if (f.isFile() && (keep == null || !keep.contains(f.getName()))) f.delete();
		}
	}

	public static void DeleteCacheFiles(String rel) {
		DeleteDicAllFiles(rel, null);
	}

	public static void deleteFolderFile(String absPath, boolean deleteThisPath) {
		if (absPath == null) return;
		File f = new File(absPath);
		File[] files = f.listFiles();
		if (files != null) {
			// Children go first because File.delete fails on a non-empty folder; with
			// deleteThisPath false the top folder is emptied but kept.
			for (File c : files) deleteFolderFile(c.getPath(), true);
		}
		if (deleteThisPath) f.delete();
	}

	public static long getFileSize(File f) {
		// A missing file counts as 0; folders add up their contents recursively.
		if (f == null || !f.exists()) return 0;
		if (f.isFile()) return f.length();
		long size = 0;
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) size += getFileSize(c);
		}
		return size;
	}

	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) return size + "B";
		// e.g. 1536 gives "1.50KB", 1023 gives "1023B" and 1048576 gives "1.00MB".
		if (size < 1048576) return df.format((double) size / 1024) + "KB";
		if (size < 1073741824) return df.format((double) size / 1048576) + "MB";
		return df.format((double) size / 1073741824) + "GB";
	}

	private static String read(File f) {
		// Folders, missing files and read errors all give "".
		if (!f.isFile()) return "";
		try {
			InputStream in = new FileInputStream(f);
			try {
				return new String(readAll(in), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return "";
		}
	}

	public static void write(File f, String content) throws IOException {
		// Creates missing parent folders before writing and replaces any existing content.
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) bos.write(buf, 0, n);
		// Reads until the end of the stream, so a stream that never ends blocks here.
		return bos.toByteArray();
	}
}
