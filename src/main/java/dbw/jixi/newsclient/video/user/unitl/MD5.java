package dbw.jixi.newsclient.video.user.unitl;

import java.security.MessageDigest;

/**
 * MD5 of a string as 32 lower-case hex digits, used as the cache file name of a video cover.
 */
public class MD5 {
	public static String strToMd5(String str) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				// OR-ing 0x100 forces three hex digits and substring(1) keeps two, so byte 0x0a
				// gives "0a", not "a".
				sb.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
