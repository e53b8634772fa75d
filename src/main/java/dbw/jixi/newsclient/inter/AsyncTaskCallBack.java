/*
 * Callback for a background task's start and its XML string result.
 */
package dbw.jixi.newsclient.inter;

/**
 * AsyncTask接口
 */
public interface AsyncTaskCallBack {
	public void Star();
	public void End(String xml);
}
