/*
 * Runs HTTP GET and form POST requests on a pool of six threads and reports each outcome to the
 * caller's Handler as a Message whose what is the caller's code. Every URL first passes through
 * target, which can redirect it to a stored server. A 200 body becomes a UTF-8 string for codes
 * 201, 203, 204 and 206, and a decoded Bitmap for any other code; the Bitmap message carries its
 * URL in the data Bundle and may be stored in ImageCache. Connection failures and non-200 statuses
 * both end in a message carrying "网络问题". For text codes, the handler therefore receives a String
 * on both success and failure.
 */
package ai.garravex.seedtech.util;

import ai.garravex.seedtech.cache.ImageCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 网络访问请求帮助类，可以用来获取文字 也可以用来获取图片
 * 
 */
public class HttpRequestTask {

	/**
	 * Shared by get, post and postArrays on this instance. At most six requests run at once, and
	 * further ones wait in the pool's queue.
	 */
	private Executor executor = Executors.newFixedThreadPool(6);
	/**
	 * Every result message and the toast go through this handler, so they are processed on its
	 * Looper's thread.
	 */
	private Handler handler;
	private Context context;

	public HttpRequestTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 设置了服务器（PreferenceUtil 的 "server"，如 http://127.0.0.1:8080）时，请求发往该服务器，
	 * 保留原地址的路径与参数；未设置时按原地址请求
	 */
	public String target(String url) {
		String server = (String) PreferenceUtil.readValue(context, "server", "");
		int schemeEnd = url.indexOf("://");
		int pathStart = schemeEnd < 0 ? -1 : url.indexOf('/', schemeEnd + 3);
		return server.length() == 0 || pathStart < 0 ? url : server + url.substring(pathStart);
	}

