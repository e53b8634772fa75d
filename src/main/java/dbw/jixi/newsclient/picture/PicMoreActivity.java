/*
 * Fetches the related picture sets for one set from a URL built from config values and the picId
 * extra. The data is parsed through PictureService into PicMoreUtil beans, turned into maps and
 * back into beans, and then shown in a PicMoreAdapter grid. Tapping a cell opens PicImageActivity
 * for that set and closes this screen.
 */
package dbw.jixi.newsclient.picture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import dbw.jixi.newsclient.R;
import dbw.jixi.newsclient.config.BaseConfig;
import dbw.jixi.newsclient.picture.service.PictureService;
import dbw.jixi.newsclient.picture.service.PictureServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows more picture sets for the id passed in the "picId" extra; onCreate starts the network
 * request on a background thread.
 */
public class PicMoreActivity extends Activity {
	private ImageView imageBack;
	private GridView pic_grid;
	/**
	 * Replaced by the worker thread with the parsed result.
	 */
	private List<Map<String, String>> lista;// entitiesList集合
	private PicMoreAdapter adapter;// 适配器
	private Intent intent;// 意图
	/**
	 * Filled on the worker thread and read by the click handler; the grid has no cells to tap
	 * until the adapter is set after filling ends.
	 */
	List<PicMoreUtil> photoList = new ArrayList<PicMoreUtil>();// picBean集合
	PicMoreUtil puList = new PicMoreUtil();//bean entity

	private PictureService picser = new PictureServiceImpl();//图集service

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Both window settings come before setContentView, since requestWindowFeature throws once
		// content has been added.
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.pic_more);
		pic_grid = (GridView) this.findViewById(R.id.pic_moregrid);
		imageBack = (ImageView) this.findViewById(R.id.pic_moreBack);
		imageBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PicMoreActivity.this.finish();
			}

		});
		intent = this.getIntent();
		lista = new ArrayList<Map<String, String>>();
		String path = this.getPath();
		// No request parameters are sent with the post.
		String[] strzu = new String[] {};
		// The request runs on a background thread and the grid is filled back on the main thread.
		new Thread() {
			public void run() {
				try {
					lista = getWebService(path, strzu);
					// Rebuilds one bean per map, reading the keys that getWebService wrote.
					for (int i = 0; i < lista.size(); i++) {
						PicMoreUtil pu = new PicMoreUtil();
						pu.setTitle(lista.get(i).get("title"));
						pu.setNewsId(lista.get(i).get("newsId"));
						pu.setPicUrl(lista.get(i).get("pictures"));
						pu.setPicSum(lista.get(i).get("picsum"));
						photoList.add(pu);
					}
					runOnUiThread(new Runnable() {
						public void run() {
							// Passes the display width minus 20; the adapter subtracts 10 more and
							// halves it, so 720 gives cells 345 px wide and 204 px high.
							adapter = new PicMoreAdapter(photoList, PicMoreActivity.this,pic_grid,
									getWindowManager().getDefaultDisplay().getWidth()-20);
							pic_grid.setAdapter(adapter);
						}
					});
				} catch (Exception e) {
					// Any failure is only printed, leaving the grid empty.
					e.printStackTrace();
				}
			}
		}.start();
		// 点击监听器
		pic_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> view, View itemView, int position,
					long id) {
				// Sends the set id as "PicNewId" and the picture count as "index", both as
				// strings.
				Intent intent = new Intent(PicMoreActivity.this, PicImageActivity.class);
				String PicNewId = photoList.get(position).getNewsId();// 图集新闻ID
				String index = String.valueOf(photoList.get(position).getPicSum());// 图集数量

				Bundle bundle = new Bundle();
				bundle.putString("PicNewId", PicNewId);
				bundle.putString("index", index);
				intent.putExtras(bundle);
				PicMoreActivity.this.startActivityForResult(intent, 1);
				// Finishing right away removes this screen from the back stack, so it never
				// receives the result for request code 1.
				PicMoreActivity.this.finish();

			}
		});

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back is consumed, other keys keep their default.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Built as serverUrl + pictures_RelateUrl + "/" + picId + ApplicationsID; getExtras returns
	 * null if the intent carries no extras, which makes this throw.
	 */
	public String getPath() {// 获得主界面地址
		return BaseConfig.serverUrl+ BaseConfig.pictures_RelateUrl + "/"
				+ intent.getExtras().getString("picId")
				+ BaseConfig.ApplicationsID;
	}

	/**
	 * 请求数据并将解析结果转为列表
	 * 
	 * @param path
	 *            请求地址
	 * @param canshu
	 *            请求参数
	 * @return 图集数据列表
	 * @throws Exception
	 */
	public List<Map<String, String>> getWebService(String path, String[] canshu)
			throws Exception {
		// Posts to the path, then pull-parses the returned string into beans.
		String str = picser.executeHttpPost(path, canshu);
		// 使用pull解析str数据文件并返回相应的集合
		List<PicMoreUtil> entityXmls = picser
				.getWebServicePullXmlStringListPicMoreUtil(str);
		Log.d("size", String.valueOf(entityXmls.size()));
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// 将pull解析返回的集合数据整合到list集合中，提供给gridView
		for (int i = 0; i < entityXmls.size(); i++) {
			// These keys must match the ones read back in onCreate.
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", entityXmls.get(i).getTitle());
			map.put("newsId", entityXmls.get(i).getNewsId());
			map.put("pictures", entityXmls.get(i).getPicUrl());
			map.put("picsum", entityXmls.get(i).getPicSum());
			list.add(map);
		}

		return list;
	}
}
