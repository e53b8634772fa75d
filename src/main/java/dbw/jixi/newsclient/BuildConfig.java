package dbw.jixi.newsclient;

// Don't modify this file by hand.
public final class BuildConfig {
	public final static boolean DEBUG = Boolean.parseBoolean("true");
}