	/**
	 * 不带参数的get请求 获取url处的数据
	 * 
	 * @param url
	 * @param what
	 *            当访问结束之后用来确定发送的消息放到相应的handler中
	 * @param cookie
	 */
	public void get(final String url, final int what, final String cookie) {

		// The work runs on a pool thread. The method returns at once, and its only result is the
		// message sent to the handler.
		executor.execute(new Runnable() {

			@Override
			public void run() {

				// Each request gets a new client, so no client state is carried between calls. The
				// session travels only in the cookie header added below.
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(target(url));
				httpget.addHeader("cookie", cookie);
				try {
					HttpResponse response = httpClient.execute(httpget);

					// Any status other than 200 is turned into an IOException in the else branch,
					// so it takes the same path as a failed connection.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						byte[] byteArray = EntityUtils.toByteArray(response.getEntity());
						Message message = Message.obtain();
						message.what = what;

						// 这些消息是文字信息
						if (what == 201 || what == 203 || what == 204 || what == 206) {
							// 将byte数组转换成相应的json字符串
							String json = new String(byteArray, "utf-8");
							Log.i("TAG", "json=====" + json);
							message.obj = json;
						} else {
							// decodeByteArray returns null for bytes that are not an image. The
							// message is still sent, with a null obj, and nothing is cached.
							Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
							message.obj = bitmap;
							Bundle bundle = new Bundle();
							// The Bundle and the cache key use the url as passed in, not the
							// rewritten one, so neither depends on the server setting.
							bundle.putString("url", url);
							message.setData(bundle);

							// 只有在开启缓存的情况下才去使用缓存
							if (PreferenceUtil.readBoolean(context, "EnableCache", true) && bitmap != null) {
								ImageCache.getInstance(context).put(url, bitmap);
							}
						}

						handler.sendMessage(message);
					} else {
						// 服务器出错（不是 200）时同样交给下面，发出“网络问题”
						throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// 提示只能在主线程弹出；调用方同样收到“网络问题”
					handler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(context, "亲，网络堵车哦，请换个网络试试", Toast.LENGTH_SHORT).show();
						}
					});
					handler.sendMessage(Message.obtain(handler, what, "网络问题"));
				} catch (IOException e) {
					// Handles body read failures and the non-200 exception.
					// ClientProtocolException is a subclass of IOException, so it must be caught
					// before this branch and is handled there.
					Message message = Message.obtain();
					message.what = what;
					message.obj = "网络问题";

					handler.sendMessage(message);

					e.printStackTrace();
					Log.e("------>>", e.getMessage());
				}

			}
		});
	}

	/**
	 * 以post方式访问网络
	 * 
	 * @param params
	 * @param url
	 */
	public void post(final Map<String, String> params, final String url, final int what, final String cookie) {
		// Follows the same flow as get, but sends the parameters as a UTF-8 form-encoded body.
		executor.execute(new Runnable() {

			@Override
			public void run() {

				// 创建请求数据的容器
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				// A null or empty map produces an empty body, which is still posted.
				if (null != params && !params.isEmpty()) {
					for (Map.Entry<String, String> entry : params.entrySet()) {

						// Adds one pair per map entry, in the map's iteration order.
						data.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));

					}
				}

				try {
					HttpEntity entity = new UrlEncodedFormEntity(data, "utf-8");
					// 按照指定的url创建请求对象
					HttpPost post = new HttpPost(target(url));
					// 设置请求包含数据内容
					post.setEntity(entity);
					post.addHeader("cookie", cookie);
					DefaultHttpClient client = new DefaultHttpClient();
					HttpResponse httpResponse = null;
					try {
						httpResponse = client.execute(post);
					} catch (ClientProtocolException e1) {
						e1.printStackTrace();
						Log.e("---E---", e1.getMessage());
						// 交给外层，发出“网络问题”
						throw e1;
					} catch (IOException e1) {

						Log.e("---E---", e1.getMessage());
						e1.printStackTrace();
						// 交给外层，发出“网络问题”
						throw e1;
					}
					// 请求失败时已交给外层，这里总有响应
					if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						Log.i("http", "httpclient");
						Message message = Message.obtain();
						message.what = what;

						// 将结果转换成字符串
						try {
							// A failure while reading the body is only logged. The message is
							// still sent below with what set and obj left null, not with the
							// "网络问题" text used by the outer catch.
							byte[] byteArray = EntityUtils.toByteArray(httpResponse.getEntity());

							if (what == 201 || what == 203 || what == 204 || what == 206) {
								// 将byte数组转换成相应的json字符串
								String json = new String(byteArray, "utf-8");
								Log.i("TAG", "json=====" + json);
								message.obj = json;
							} else {
								Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
								message.obj = bitmap;

								Bundle bundle = new Bundle();
								bundle.putString("url", url);
								message.setData(bundle);

								// 只有在开启缓存的情况下才去使用缓存
								if (PreferenceUtil.readBoolean(context, "EnableCache", true) && bitmap != null) {
									ImageCache.getInstance(context).put(url, bitmap);
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
							Log.e("---E3---", e.getMessage());
						}

						handler.sendMessage(message);
					} else {
						// 服务器出错（不是 200）时同样交给外层，发出“网络问题”
						throw new IOException("HTTP " + httpResponse.getStatusLine().getStatusCode());
					}
				} catch (IOException e) {
					// Reached both for connection errors rethrown above and for non-200 statuses,
					// which receive the same fixed text.
					Message message = Message.obtain();
					message.what = what;
					message.obj = "网络问题";

					handler.sendMessage(message);

					e.printStackTrace();
					Log.e("---E2---", e.getMessage());
				}
			}

		});

	}

	/**
	 * 以post方式访问网络，每个参数可以有多个值
	 * 
	 * @param params
	 * @param url
	 */
	public void postArrays(final Map<String, String[]> params, final String url, final int what, final String cookie) {
		// Works like post, except that each key may carry several values and each value becomes
		// its own pair. For example, key id with values 1 and 2 is sent as id=1&id=2.
		executor.execute(new Runnable() {

			@Override
			public void run() {

				// 创建请求数据的容器
				List<NameValuePair> data = new ArrayList<NameValuePair>();
				if (null != params && !params.isEmpty()) {
					for (Map.Entry<String, String[]> entry : params.entrySet()) {

						// Each key and value is also written to the info log as it is added.
						for (String value : entry.getValue()) {
							data.add(new BasicNameValuePair(entry.getKey(), value));
							Log.i("aa", "qqqq==" + entry.getKey());
							Log.i("aa", "qqqq==" + value);
						}

					}
				}

				try {
					HttpEntity entity = new UrlEncodedFormEntity(data, "utf-8");
					// 按照指定的url创建请求对象
					HttpPost post = new HttpPost(target(url));
					// 设置请求包含数据内容
					post.setEntity(entity);
					post.addHeader("cookie", cookie);
					DefaultHttpClient client = new DefaultHttpClient();
					HttpResponse httpResponse = null;
					try {
						httpResponse = client.execute(post);
					} catch (ClientProtocolException e1) {
						e1.printStackTrace();
						// 交给外层，发出“网络问题”
						throw e1;
					} catch (IOException e1) {
						e1.printStackTrace();
						// 交给外层，发出“网络问题”
						throw e1;
					}
					// 请求失败时已交给外层，这里总有响应
					if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						Log.i("http", "httpclient");
						Message message = Message.obtain();
						message.what = what;

						// 将结果转换成字符串
						try {
							byte[] byteArray = EntityUtils.toByteArray(httpResponse.getEntity());

							if (what == 201 || what == 203 || what == 204 || what == 206) {
								// 将byte数组转换成相应的json字符串
								String json = new String(byteArray, "utf-8");
								Log.i("TAG", "json=====" + json);
								message.obj = json;
							} else {
								Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
								message.obj = bitmap;

								Bundle bundle = new Bundle();
								bundle.putString("url", url);
								message.setData(bundle);

								// 只有在开启缓存的情况下才去使用缓存
								if (PreferenceUtil.readBoolean(context, "EnableCache", true) && bitmap != null) {
									ImageCache.getInstance(context).put(url, bitmap);
								}
							}
						} catch (IOException e) {
							// As in post, a failure while reading the body is only printed, and
							// the message goes out with a null obj.
							e.printStackTrace();
						}

						handler.sendMessage(message);
					} else {
						// 服务器出错（不是 200）时同样交给外层，发出“网络问题”
						throw new IOException("HTTP " + httpResponse.getStatusLine().getStatusCode());
					}
				} catch (IOException e) {
					Message message = Message.obtain();
					message.what = what;
					message.obj = "网络问题";

					handler.sendMessage(message);

					e.printStackTrace();
				}
			}

		});

	}

}
