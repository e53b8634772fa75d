/*
 * Loads list pictures in the background with two cache levels: a map in memory keyed by URL, and
 * the file at localPath, which load reuses or downloads first. Work runs on a pool of three
 * threads shared by all instances, and fresh results are cached and handed out on the main thread.
 */
package dbw.jixi.newsclient.news;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import dbw.jixi.newsclient.serverutils.connectionserver;
import dbw.jixi.newsclient.serverutils.fileutil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads list pictures: the default picture shows at once, then the cached file at localPath, or
 * the picture downloaded from imageUrl and saved there, is handed to the callback on the main
 * thread.
 */
public class AsyncImageLoader {
	private Context context;
	/**
	 * Filled only by runnables on the main looper, keyed by imageUrl alone.
	 */
	private HashMap<String,Drawable> imageCache=new HashMap<String,Drawable>();
	private static ExecutorService pool=Executors.newFixedThreadPool(3);
	private Handler handler=new Handler(Looper.getMainLooper());
	/**
	 * Counts clear calls; each put captures the value so that a later clear can mark its result as
	 * stale.
	 */
	private int generation=0;

	public interface ImageCallback{
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public AsyncImageLoader(Context context){
		this.context=context;
	}

	public void put(final String imageUrl,final String localPath,ImageView iv,int defaultResId,final ImageCallback callback){
		iv.setImageResource(defaultResId);
		Drawable d=imageCache.get(imageUrl);
		if(d!=null){
			// A hit calls back at once on the caller's thread, before put returns.
			callback.imageLoaded(d, imageUrl);
			return;
		}
		final int gen=generation;
		pool.execute(new Runnable(){
			@Override
			public void run() {
				final Drawable d=load(imageUrl,localPath);
				// A failed download or decode posts nothing: the default picture stays and nothing
				// is cached, so a later put tries again.
				if(d==null)return;
				handler.post(new Runnable(){
					@Override
					public void run() {
						// Work queued before clear() is dropped.
						if(gen!=generation)return;
						imageCache.put(imageUrl, d);
						callback.imageLoaded(d, imageUrl);
					}
				});
			}
		});
	}

	private Drawable load(String imageUrl,String localPath){
		File f=new File(localPath);
		if(!f.exists()){
			HttpURLConnection conn=connectionserver.downFileConnection(imageUrl);
			if(conn==null)return null;
			try{
				f.getParentFile().mkdirs();
				// Downloading into a ".tmp" file and then renaming it keeps a half-written file
				// from sitting at localPath, where the exists check would take it as cached.
				File tmp=new File(localPath+".tmp");
				InputStream in=conn.getInputStream();
				FileOutputStream out=new FileOutputStream(tmp);
				out.write(fileutil.readAll(in));
				out.close();
				in.close();
				tmp.renameTo(f);
			}catch(Exception e){
				return null;
			}finally{
				conn.disconnect();
			}
		}
		Bitmap b=BitmapFactory.decodeFile(localPath);
		return b==null?null:new BitmapDrawable(context.getResources(),b);
	}

	public void clear(){
		generation++;
		imageCache.clear();
	}
}
