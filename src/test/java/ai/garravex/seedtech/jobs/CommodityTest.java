/*
 * Drives the product catalogue, product detail, product picking and category search screens under
 * Robolectric against a SeedServer, and checks what each screen renders and hands on. Each test
 * logs in for a session and launches an activity whose Intent extras choose its mode: plain
 * catalogue, order picking, channel products or search results. It then waits for lists that fill
 * from server replies and inspects grid cells, tabs, started activities, result codes and the
 * picked-product map held by the ExitApplication singleton. setUp empties that map, because it
 * outlives any one activity, and obtains a server that tearDown stops. The private helpers bundle
 * the scroll, click and main-looper idling that the list and grid views need before their child
 * views exist.
 */
package ai.garravex.seedtech.jobs;

import static ai.garravex.seedtech.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import com.alibaba.fastjson.JSONArray;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.Commdity1Activity;
import ai.garravex.seedtech.activity.CommodityActivity;
import ai.garravex.seedtech.activity.Commodity_Plus_Activity;
import ai.garravex.seedtech.activity.Commodity_SoSh_Activity;
import ai.garravex.seedtech.activity.DetailsActivity;
import ai.garravex.seedtech.activity.ExitApplication;
import ai.garravex.seedtech.util.PreferenceUtil;
import backend.SeedServer;

/** C1–C5：商品目录、商品详情、下单选商品、渠道商品、分类与查询 */
@RunWith(RobolectricTestRunner.class)
public class CommodityTest {

	/**
	 * Obtained in setUp and stopped in tearDown; tests read its address for direct requests and
	 * edit its data through data() before launching a screen.
	 */
	private SeedServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
		// The picked-product map lives on a singleton rather than on an activity, so without this
		// the exact-set assertions in the c3 tests would see picks left over from an earlier test.
		ExitApplication.getInstance().clearCommodities();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 登录，返回应用保存的会话号 */
	private static String session() {
		// Logs in as a side effect, then reads back the session id the app stored under
		// "JSESSIONID"; the "" default only shows up if login stored nothing.
		login("zhangsan", "123456");
		return (String) PreferenceUtil.readValue(app(), "JSESSIONID", "");
	}

	/** 下单向导（AddOrderFragment2，直营）打开选商品界面的 Intent */
	private static Intent orderIntent() {
		// The extras copy what the order wizard sends. "UI" = "order" gives the screen the tap
		// dialogs and OK button the c3 tests rely on, and the cookie is rebuilt as "JSESSIONID="
		// plus the stored id.
		return new Intent(app(), Commdity1Activity.class).putExtra("UI", "order").putExtra("nameid", "1")
				.putExtra("cookie", "JSESSIONID=" + session()).putExtra("TAG", "b");
	}

	/** 等商品列表填好，滚到第 row 个分类，返回它排好版的商品网格 */
	private static GridView section(Activity screen, int row) {
		ListView list = (ListView) screen.findViewById(R.id.ccommdity_list);
		// The adapter is set after the server replies, so the wait needs both an adapter and at
		// least one laid-out row before anything is selected.
		until(() -> list.getAdapter() != null && list.getChildCount() > 0);
		// setSelection only requests a scroll; idling the main looper runs the layout pass that
		// creates the row views for the new position.
		list.setSelection(row);
		ShadowLooper.idleMainLooper();
		// ListView keeps children only for visible rows, so the child index is the row minus the
		// first visible position: after selecting row 1 with first visible position 1, the rice
		// grid is child 0.
		return (GridView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.commdity_gridview);
	}

