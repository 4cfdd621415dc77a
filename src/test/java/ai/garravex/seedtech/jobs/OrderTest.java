/*
 * Robolectric tests cover the order screens against a local SeedServer: paged lists, query, detail
 * with price edits, the direct and channel order wizards, the filter form, history, the standalone
 * submit page and the all-details page. Picker screens are handled by hand. opened() records the
 * starting intent in the static request, next() takes the new activity, and answer() passes the
 * picker's result back through receiveResult, because Robolectric does not return results itself.
 * orders() caches the logged-in main screen, so login runs once per test. Assertions check both
 * the rows on screen and the JSON the server stored, which last() reads.
 */
package ai.garravex.seedtech.jobs;

import static ai.garravex.seedtech.Jobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ai.garravex.seedtech.R;
import ai.garravex.seedtech.activity.*;
import ai.garravex.seedtech.bean.CommodityAdd;
import ai.garravex.seedtech.bean.NoCustomer;
import ai.garravex.seedtech.fragment.UnfinishedOrderFragment;
import ai.garravex.seedtech.util.PreferenceUtil;
import backend.SeedServer;

/** G1–G9：订单列表、查询、详情与改价、新增直采与渠道订单、查询表单、历史订单、单独的提交页、订单全部详情 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	private SeedServer server;
	/**
	 * Null until the first orders() call; JUnit makes a new instance for each test, so every test
	 * logs in once.
	 */
	private Activity main;
	/** 最近一次点开选择界面时 caller 发出的 Intent */
	private static Intent request;

	@Before
	public void setUp() throws Exception {
		server = server();
		// The app singleton keeps chosen commodities across screens, so it is cleared or an
		// earlier test's goods would appear in the wizard.
		ExitApplication.getInstance().clearCommodities();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void g1ListsPageWithThumbnailsAndStates() {
		OrderActivity orders = orders();
		PullToRefreshListView direct = list(orders, "straight_WW");
		// The first page of direct orders has ten rows; the newest order comes first.
		until(() -> count(direct) == 10);
		assertEquals("TO20240522000156", text(row(direct, 0), R.id.order_id));
		assertEquals("待付预售款付款中", text(row(direct, 0), R.id.order_list_state));
		// 两件商品的订单只有两格缩略图
		assertEquals(2, ((LinearLayout) row(direct, 2).findViewById(R.id.order_linear)).getChildCount());
		pullUp(direct);
		until(() -> count(direct) == 20);
		// Found by id, because paging decides where the order appears.
		View presale = row(direct, at(direct, "TO20240418000112"));
		assertEquals("待付预售余款", text(presale, R.id.order_list_state));
		assertEquals("3820.00", text(presale, R.id.order_list_money));
		LinearLayout thumbs = (LinearLayout) presale.findViewById(R.id.order_linear);
		ImageView first = (ImageView) thumbs.getChildAt(0).findViewById(R.id.order_imageview);
		// The image tag holds the item URL with a thumbnail size suffix appended.
		assertEquals("http://img.shop.example/item/101.png.110x110.png", first.getTag());
		assertEquals("52", text(thumbs.getChildAt(2), R.id.order_linnum));
		// The thumbnail loads asynchronously, so the test waits until the view has a drawable.
		until(() -> first.getDrawable() != null);

		// order_iv3 switches to the channel tab, which pages on its own in the same way.
		click(orders, R.id.order_iv3);
		PullToRefreshListView channel = list(orders, "canal_WW");
		until(() -> count(channel) == 10);
		pullUp(channel);
		until(() -> count(channel) == 20);
		View paid = row(channel, at(channel, "CO20240415009"));
		assertEquals("已付预售余款", text(paid, R.id.order_list_state));
		assertEquals("经销商", text(paid, R.id.order_type));
		assertEquals("4750.00", text(paid, R.id.order_list_money));

		// 网络断了：上拉拿到“网络问题”，列表仍是原来的 20 行
		server.stop();
		pullUpAndWait(channel);
		assertEquals(20, count(channel));
	}

	@Test
	public void g2QueryByIdAndStatus() {
		// all1_ivss opens the query form; OdQe_text1 picks a status, and the typed text filters by
		// order id.
		click(orders(), R.id.all1_ivss);
		OrderQueryActivity query = next(OrderQueryActivity.class);
		type(query, R.id.OdQe_edittext, "202405");
		click(query, R.id.OdQe_text1);
		click(query, R.id.OdQe_button);
		// Submitting closes the form and starts a new OrderActivity with the filter applied.
		assertTrue(query.isFinishing());
		PullToRefreshListView found = list(next(OrderActivity.class), "straight_WW");
		until(() -> count(found) == 2);
		assertEquals("TO20240520000151", text(row(found, 0), R.id.order_id));
		assertEquals("TO20240510000128", text(row(found, 1), R.id.order_id));
		assertEquals("待付款", text(row(found, 1), R.id.order_list_state));
	}

	@Test
	public void g3DetailTabsAndPriceSave() {
		PullToRefreshListView direct = list(orders(), "straight_WW");
		until(() -> count(direct) == 10);
		int i = at(direct, "TO20240517000145");
		// Position i + 1 accounts for the header row at position 0 of the refreshable list.
		direct.getRefreshableView().performItemClick(row(direct, i), i + 1, i + 1);
		OrderInfo1Activity info = next(OrderInfo1Activity.class);
		// The modify-and-save button is visible on this detail screen.
		assertEquals(View.VISIBLE, info.findViewById(R.id.all_xgqd).getVisibility());
		until(() -> text(info, R.id.order1_num_text).equals("TO20240517000145"));
		assertEquals("周敏", text(info, R.id.order1_name_text));
		assertEquals("是", text(info, R.id.order1_top_text));
		((RadioGroup) info.findViewById(R.id.Radio_group)).check(R.id.rbt_orderif2);
		ShadowLooper.idleMainLooper();
		ListView items = (ListView) info.findViewById(R.id.shop_blurb);
		until(() -> n(items) == 2);
		assertEquals(View.VISIBLE, items.getVisibility());
		assertEquals("￥1220.00", text(info, R.id.oder_money_tv));
		ListView history = (ListView) info.findViewById(R.id.orderForStatus1);
		until(() -> n(history) == 6);
		assertEquals("付款异常", text(history.getAdapter().getView(5, null, history), R.id.orderStatus));

		// 线上订单（付款异常）也可改价。改第二行（浚单20）的价：按行的位置存、按位置读出
		items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
		Channel_Modify3_Activity price = opened(Channel_Modify3_Activity.class);
		assertEquals("25.00", text(price, R.id.channel_modify3_money));
		type(price, R.id.channel_modify3_money, "22.5");
		click(price, R.id.channel_modify3_ok);
		// Hands the new price back to the detail screen, and all_xgqd then sends the save.
		answer(info, price);
		click(info, R.id.all_xgqd);
		// Index 13 in the server's direct orders is the order being edited; its id is checked
		// first to guard that assumption.
		JSONObject order = server.data().getJSONArray("directOrders").getJSONObject(13);
		assertEquals("TO20240517000145", order.getString("id"));
		// The saved amount drops by 50.00 from the displayed 1220.00; only the second line's price
		// changes, and the first line keeps its price.
		until(() -> "1170.00".equals(order.getString("amount")));
		assertEquals("22.50", order.getJSONArray("items").getJSONObject(1).getString("price"));
		assertEquals("18.00", order.getJSONArray("items").getJSONObject(0).getString("price"));

		// 只读的 OrderInfoActivity：按 co.id 取渠道订单
		OrderInfoActivity readOnly = launch(OrderInfoActivity.class, new Intent().putExtra("co.id", "CO20240308004")
				.putExtra("url", "https://api.shop.example/order/coshow.html").putExtra("ordertype", "canal_WW")
				.putExtra("cookie", cookie()));
		until(() -> text(readOnly, R.id.order1_name_text).equals("郑州中原丰收种业有限公司")
				&& text(readOnly, R.id.oder_money2_tv).equals("￥2500.00"));
	}

	@Test
	public void g3TwoEditedPricesBothShow() {
		PullToRefreshListView direct = list(orders(), "straight_WW");
		until(() -> count(direct) == 10);
		int i = at(direct, "TO20240517000145");
		direct.getRefreshableView().performItemClick(row(direct, i), i + 1, i + 1);
		OrderInfo1Activity info = next(OrderInfo1Activity.class);
		((RadioGroup) info.findViewById(R.id.Radio_group)).check(R.id.rbt_orderif2);
		ListView items = (ListView) info.findViewById(R.id.shop_blurb);
		until(() -> n(items) == 2);
		for (int line = 0; line < 2; line++) {
			items.performItemClick(items.getAdapter().getView(line, null, items), line, line);
			Channel_Modify3_Activity price = opened(Channel_Modify3_Activity.class);
			// 价格框只收数：多敲的“元”进不去
			keyIn(price, R.id.channel_modify3_money, "1" + line + ".5元");
			click(price, R.id.channel_modify3_ok);
			answer(info, price);
		}
		// 改过两行后第一行仍显示它改过的价
		assertEquals("10.5/包", text(items.getAdapter().getView(0, null, items), R.id.order2_prive_text));
	}

	@Test
	public void g3HistoryShowsOnceAfterTheTabComesBack() {
		OrderInfoActivity info = launch(OrderInfoActivity.class, new Intent().putExtra("co.id", "CO20240308004")
				.putExtra("url", "https://api.shop.example/order/coshow.html").putExtra("ordertype", "canal_WW")
				.putExtra("cookie", cookie()));
		RadioGroup tabs = (RadioGroup) info.findViewById(R.id.Radio_group);
		tabs.check(R.id.rbt_orderif3);
		// The third tab loads seven history entries on its first visit.
		until(() -> n((ListView) info.findViewById(R.id.orderForStatus1)) == 7);
		tabs.check(R.id.rbt_orderif1);
		// Leaving and coming back reloads the tab; the count must stay at seven, not grow to
		// fourteen.
		tabs.check(R.id.rbt_orderif3);
		ListView history = (ListView) info.findViewById(R.id.orderForStatus1);
		until(() -> n(history) > 0);
		// Checked after the first non-zero count, so a duplicate append would show up as more than
		// seven.
		assertEquals(7, n(history));
	}

	@Test
	public void g4NewDirectOrderShowsInTheList() {
		click(orders(), R.id.all1_ivtj);
		Order_Add_Straight_Activity add = next(Order_Add_Straight_Activity.class);
		// Opens the customer picker from the first wizard page and records its request for
		// answer().
		Order_Custimer_Sosh_Activity customers = open(add, R.id.add_order1_name, Order_Custimer_Sosh_Activity.class);
		customers.onWindowFocusChanged(true);
		ListView found = (ListView) customers.findViewById(R.id.soho_order_cusrimer_lv);
		type(customers, R.id.soho_order_cusrimer_phone, "1386");
		click(customers, R.id.soho_order_cusrimer_btn);
		until(() -> n(found) == 1);
		// 两栏都清空再查：只有提示，列表不留旧行
		type(customers, R.id.soho_order_cusrimer_phone, "");
		click(customers, R.id.soho_order_cusrimer_btn);
		assertShowsItsData(found);
		// 再按姓名查：上一次的电话不再跟着发
		type(customers, R.id.soho_order_cusrimer_name, "赵丽");
		click(customers, R.id.soho_order_cusrimer_btn);
		until(() -> found.getAdapter().getCount() == 1 && found.getAdapter().getItem(0) != null
				&& text(found.getAdapter().getView(0, null, found), R.id.contract_soho_item_tv).equals("18766021593 赵丽"));
		found.performItemClick(null, 0, 0);
		answer(add, customers);
		assertEquals("赵丽 18766021593", text(add, R.id.add_order1_name));
		click(add, R.id.add_order1_ok);

		// Two goods from the first section, cells 0 and 3, give a total of 5600.00.
		pickProducts(add, 0, 0, 3);
		ListView lines = (ListView) add.findViewById(R.id.add_order2_lv);
		assertEquals("5600.00", text(add, R.id.add_order2_money));
		// 数量框只收整数：2.5 进去是 25
		setQuantity(add, lines, "1041", "2.5");
		// After the edit, the total is recomputed from the lines and shown without two-decimal
		// formatting.
		assertEquals("3350.0", text(add, R.id.add_order2_money));
		click(add, R.id.add_order2_ok);

		assertEquals("赵丽", text(add, R.id.add_order3_name));
		type(add, R.id.add_order3_xxaddress, "文化东路社区8号楼2单元");
		type(add, R.id.add_order3_remarks, "周末送货");
		// Chooses offline payment, which is stored as payMode "2".
		click(add, R.id.add_order3_Offline);
		click(add, R.id.add_order3_ok);
		// The wizard closes itself once the server has accepted the order.
		until(add::isFinishing);
		// The saved order is the last one in the server's store, and it records the buyer id, not
		// the name.
		JSONObject stored = last("directOrders");
		assertEquals("7", stored.getString("buyer"));
		assertEquals("2", stored.getString("payMode"));
		assertEquals("周末送货", stored.getString("remark"));
		assertEquals("370102001001", stored.getString("regionId"));

		// Reopening order management shows the new order first, with the awaiting-review state.
		PullToRefreshListView direct = list(orders(), "straight_WW");
		until(() -> count(direct) == 10);
		View row = row(direct, 0);
		assertEquals(stored.getString("id"), text(row, R.id.order_id));
		assertEquals("3350.00", text(row, R.id.order_list_money));
		assertEquals("待业务审核", text(row, R.id.order_list_state));
		// The row's thumbnails and counts must match the stored skuId:qty pairs in the same order.
		assertItems(row, stored, "1011:100", "1041:25");
	}

	@Test
	public void g4BackFromTheSubmitPageSavesTheLastChoice() {
		click(orders(), R.id.all1_ivtj);
		Order_Add_Straight_Activity add = next(Order_Add_Straight_Activity.class);
		// Two passes through the wizard; the first goes back from the submit page, and the second
		// submits.
		for (String name : new String[] { "赵丽", "马超" }) {
			Order_Custimer_Sosh_Activity customers = open(add, R.id.add_order1_name, Order_Custimer_Sosh_Activity.class);
			customers.onWindowFocusChanged(true);
			ListView found = (ListView) customers.findViewById(R.id.soho_order_cusrimer_lv);
			type(customers, R.id.soho_order_cusrimer_name, name);
			click(customers, R.id.soho_order_cusrimer_btn);
			until(() -> n(found) == 1);
			found.performItemClick(null, 0, 0);
			answer(add, customers);
			click(add, R.id.add_order1_ok);
			// The two passes pick different goods, so the stored skuId shows which pass was saved.
			pickProducts(add, 0, "赵丽".equals(name) ? 0 : 3);
			click(add, R.id.add_order2_ok);
			type(add, R.id.add_order3_xxaddress, name + "家");
			if ("赵丽".equals(name)) {
				// all_iv on the submit page goes back through the wizard, so the second pass
				// starts from the first step again.
				click(add, R.id.all_iv);
			}
		}
		click(add, R.id.add_order3_ok);
		until(add::isFinishing);
		JSONObject stored = last("directOrders");
		// 第二遍选的客户、地址与商品，而不是第一遍的
		assertEquals("13 马超 马超家 1041", stored.getString("buyer") + " " + stored.getString("consignee") + " "
				+ stored.getString("address") + " " + stored.getJSONArray("items").getJSONObject(0).getString("skuId"));
	}

	@Test
	public void g5BackFromTheGoodsPageSavesTheLastChoice() {
		OrderActivity orders = orders();
		click(orders, R.id.order_iv3);
		click(orders, R.id.all1_ivtj);
		Order_Add_Canal_Activity add = next(Order_Add_Canal_Activity.class);
		// Two passes with dealer rows 0 and 2; in this wizard the recipient page comes before the
		// goods page.
		for (int dealer : new int[] { 0, 2 }) {
			Contract_sosh_Activity dealers = open(add, R.id.add_order1_name, Contract_sosh_Activity.class);
			dealers.onWindowFocusChanged(true);
			ListView found = (ListView) dealers.findViewById(R.id.contract_soho_lv);
			// The dealer picker loads all thirteen dealers without a search.
			until(() -> n(found) == 13);
			found.performItemClick(null, dealer, dealer);
			answer(add, dealers);
			click(add, R.id.add_order1_ok);
			type(add, R.id.add_order3_remarks, "备注" + dealer);
			click(add, R.id.add_order3_ok);
			pickProducts(add, dealer == 0 ? 0 : 1, dealer == 0 ? 0 : 1);
			if (dealer == 0) {
				// Only the first pass goes back from the goods page, so the second pass is the one
				// submitted there.
				click(add, R.id.all_iv);
			}
		}
		// In the channel wizard the goods page's OK is the final submit, and it reopens
		// OrderActivity.
		click(add, R.id.add_order2_ok);
		awaitNext(OrderActivity.class);
		JSONObject stored = last("channelOrders");
		// 第二遍选的渠道商、收货人、备注与商品，而不是第一遍的
		assertEquals("3 张海涛 备注2 2021", stored.getString("buyer") + " " + stored.getString("consignee") + " "
				+ stored.getString("remark") + " " + stored.getJSONArray("items").getJSONObject(0).getString("skuId"));
	}

	@Test
	public void g4AndG5SaveRepliesAfterLeavingOpenNothing() {
		OrderActivity orders = orders();
		click(orders, R.id.all1_ivtj);
		ActivityController<Order_Add_Straight_Activity> direct = opening(Order_Add_Straight_Activity.class);
		Order_Custimer_Sosh_Activity customers = open(direct.get(), R.id.add_order1_name, Order_Custimer_Sosh_Activity.class);
		customers.onWindowFocusChanged(true);
		type(customers, R.id.soho_order_cusrimer_name, "赵丽");
		click(customers, R.id.soho_order_cusrimer_btn);
		until(() -> n((ListView) customers.findViewById(R.id.soho_order_cusrimer_lv)) == 1);
		((ListView) customers.findViewById(R.id.soho_order_cusrimer_lv)).performItemClick(null, 0, 0);
		answer(direct.get(), customers);
		click(direct.get(), R.id.add_order1_ok);
		pickProducts(direct.get(), 0, 0);
		click(direct.get(), R.id.add_order2_ok);
		type(direct.get(), R.id.add_order3_xxaddress, "赵丽家");
		// The store size before the submit lets the test detect that the server saved the order
		// after the screen was gone.
		int saved = server.data().getJSONArray("directOrders").size();
		// 服务器拿到 data 的锁才答：锁着它提交，回复到达前用户已离开向导
		synchronized (server.data()) {
			click(direct.get(), R.id.add_order3_ok);
			direct.pause().stop().destroy();
		}
		// 订单已存，回复不再打开什么，也不崩溃
		until(() -> server.data().getJSONArray("directOrders").size() > saved);

		click(orders, R.id.order_iv3);
		click(orders, R.id.all1_ivtj);
		ActivityController<Order_Add_Canal_Activity> canal = opening(Order_Add_Canal_Activity.class);
		Contract_sosh_Activity dealers = open(canal.get(), R.id.add_order1_name, Contract_sosh_Activity.class);
		dealers.onWindowFocusChanged(true);
		until(() -> n((ListView) dealers.findViewById(R.id.contract_soho_lv)) == 13);
		((ListView) dealers.findViewById(R.id.contract_soho_lv)).performItemClick(null, 0, 0);
		answer(canal.get(), dealers);
		click(canal.get(), R.id.add_order1_ok);
		click(canal.get(), R.id.add_order3_ok);
		pickProducts(canal.get(), 0, 0);
		int channelSaved = server.data().getJSONArray("channelOrders").size();
		synchronized (server.data()) {
			click(canal.get(), R.id.add_order2_ok);
			canal.pause().stop().destroy();
		}
		until(() -> server.data().getJSONArray("channelOrders").size() > channelSaved);
		// Gives the channel reply time to be handled before the test checks that nothing was
		// started.
		idleFor(500);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void g4CustomerPickerTakesDigitsAndFiltersTheFormsList() {
		Order_Custimer_Sosh_Activity customers = launch(Order_Custimer_Sosh_Activity.class,
				new Intent().putExtra("cookie", cookie()));
		customers.onWindowFocusChanged(true);
		android.widget.TextView phone = (android.widget.TextView) customers.findViewById(R.id.soho_order_cusrimer_phone);
		// 电话只收数字："-" 被挡下
		assertEquals("18253197", String.valueOf(((android.text.method.NumberKeyListener) phone.getKeyListener())
				.filter("1825-3197", 0, 9, new android.text.SpannedString(""), 0, 0)));
		// 订单查询表单打开的模式：按输入的姓名、电话查
		type(customers, R.id.soho_order_cusrimer_name, "吴刚");
		type(customers, R.id.soho_order_cusrimer_phone, "1359");
		click(customers, R.id.soho_order_cusrimer_btn);
		ListView found = (ListView) customers.findViewById(R.id.soho_order_cusrimer_lv);
		until(() -> n(found) > 0);
		assertEquals(1, n(found));

		// 名字带标点被挡下后，点省份照样弹出省份
		type(customers, R.id.soho_order_cusrimer_name, "吴%刚");
		click(customers, R.id.soho_order_cusrimer_btn);
		click(customers, R.id.soho_contract_shengfen);
		until(() -> shadowOf(app()).getLatestPopupWindow() != null);
		// 连不上服务器时再查：列表跟着回复（空），不留旧行
		server.stop();
		// The current adapter is kept so the wait below can detect when the failed reply replaces
		// it.
		ListAdapter before = found.getAdapter();
		click(customers, R.id.soho_order_cusrimer_btn);
		until(() -> found.getAdapter() != before);
		assertShowsItsData(found);
		assertEquals(0, n(found));
	}

	/** 新增直采订单选客户（签到模式）：连不上服务器时不崩，列表空着 */
	@Test
	public void g4CustomerPickerSurvivesANetworkFailure() {
		Order_Custimer_Sosh_Activity customers = launch(Order_Custimer_Sosh_Activity.class,
				new Intent().putExtra("cookie", cookie()).putExtra("order", "sign"));
		customers.onWindowFocusChanged(true);
		server.stop();
		type(customers, R.id.soho_order_cusrimer_name, "吴刚");
		click(customers, R.id.soho_order_cusrimer_btn);
		// The newest dialog at this point is the loading dialog; it must close when the request
		// fails.
		Dialog loading = ShadowDialog.getLatestDialog();
		until(() -> !loading.isShowing());
		assertEquals(0, n((ListView) customers.findViewById(R.id.soho_order_cusrimer_lv)));
	}

	@Test
	public void g5NewChannelOrderShowsInTheChannelTab() {
		// 经查询页回来的订单管理不带 index（会话在 cookie 里）
		click(orders(), R.id.all1_ivss);
		click(next(OrderQueryActivity.class), R.id.OdQe_button);
		OrderActivity orders = next(OrderActivity.class);
		click(orders, R.id.order_iv3);
		click(orders, R.id.all1_ivtj);
		Order_Add_Canal_Activity add = next(Order_Add_Canal_Activity.class);
		Contract_sosh_Activity dealers = open(add, R.id.add_order1_name, Contract_sosh_Activity.class);
		dealers.onWindowFocusChanged(true);
		ListView found = (ListView) dealers.findViewById(R.id.contract_soho_lv);
		// Thirteen dealers before the search; the name fragment leaves two.
		until(() -> n(found) == 13);
		type(dealers, R.id.soho_contract_name, "青岛");
		click(dealers, R.id.soho_contract_btn);
		until(() -> n(found) == 2);
		found.performItemClick(null, 0, 0);
		answer(add, dealers);
		assertEquals("青岛海润农资贸易有限公司", text(add, R.id.add_order1_name));
		click(add, R.id.add_order1_ok);

		// 收货：联系人、电话、地址带出来；另选济南市历下区，写备注
		assertEquals("张海涛", text(add, R.id.add_order3_name));
		assertEquals("山东省青岛市市南区", text(add, R.id.add_order3_address));
		click(add, R.id.add_order3_parent);
		// Picks a city in the first grid, then a district in the second grid, which fills only
		// after the city is chosen.
		region(add, R.id.add_order3_gv, "济南市");
		click(add, R.id.add_order3_parent1);
		region(add, R.id.add_order3_gv1, "历下区");
		type(add, R.id.add_order3_remarks, "请在周五前送到");
		click(add, R.id.add_order3_ok);

		// One good from section 0 and one from section 1, totalling 8600.00 at retail prices.
		pickProducts(add, 0, 0);
		pickProducts(add, 1, 1);
		ListView lines = (ListView) add.findViewById(R.id.add_order2_lv);
		assertEquals("8600.00", text(add, R.id.add_order2_money));
		// 渠道单按零售价：改郑单958（有促销价）的数量，金额仍与各行相符
		setQuantity(add, lines, "1011", "60");
		// The channel total is recomputed from the retail or promotion price of each line after
		// the quantity change.
		assertEquals("7480.0", text(add, R.id.add_order2_money));
		click(add, R.id.add_order2_ok);
		OrderActivity shown = awaitNext(OrderActivity.class);
		assertTrue(add.isFinishing());

		JSONObject stored = last("channelOrders");
		// The stored buyer is the chosen dealer's id, and the region id is the district picked
		// above.
		assertEquals("3", stored.getString("buyer"));
		assertEquals("0", stored.getString("seller"));
		assertEquals("370102", stored.getString("regionId"));
		assertEquals("请在周五前送到", stored.getString("remark"));
		PullToRefreshListView channel = list(shown, "canal_WW");
		until(() -> count(channel) == 10);
		View row = row(channel, 0);
		assertEquals(stored.getString("id"), text(row, R.id.order_id));
		assertEquals("7480.00", text(row, R.id.order_list_money));
		assertItems(row, stored, "1011:60", "2021:100");
	}

	@Test
	public void g6FilterFormReturnsToTheOrderList() {
		String session = session();
		Order_SoSh_Activity form = launch(Order_SoSh_Activity.class, new Intent().putExtra("order", "straight_WW")
				.putExtra("cookie", "JSESSIONID=" + session).putExtra("index", session));
		form.onWindowFocusChanged(true);
		// DatePicker months start at 0, so month 4 is the fifth month; the field shows the chosen
		// day as a dashed date string.
		date(form, R.id.order_sosh_start, 4, 1);
		date(form, R.id.order_sosh_end, 4, 31);
		assertEquals("2024-05-01", text(form, R.id.order_sosh_start));
		click(form, R.id.order_sosh_parent);
		ListView states = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		// The third row of the state popup is chosen by clicking its item_ll.
		states.getAdapter().getView(2, null, new FrameLayout(app())).findViewById(R.id.item_ll).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("待发货", text(form, R.id.order_sosh_state));

		Order_Custimer_Sosh_Activity customers = open(form, R.id.order_sosh_name, Order_Custimer_Sosh_Activity.class);
		customers.onWindowFocusChanged(true);
		click(customers, R.id.soho_order_cusrimer_btn);
		ListView found = (ListView) customers.findViewById(R.id.soho_order_cusrimer_lv);
		// An empty search lists all fourteen customers; row 12 is the one whose id should be sent.
		until(() -> n(found) == 14);
		found.performItemClick(null, 12, 12);
		answer(form, customers);
		assertEquals("13605319457 马超", text(form, R.id.order_sosh_name));

		click(form, R.id.order_sosh_btn);
		OrderActivity orders = next(OrderActivity.class);
		Intent sent = orders.getIntent();
		assertEquals("2024-05-31", sent.getStringExtra("endTime"));
		// The name extra carries the customer id, not the text shown in the field.
		assertEquals("13", sent.getStringExtra("name"));
		assertEquals("待发货", sent.getStringExtra("state"));
		// indexs 0 selects the direct-order tab of the list that opens.
		assertEquals(0, sent.getIntExtra("indexs", -1));
		until(() -> count(list(orders, "straight_WW")) > 0);
		assertEquals("TO20240322000103", text(row(list(orders, "straight_WW"), 0), R.id.order_id));
	}

	@Test
	public void g7HistoryPagesAndOpensTheDetail() {
		String cookie = cookie();
		// 第二行的订单（TO20240311000058）没有商品
		server.data().getJSONArray("directOrders").getJSONObject(28).getJSONArray("items").clear();
		PullToRefreshListView list = history("straight_LS", cookie);
		until(() -> count(list) == 10);
		// 它的行再用给有两件商品的第一行
		View reused = rows(list).getView(0, row(list, 1), list.getRefreshableView());
		assertEquals(2, ((LinearLayout) reused.findViewById(R.id.order_linear)).getChildCount());
		assertEquals("TO20240315000101", text(row(list, 0), R.id.order_id));
		assertEquals("已取消", text(row(list, 1), R.id.order_list_state));
		pullUp(list);
		// The second history page adds two more orders, for twelve in all.
		until(() -> count(list) == 12);
		// Position 1 is the first order, because the header row takes position 0.
		list.getRefreshableView().performItemClick(row(list, 0), 1, 1);
		OrderInfo1Activity info = next(OrderInfo1Activity.class);
		until(() -> text(info, R.id.order1_num_text).equals("TO20240315000101"));
		assertEquals("吴刚", text(info, R.id.order1_name_text));

		PullToRefreshListView channels = history("canal_LS", cookie);
		until(() -> count(channels) == 10);
		channels.getRefreshableView().performItemClick(row(channels, 0), 1, 1);
		OrderInfo1Activity coInfo = next(OrderInfo1Activity.class);
		until(() -> text(coInfo, R.id.order1_num_text).equals("CO20240312003"));
		assertEquals("济南丰登农资有限公司", text(coInfo, R.id.order1_name_text));

		// 连不上服务器时上拉：不把上一页再接一遍
		server.stop();
		pullUpAndWait(channels);
		assertEquals(10, count(channels));
	}

	@Test
	public void g8StandaloneSubmitSavesADirectOrder() {
		ArrayList<CommodityAdd> goods = new ArrayList<CommodityAdd>(JSON.parseArray("[{\"skuId\":\"3011\",\"skuName\":"
				+ "\"济麦22 25kg/袋\",\"skuUnits\":\"袋\",\"retailPrice\":\"95.00\",\"retailPromotionPrice\":\"90.00\"}]",
				CommodityAdd.class));
		// Positional customer fields in the order AddOrderTjActivity reads them, the buyer id "13"
		// among them.
		String[] customer = { "马超", "13605319457", "", "2", "370102001001", "山东省济南市历下区解放路街道文化东路社区", "1",
				"13", "1" };
		AddOrderTjActivity submit = launch(AddOrderTjActivity.class, new Intent().putExtra("cookie", cookie())
				.putExtra("money", "1800.00").putExtra("arrays", customer).putParcelableArrayListExtra("list", goods)
				.putExtra("counts", new int[] { 20 }));
		assertEquals("马超", text(submit, R.id.aadd_order3_name));
		assertEquals("山东省济南市历下区解放路街道文化东路社区", text(submit, R.id.aadd_order3_address));
		type(submit, R.id.aadd_order3_xxaddress, "文化东路社区2号楼");
		click(submit, R.id.aadd_order3_ok);
		// Peeked first so the next started activity is only taken once it exists.
		until(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(Order_Audit_Straight_Activity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		JSONObject stored = last("directOrders");
		assertEquals("13", stored.getString("buyer"));
		assertEquals("1800.00", stored.getString("amount"));
		assertEquals("文化东路社区2号楼", stored.getString("address"));
		// The stored line price is the promotion price, not the retail one.
		assertEquals("90.00", stored.getJSONArray("items").getJSONObject(0).getString("price"));
	}

	@Test
	public void g9AllDetailsRequestsTheOrder() throws Exception {
		String url = "https://api.shop.example/order/toshow.html?to.id=";
		launch(OrderAllDetailsActivity.class, new Intent().putExtra("cookie", cookie()).putExtra("url", url + "TO20240315000101"));
		// Sleeping, then idling once, handles the reply; a known order must raise no dialog.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertTrue(dialog() == null);
		launch(OrderAllDetailsActivity.class, new Intent().putExtra("cookie", cookie()).putExtra("url", url + "TO0"));
		// An id the server does not know brings up the wrong-input dialog.
		until(() -> dialog() != null && String.valueOf(shadowOf(dialog()).getTitle()).contains("输入有误"));
	}

	@Test
	public void g9AllDetailsShowsFieldsAndLists() {
		Activity details = launch(OrderAllDetailsActivity.class, new Intent().putExtra("cookie", cookie())
				.putExtra("url", "https://api.shop.example/order/toshow.html?to.id=TO20240409000109"));
		until(() -> text(details, R.id.all_details_id).equals("TO20240409000109"));
		assertEquals("马超", text(details, R.id.all_details_name));
		assertEquals("线上支付", text(details, R.id.all_details_pay));
		assertEquals("中通快递", text(details, R.id.all_details_company));
		ListView items = (ListView) details.findViewById(R.id.all_details_item_lv);
		// The page fills its lists from the reply; two items, and a subtotal on the second line.
		assertEquals(2, n(items));
		assertEquals("675.00 元", text(items.getAdapter().getView(1, null, items), R.id.channdel_item_xiaoji));
		ListView history = (ListView) details.findViewById(R.id.all_details_state_lv);
		// Eight status entries, the last of them delivery in progress.
		assertEquals(8, n(history));
		assertEquals("配送中", text(history.getAdapter().getView(7, null, history), R.id.orderStatus));
	}

	// ---------- 帮助 ----------

	/** 主菜单 → 订单管理 */
	private OrderActivity orders() {
		// Logs in only on the first call; later calls reuse the main screen and tap its order
		// button again.
		if (main == null) {
			main = login("zhangsan", "123456");
		}
		click(main, R.id.main_order_btn);
		return next(OrderActivity.class);
	}

	/** 历史订单（OrderDetailsActivity，order 为 straight_LS 或 canal_LS）的列表 */
	private static PullToRefreshListView history(String order, String cookie) {
		// Launches OrderDetailsActivity with only the order type and cookie, then returns its list
		// view.
		Activity screen = launch(OrderDetailsActivity.class, new Intent().putExtra("order", order).putExtra("cookie", cookie));
		return (PullToRefreshListView) screen.findViewById(R.id.order_details_lv);
	}

	private static String session() {
		login("zhangsan", "123456");
		// Logs in again and reads the session id that login stored in preferences.
		return (String) PreferenceUtil.readValue(app(), "JSESSIONID", "");
	}

	private static String cookie() {
		// The cookie extra is the session id in header form, as the screens expect.
		return "JSESSIONID=" + session();
	}

	/** 订单管理的一页（straight_WW 或 canal_WW）的列表 */
	private static PullToRefreshListView list(FragmentActivity activity, String order) {
		// Idling lets the ViewPager attach its fragments before they are searched.
		ShadowLooper.idleMainLooper();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// The two tabs are told apart by the order argument each fragment was created with.
			if (f instanceof UnfinishedOrderFragment && order.equals(f.getArguments().getString("order"))) {
				return (PullToRefreshListView) f.getView().findViewById(R.id.customer_lv);
			}
		}
		throw new AssertionError("no list " + order);
	}

	/** 订单号为 id 的行 */
	private static int at(PullToRefreshListView list, String id) {
		// Linear scan over the rows loaded so far; an id that is not present fails with an
		// AssertionError.
		for (int i = 0; i < count(list); i++) {
			if (id.equals(text(row(list, i), R.id.order_id))) {
				return i;
			}
		}
		throw new AssertionError("no row " + id);
	}

	/** 点 caller 的 id 打开的选择界面 */
	private static <T extends Activity> T open(Activity caller, int id, Class<T> type) {
		click(caller, id);
		return opened(type);
	}

	private static <T extends Activity> T opened(Class<T> type) {
		// Peeked rather than taken, so next() can still find the started activity, and answer()
		// can later match this exact intent.
		request = shadowOf(app()).peekNextStartedActivity();
		return next(type);
	}

	/** 把选择界面 picked 的结果交回发起请求的 caller */
	private static void answer(Activity caller, Activity picked) {
		// receiveResult needs the intent recorded in request, and idling lets the caller handle
		// the result.
		shadowOf(caller).receiveResult(request, shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** 选商品（C3）：第 section 个分类里的第 cells 个商品，确定后回到向导 */
	private static void pickProducts(Activity wizard, int section, int... cells) {
		Commdity1Activity screen = open(wizard, R.id.add_order2_btn1, Commdity1Activity.class);
		ListView list = (ListView) screen.findViewById(R.id.ccommdity_list);
		// Waits until the category list has an adapter and at least one laid-out child.
		until(() -> list.getAdapter() != null && list.getChildCount() > 0);
		// Scrolls the section into view so that its row is laid out.
		list.setSelection(section);
		ShadowLooper.idleMainLooper();
		// getChildAt counts from the first visible position, so the section index is offset by it.
		GridView grid = (GridView) list.getChildAt(section - list.getFirstVisiblePosition()).findViewById(R.id.commdity_gridview);
		for (int cell : cells) {
			grid.performItemClick(grid.getChildAt(cell), cell, cell);
			// Each tap adds the good and shows a confirmation dialog, which must be dismissed
			// before the next tap.
			awaitDialog("已将商品添加到订单中！").dismiss();
		}
		click(screen, R.id.ccommodity_ok_btn);
		// The selection screen's OK sets the result that answer() hands to the wizard.
		answer(wizard, screen);
	}

	/** 向导商品表里 skuId 那一行改数量（Channel_Modify1_Activity） */
	private static void setQuantity(Activity wizard, ListView lines, String skuId, String qty) {
		int i = 0;
		// Finds the line whose skuId matches, by position in the wizard's adapter.
		while (!skuId.equals(((CommodityAdd) lines.getAdapter().getItem(i)).getSkuId())) {
			i++;
		}
		lines.performItemClick(null, i, i);
		Channel_Modify1_Activity edit = opened(Channel_Modify1_Activity.class);
		// keyIn goes through the quantity field's filter, so only the accepted characters arrive.
		keyIn(edit, R.id.channel_modify1_count, qty);
		click(edit, R.id.channel_modify1_ok);
		answer(wizard, edit);
	}

	/** 等地区格子填好，点名为 name 的一格 */
	private static void region(Activity activity, int gridId, String name) {
		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(gridId);
		// The region grid fills from a reply, so the test waits for at least one cell first.
		until(() -> n(grid) > 0);
		int i = 0;
		while (!name.equals(((NoCustomer) grid.getAdapter().getItem(i)).getAddress())) {
			i++;
		}
		grid.performItemClick(null, i, i);
		ShadowLooper.idleMainLooper();
	}

	/** 点日期框，在日期对话框里选 2024 年 month 月（从 0 起）day 日，确定 */
	private static void date(Activity form, int field, int month, int day) {
		click(form, field);
		// The date field opens an AlertDialog holding the picker, and dialog() returns it.
		AlertDialog picker = dialog();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(2024, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** 存下的订单有这些 skuId:数量，列表行按同样的次序显示各自的缩略图和数量 */
	private static void assertItems(View row, JSONObject stored, String... lines) {
		JSONArray items = stored.getJSONArray("items");
		assertEquals(lines.length, items.size());
		LinearLayout thumbs = (LinearLayout) row.findViewById(R.id.order_linear);
		for (int i = 0; i < items.size(); i++) {
			// Builds the same skuId:qty form that callers pass, for example "1011:100".
			String line = items.getJSONObject(i).getString("skuId") + ":" + items.getJSONObject(i).getString("qty");
			assertTrue(line, Arrays.asList(lines).contains(line));
			assertEquals(line.split(":")[1], text(thumbs.getChildAt(i), R.id.order_linnum));
			// The first three characters of the line name the image; "1011:100" gives
			// "item/101.png", which is the name the earlier thumbnail check expected.
			String img = "item/" + line.substring(0, 3) + ".png";
			assertTrue(String.valueOf(((ImageView) thumbs.getChildAt(i).findViewById(R.id.order_imageview)).getTag())
					.contains(img));
		}
	}

	/** 最后存下的一张订单 */
	private JSONObject last(String store) {
		JSONArray all = server.data().getJSONArray(store);
		// The newest saved order is always the last element of the store.
		return all.getJSONObject(all.size() - 1);
	}

	private static int n(AdapterView<?> view) {
		// A view with no adapter yet counts as empty, so waits on n() can begin before the first
		// reply.
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
	}
}
