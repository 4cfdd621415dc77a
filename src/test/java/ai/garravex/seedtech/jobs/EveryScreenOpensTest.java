/*
 * Launches every activity in the manifest once after a real login, to prove that each screen gets
 * through setup without throwing. Every launch carries a cookie and an index built from the login
 * reply; screens that read more extras get them from a table keyed by the simple class name. After
 * each setup the main looper is drained for about 400 ms so that server replies are handled too.
 * Failures are collected rather than thrown, so one run reports every broken screen at once in the
 * final assertion.
 */
package ai.garravex.seedtech.jobs;

import static ai.garravex.seedtech.Jobs.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ai.garravex.seedtech.bean.CommodityAdd;
import ai.garravex.seedtech.bean.ContractAdd;
import backend.SeedServer;

/** 清单里的每个界面都能打开：登录后按调用方传的附加数据启动，等服务器回复 */
@RunWith(RobolectricTestRunner.class)
public class EveryScreenOpensTest {

	private SeedServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void everyActivityOfTheManifestOpens() throws Exception {
		Intent mainIntent = login("zhangsan", "123456").getIntent();
		// The session id is read from the JSON string that login passes to the main screen as its
		// funcs extra.
		String id = new JSONObject(mainIntent.getStringExtra("funcs")).getString("JSESSIONID");
		String cookie = "JSESSIONID=" + id;
		// 公司、客户：按查询回复的样子（AddChanndlActivity、AddCustomerFragment 原样转交）
		String company = "{\"id\":\"2001\",\"name\":\"济南丰禾种业有限公司\",\"contact\":\"王强\","
				+ "\"mob\":\"13905310001\",\"tel\":\"0531-86001234\",\"serviceTel\":\"400-600-1234\","
				+ "\"email\":\"fenghe@seed.example\",\"orgaCode\":\"MA3C1234-5\",\"businessLicence\":\"370102000012345\","
				+ "\"types\":\"经销商\",\"regionId\":\"370102\",\"regionfullname\":\"山东省济南市历下区\","
				+ "\"address\":\"解放路 88 号\",\"registerTime\":\"2015-03-01\",\"enableTime\":\"2015-03-08\"}";
		String customer = "{\"id\":\"3001\",\"name\":\"刘建国\",\"account\":\"13705310002\","
				+ "\"idNumber\":\"370102197001011234\",\"address\":\"山东省济南市历下区\",\"tempStr\":\"3001\"}";
		String skus = "[{\"id\":\"11\",\"skuname\":\"郑单958 1kg\",\"skunorm\":\"1kg/袋\",\"units\":\"袋\","
				+ "\"wholesalePrice\":\"25\",\"wholesalePromotionPrice\":\"0\"}]";
		ArrayList<String> titles = new ArrayList<String>(Arrays.asList("玉米", "小麦", "蔬菜"));
		// Keys are simple class names, because the loop below looks them up by the part of the
		// full name after the last dot.
		Map<String, Intent> extras = new HashMap<String, Intent>();
		extras.put("MainActivity", mainIntent);
		extras.put("SystemActivity", new Intent().putExtra("userName", "zhangsan"));
		extras.put("AddChanndl1Activity", new Intent().putExtra("json", company).putExtra("channelId", "0"));
		extras.put("ChannelAuthorizationActivity", new Intent().putExtra("json", company).putExtra("channelLv", "2"));
		extras.put("CustomerAuthorizationActivity", new Intent().putExtra("json", customer));
		extras.put("Channel_Modify_Activity", new Intent().putExtra("skuname", "郑单958")
				.putParcelableArrayListExtra("suks", new ArrayList<ContractAdd>(JSON.parseArray(skus, ContractAdd.class)))
				.putExtra("regionName", "历下区").putExtra("region", "370102").putExtra("itemid", "11")
				.putExtra("counts", "100"));
		extras.put("Commodity_Plus_Activity", new Intent().putStringArrayListExtra("titleList", titles));
		extras.put("ContractDetailsActivity", new Intent().putExtra("company.id", "2001").putExtra("key", "k")
				.putExtra("url", "https://portal.example/channel/showchannel.html"));
		extras.put("ContractDetails1Activity", new Intent().putExtra("contract.id", "5001").putExtra("key", "k")
				.putExtra("url", "https://api.example/channel/contractshow.html"));
		extras.put("ContractDetails2Activity", new Intent().putExtra("companyClientUtilModel.id", "3001")
				.putExtra("key", "k").putExtra("url", "https://portal.shop.example/client/companyclientshow.html"));
		String coshow = "https://api.shop.example/order/coshow.html";
		extras.put("OrderInfo1Activity", new Intent().putExtra("url", coshow).putExtra("co.id", "9001")
				.putExtra("allid", "co.id").putExtra("isOnline", "0").putExtra("status", "20").putExtra("key", "k")
				.putExtra("ordertype", "canal_WW"));
		// url、ordertype 如 MainActivity 里到不了的调用方所传，co.id 是它读的
		extras.put("OrderInfoActivity", new Intent().putExtra("url", coshow).putExtra("co.id", "9001")
				.putExtra("ordertype", "canal_WW"));
		// 没有调用方：按它读的附加数据（直采订单，orderInfo 与 AddOrderFragment4 的 strs 同序）
		extras.put("AddOrderTjActivity", new Intent().putExtra("money", "250")
				.putExtra("arrays", new String[] { "刘建国", "13705310002", "解放路 88 号", "", "", "山东省济南市历下区" })
				.putParcelableArrayListExtra("list", new ArrayList<CommodityAdd>()).putExtra("counts", new int[0]));
		extras.put("OrderAllDetailsActivity", new Intent().putExtra("url", coshow + "?co.id=9001"));

		List<String> failed = new ArrayList<String>();
		ActivityInfo[] activities = app().getPackageManager()
				.getPackageInfo(app().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		// Pins the number of declared activities, so adding or removing a screen breaks this line
		// until the count and, if needed, the extras table are updated.
		assertEquals(56, activities.length);
		for (ActivityInfo info : activities) {
			String name = info.name.substring(info.name.lastIndexOf('.') + 1);
			// 多数界面只读 cookie 和 index；其余的再加上表里的附加数据
			Intent intent = new Intent().setClassName(app(), info.name)
					.putExtra("cookie", cookie).putExtra("index", id);
			if (extras.containsKey(name)) {
				// The table's extras are added on top of cookie and index, and a key the table
				// also sets replaces the default value.
				intent.putExtras(extras.get(name));
			}
			try {
				// setup() takes the activity through create, start, postCreate, resume and
				// visible, so most lifecycle code runs here.
				Robolectric.buildActivity(Class.forName(info.name).asSubclass(android.app.Activity.class), intent)
						.setup();
				// 等它的请求回来，回复在主线程上处理
				long end = System.currentTimeMillis() + 400;
				while (System.currentTimeMillis() < end) {
					ShadowLooper.idleMainLooper();
					Thread.sleep(20);
				}
			} catch (Throwable e) {
				failed.add(name + ": " + e);
			}
		}
		// Comparing with an empty string prints every failed screen with its exception when the
		// test does not pass.
		assertEquals("", String.join("\n", failed));
	}
}