	/** 像 DetailsFragment3 的 WebView 那样带会话 POST 详情网页 */
	private String page(String body, String cookie) throws Exception {
		// Sends the request straight to the detail page URL with the caller's cookie, and returns
		// the reply body as a string so tests can look for markup or the "nologin" answer.
		HttpURLConnection c = (HttpURLConnection) new URL(server.address() + "/item/itemdetail.html").openConnection();
		// setDoOutput makes HttpURLConnection send a POST; the body has to be written before
		// getInputStream, because reading the response is what sends the request.
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", cookie);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		// The reply is decoded as UTF-8, so Chinese product names compare equal to the test's
		// literals.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/**
	 * i is a child position in the grid, so this only reaches cells that are currently laid out.
	 */
	private static String cell(GridView grid, int i) {
		return text(grid.getChildAt(i), R.id.acommod_text_grid);
	}

	private static void tap(GridView grid, int i) {
		// Item position and row id are both given as i; idling afterwards lets the click's dialog
		// or state change happen before the test checks it.
		grid.performItemClick(grid.getChildAt(i), i, i);
		ShadowLooper.idleMainLooper();
	}

	private static HashSet<String> picked() {
		// Copies the key set, so later picks or the next setUp cannot change a set that an
		// assertion already holds.
		return new HashSet<String>(ExitApplication.getInstance().getCommodities().keySet());
	}

	@Test
	public void c1CatalogueTabsJumpToSectionsAndOpenDetails() {
		Activity main = login("zhangsan", "123456");
		click(main, R.id.main_commodity_btn);
		Commdity1Activity screen = next(Commdity1Activity.class);
		GridView corn = section(screen, 0);
		LinearLayout tabs = (LinearLayout) screen.findViewById(R.id.cmRadioGroup_content);
		// Four category tabs are built from the server's category list, and tab 1 is rice.
		assertEquals(4, tabs.getChildCount());
		assertEquals("水稻", text(tabs, 1));
		// 五个玉米品种都显示（补一个空格凑满两列）
		assertEquals(6, corn.getChildCount());
		assertEquals("京科968", cell(corn, 4));

		// Clicking a tab scrolls the list to that category's section, so the rice section becomes
		// the first visible row, as the next assertion checks.
		tabs.getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) screen.findViewById(R.id.ccommdity_list);
		assertEquals(1, list.getFirstVisiblePosition());
		assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
		// With first visible position 1, child 0 is the rice section, not corn.
		GridView rice = (GridView) list.getChildAt(0).findViewById(R.id.commdity_gridview);
		assertEquals("晶两优534", cell(rice, 1));

		// The click lands on the text view inside the cell; the detail screen gets the product id
		// through the "id" extra, here 202 for the second rice cell.
		rice.getChildAt(1).findViewById(R.id.acommod_text_grid).performClick();
		DetailsActivity details = next(DetailsActivity.class);
		assertEquals("202", details.getIntent().getStringExtra("id"));
	}

	@Test
	public void c2DetailShowsInfoImagesAttributesAndWebPage() throws Exception {
		String cookie = "JSESSIONID=" + session();
		DetailsActivity d = launch(DetailsActivity.class, new Intent().putExtra("id", "101").putExtra("cookie", cookie));
		// Detail fields arrive after a server reply, so the wait is on the name field before the
		// other labels are read.
		until(() -> text(d.getWindow().getDecorView(), R.id.details_textview1).equals("郑单958"));
		View page = d.getWindow().getDecorView();
		assertEquals("黄淮海夏玉米区", text(page, R.id.details_textview2));
		assertEquals("是", text(page, R.id.details_textview8));
		assertEquals("规格：1kg/袋", text(page, R.id.details_textview11));
		assertEquals("国审玉20000009", text(page, R.id.details_textview15));

		// Switches to the image tab; the thumbnails load asynchronously, so the wait covers both
		// cells and both drawables.
		click(d, R.id.de_rbt_orderif2);
		GridView images = (GridView) d.findViewById(R.id.details_gridview);
		until(() -> images.getChildCount() == 2
				&& ((ImageView) images.getChildAt(0).findViewById(R.id.item_details_gridimage)).getDrawable() != null
				&& ((ImageView) images.getChildAt(1).findViewById(R.id.item_details_gridimage)).getDrawable() != null);
		// The image view's tag holds the thumbnail URL, which is the image URL with ".110x110.jpg"
		// appended.
		assertEquals("http://img.shop.example/item/101_2.jpg.110x110.jpg",
				images.getChildAt(1).findViewById(R.id.item_details_gridimage).getTag());

		click(d, R.id.de_rbt_orderif3);
		LinearLayout attrs = (LinearLayout) d.findViewById(R.id.datails2_line);
		// The attribute tab adds one row per attribute; waiting for the third row's name ensures
		// all three are bound before the first is checked.
		until(() -> attrs.getChildCount() == 3 && text(attrs.getChildAt(2), R.id.detail2_textview1).equals("千粒重"));
		assertEquals("96天", text(attrs.getChildAt(0), R.id.detail2_textview2));

		click(d, R.id.de_rbt_orderif4);
		// 网页由 WebView 带会话直接 POST（本宿主不载入网页）：会话已给了 server 设置上的页面地址，服务器给出该商品的页面
		assertTrue(d.findViewById(R.id.details3_webview) != null);
		// CookieManager must hold the session for the same URL that page() posts to, otherwise the
		// WebView's request would reach the server without it.
		assertEquals(cookie, CookieManager.getInstance().getCookie(server.address() + "/item/itemdetail.html"));
		String html = page("item.id=101", cookie);
		assertTrue(html.contains("<h2>郑单958</h2>") && html.contains("生育期"));
		// A session id the server does not know gets the bare "nologin" reply instead of the page.
		assertEquals("nologin", page("item.id=101", "JSESSIONID=x"));
	}

