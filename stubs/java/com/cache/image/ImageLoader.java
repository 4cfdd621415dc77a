/*
 * Stand-in for the image loader of an outside library that no registry serves, which the list
 * adapters call for their pictures. displayImage(view, url) shows the image at url in view: it
 * looks in the app's own ImageCache first and, on a miss, fetches through the app's own
 * HttpRequestTask (which decodes the bitmap and stores it in ImageCache). The reply is set on the
 * view on the main thread, and only if the view still wants that url (its tag). An empty url
 * leaves the view empty.
 */
package com.cache.image;

import ai.garravex.seedtech.cache.ImageCache;
import ai.garravex.seedtech.util.HttpRequestTask;
import ai.garravex.seedtech.util.PreferenceUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageLoader {

	// HttpRequestTask 的 what：不是 201/203/204/206 时回复的是图片
	private static final int WHAT_IMAGE = 202;

	// 列表每绑定一行就新建一个 ImageLoader，而每个 HttpRequestTask 有自己的线程池，
	// 所以同一个应用共用一个请求对象
	private static Context taskContext;
	private static HttpRequestTask task;
	// 等图片的控件，各自要的 url 在它的 tag 里；只在主线程使用
	private static final Map<ImageView, Boolean> waiting = new WeakHashMap<ImageView, Boolean>();

	private final Context context;

	public ImageLoader(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	/**
	 * 在 view 里显示 url 处的图片：先查缓存，没有再下载
	 */
	public void displayImage(ImageView view, String url) {
		if (view == null) {
			return;
		}
		// 记下控件现在要的图片，先前的请求回来时不再覆盖它
		view.setTag(url);
		if (TextUtils.isEmpty(url)) {
			waiting.remove(view);
			view.setImageDrawable(null);
			return;
		}
		if (PreferenceUtil.readBoolean(context, "EnableCache", true)) {
			Bitmap bitmap = ImageCache.getInstance(context).get(url);
			if (bitmap != null) {
				waiting.remove(view);
				view.setImageBitmap(bitmap);
				return;
			}
		}
		waiting.put(view, Boolean.TRUE);
		requestTask(context).get(url, WHAT_IMAGE, "");
	}

	private static synchronized HttpRequestTask requestTask(Context context) {
		if (task == null || taskContext != context) {
			taskContext = context;
			task = new HttpRequestTask(context, new ImageHandler());
		}
		return task;
	}

	/**
	 * 在主线程把下载到的图片交给仍在等这个 url 的控件
	 */
	private static final class ImageHandler extends Handler {

		ImageHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// 网络出错时 obj 是文字，图片解不出来时是 null
			if (msg.what != WHAT_IMAGE || !(msg.obj instanceof Bitmap)) {
				return;
			}
			String url = msg.getData().getString("url");
			Bitmap bitmap = (Bitmap) msg.obj;
			Iterator<ImageView> it = waiting.keySet().iterator();
			while (it.hasNext()) {
				ImageView view = it.next();
				if (view != null && url != null && url.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
					it.remove();
				}
			}
		}
	}
}