	@Test
	public void c3PickedProductsGoIntoTheOrder() {
		Commdity1Activity screen = launch(Commdity1Activity.class, orderIntent());
		GridView corn = section(screen, 0);
		tap(corn, 0);
		awaitDialog("已将商品添加到订单中！");
		tap(corn, 3);
		GridView rice = section(screen, 1);
		tap(rice, 1);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ccommodity_ok_btn).getVisibility());
		click(screen, R.id.ccommodity_ok_btn);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		// Map keys are not the bare product ids: the second rice cell opens detail id 202 in c1
		// but is stored here as "2021".
		assertEquals(new HashSet<String>(Arrays.asList("1011", "1041", "2021")), picked());
		assertEquals("58.00", ExitApplication.getInstance().getCommodities().get("2021").getRetailPrice());
	}

	@Test
	public void c3TickingTwiceRemovesAndZeroPriceIsRefused() {
		Commdity1Activity screen = launch(Commdity1Activity.class, orderIntent());
		GridView corn = section(screen, 0);
		tap(corn, 0);
		awaitDialog("已将商品添加到订单中！");
		assertEquals(new HashSet<String>(Arrays.asList("1011")), picked());
		// A second tap on the same cell removes the product from the map instead of adding a
		// duplicate.
		tap(corn, 0);
		awaitDialog("已将商品从订单中取消！");
		assertTrue(picked().isEmpty());
		// 京科968 价格为 "0"
		tap(corn, 4);
		awaitDialog("此商品价格待定，不能添加！");
		assertTrue(picked().isEmpty());
	}

	@Test
	public void c4ChannelProducts() {
		// 渠道列表一行的“详情”按钮发出的 Intent
		Intent intent = new Intent().putExtra("id2", "2").putExtra("id1", "0").putExtra("index", "index")
				.putExtra("cookie", "JSESSIONID=" + session());
		// With these extras the screen lists the channel's products: three tabs and two corn
		// cells, against four tabs and six cells in c1.
		Commdity1Activity screen = launch(Commdity1Activity.class, intent);
		GridView corn = section(screen, 0);
		LinearLayout tabs = (LinearLayout) screen.findViewById(R.id.cmRadioGroup_content);
		assertEquals(3, tabs.getChildCount());
		assertEquals("小麦", text(tabs, 2));
		assertEquals(2, corn.getChildCount());
		assertEquals("浚单20", cell(corn, 1));
	}

	@Test
	public void c1c5EmptyCatalogueIsAskedForOnceMoreOnly() {
		String session = session();
		// Emptying the server's categories makes both screens receive an empty catalogue, which is
		// what sets off their one extra request.
		server.data().getJSONArray("categories").clear();
		launch(Commdity1Activity.class, new Intent().putExtra("index", session));
		launch(CommodityActivity.class, new Intent().putExtra("index", session).putExtra("name", ""));
		// A second of idling lets that extra request happen and leaves room for a further one, so
		// the exact count below also catches a third request.
		idleFor(1000);
		// 两屏各两个回复（头一次与再请求的一次），两屏都把每个回复记两行 json={…}
		assertEquals(8, ShadowLog.getLogsForTag("TAG").stream().filter(l -> l.msg.startsWith("json={")).count());
	}

	@Test
	public void c5OneCategoryTitlesTheRowAlreadyInTheLayout() {
		String session = session();
		JSONArray categories = server.data().getJSONArray("categories");
		// Removing every entry after index 0 leaves only the corn category, so one tab and one row
		// are expected.
		categories.subList(1, categories.size()).clear();
		CommodityActivity overview = launch(CommodityActivity.class,
				new Intent().putExtra("index", session).putExtra("name", "郑单"));
		LinearLayout tabs = (LinearLayout) overview.findViewById(R.id.mRadioGroup_content);
		until(() -> tabs.getChildCount() == 1);
		LinearLayout rows = (LinearLayout) overview.findViewById(R.id.commodity_liner);
		assertEquals("玉米", text(rows.getChildAt(0), R.id.ccommodity_name));
	}

	@Test
	public void c5SearchRefusesPunctuationAndShowsCategories() {
		Commodity_SoSh_Activity search = launch(Commodity_SoSh_Activity.class,
				new Intent().putExtra("index", session()));
		// "*" counts as punctuation: the search is refused and the field is emptied before a valid
		// name is typed.
		type(search, R.id.commodity_sosh_name, "郑单*");
		click(search, R.id.commodity_sosh_btn);
		awaitDialog("不允许输入标点符号");
		assertEquals("", ((EditText) search.findViewById(R.id.commodity_sosh_name)).getText().toString());
		type(search, R.id.commodity_sosh_name, "郑单");
		click(search, R.id.commodity_sosh_btn);
		CommodityActivity overview = next(CommodityActivity.class);
		assertEquals("郑单", overview.getIntent().getStringExtra("name"));
		LinearLayout tabs = (LinearLayout) overview.findViewById(R.id.mRadioGroup_content);
		// Categories load after a reply, so the wait is on the tab count; the row count then
		// matches it at four.
		until(() -> tabs.getChildCount() == 4);
		assertEquals("蔬菜", text(tabs, 3));
		LinearLayout rows = (LinearLayout) overview.findViewById(R.id.commodity_liner);
		assertEquals(4, rows.getChildCount());
		assertEquals("小麦", text(rows.getChildAt(2), R.id.ccommodity_name));
		// 第一页按名称查，只有郑单958；小麦那页是小麦的四个品种
		GridView found = productPage(overview, 0);
		assertEquals(1, found.getChildCount());
		assertEquals("郑单958", cell(found, 0));
		GridView wheat = productPage(overview, 2);
		assertEquals(4, wheat.getChildCount());
		assertEquals("烟农19", cell(wheat, 3));
		// Showing page 2 also marks tab 2 as selected.
		assertTrue(tabs.getChildAt(2).isSelected());

		ArrayList<String> titles = new ArrayList<String>(Arrays.asList("玉米", "水稻", "小麦", "蔬菜"));
		// The plus screen lists the titles it is given; clicking cell 2 returns RESULT_OK with
		// "index" 2, the position of the tapped title.
		Commodity_Plus_Activity plus = launch(Commodity_Plus_Activity.class,
				new Intent().putStringArrayListExtra("titleList", titles));
		GridView grid = (GridView) plus.findViewById(R.id.plus_gv_id);
		assertEquals("小麦", ((TextView) grid.getChildAt(2).findViewById(R.id.commodity_item_btn)).getText().toString());
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(plus).getResultCode());
		assertEquals(2, shadowOf(plus).getResultIntent().getIntExtra("index", -1));
	}

	@Test
	public void c5OrderModePagesListTheirCategory() {
		String cookie = "JSESSIONID=" + session();
		// 渠道单与直采单：第一页（i 等于 count）与其余各页都按本页的分类取商品
		for (String canal : new String[] { "canal", "" }) {
			CommodityActivity picker = launch(CommodityActivity.class, new Intent().putExtra("UI", "order")
					.putExtra("canal", canal).putExtra("nameid", "1").putExtra("region", "370102").putExtra("cookie", cookie));
			assertEquals("郑单958", cell(productPage(picker, 0), 0));
			// In both modes page 0 holds five corn products and page 1 four rice products.
			assertEquals(5, productPage(picker, 0).getChildCount());
			assertEquals(4, productPage(picker, 1).getChildCount());
		}
	}
}
